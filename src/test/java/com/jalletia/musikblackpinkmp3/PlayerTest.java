/*
 * Tests ExoPlayerService through PlayerActivity with 400 ms WAV tracks served locally and Host's
 * real-time audio shadow, so tracks end in wall-clock time while Host.step turns the looper. setUp
 * gives the activity's bindService the built service. play opens a playlist and waits for
 * playback, and press clicks a button in the last foreground notification and delivers the intent
 * it starts. The tests cover moving on at track end, the notification's buttons, the repeat and
 * shuffle settings, resolving a Song to a stream URL or local file, and pausing and resuming
 * around calls and audio focus.
 */
package com.jalletia.musikblackpinkmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jalletia.musikblackpinkmp3.service.ExoPlayerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.Constants;
import unnamed.CurrentTrackDao;
import unnamed.DownloadedTrackDao;
import unnamed.Song;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RealTimeAudioTrack.class)
public class PlayerTest {
    private static final int TRACK_MS = 400;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 400 ms at 8000 samples per second gives 3200 samples, 6444 bytes with the header.
     */
    private final byte[] audio = Host.wav(TRACK_MS);
    private HttpServer server;
    private ServiceController<ExoPlayerService> controller;
    private ExoPlayerService service;
    private ActivityController<PlayerActivity> activity;

    @Before
    public void setUp() throws Exception {
        server = Host.serve(exchange -> {
            // Every path gets the same WAV, so the track id only changes the URL.
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        controller = Robolectric.buildService(ExoPlayerService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // activity stays null in the test that never opens the screen.
        if (activity != null) activity.pause().stop().destroy();
        controller.destroy();
        server.stop(0);
    }

    private Song song(int id) {
        Song song = new Song();
        song.setId(id);
        song.setTitle("Track " + id);
        song.setUrl(Host.url(server, "/track" + id + ".wav"));
        return song;
    }

    /** Opens PlayerActivity with a playlist of the given size and waits for the first track to play. */
    private void play(int tracks) {
        ArrayList<Song> playlist = new ArrayList<>();
        for (int id = 1; id <= tracks; id++) playlist.add(song(id));
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra(Constants.EXTRA_PLAYLIST, playlist).putExtra(Constants.EXTRA_INDEX, 0);
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Drops starts recorded during setup, so press delivers only intents from buttons.
        shadowOf(app).clearStartedServices();
        assertTrue(Host.waitUntil(service::isPlaying, 5000));
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private void press(int buttonId) {
        Host.press(controller, notification(), buttonId);
    }

    @Test
    public void playsThePlaylistAndMovesOnAtTrackEnd() {
        play(2);
        assertEquals(0, service.getCurrentIndex());
        assertEquals("Track 1", ((TextView) activity.get().findViewById(R.id.track_title)).getText().toString());
        TextView name = Host.notificationView(notification()).findViewById(R.id.status_bar_track_name);
        assertEquals("Track 1", name.getText().toString());
        CurrentTrackDao played = new CurrentTrackDao(app);
        played.open();
        assertEquals("Track 1", played.findBySongId(1).getTitle());
        played.close();

        // At 400 ms per track the second track should be playing well within the 3 seconds
        // allowed.
        assertTrue(Host.waitUntil(() -> service.getCurrentIndex() == 1 && service.isPlaying(), 3000));
        assertEquals("Track 2", service.getCurrentTrack().getTitle());
    }

    @Test
    public void notificationButtonsMoveWrapToggleAndClose() {
        play(3);
        press(R.id.status_bar_prev);
        // prev on index 0 of three tracks wraps to 2, and next on 2 wraps back to 0.
        assertEquals(2, service.getCurrentIndex());
        press(R.id.status_bar_next);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(Host.waitUntil(service::isPlaying, 3000));
        // A stopped service ends playback once no screen is bound, so track changes keep it.
        assertFalse(shadowOf(service).isStoppedBySelf());

        press(R.id.status_bar_play);
        assertFalse(Host.showsPause(Host.notificationView(notification())));
        // Waits two track lengths with nothing expected, to show that a pause holds playback.
        Host.waitUntil(() -> false, TRACK_MS * 2);
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentIndex());
        press(R.id.status_bar_play);
        assertTrue(service.isPlaying());
        assertTrue(Host.showsPause(Host.notificationView(notification())));

        // Close pauses, leaves the foreground and stops the service, and after that togglePlayback
        // no longer starts playback.
        press(R.id.status_bar_collapse);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        Host.waitUntil(() -> false, TRACK_MS * 2);
        assertFalse(service.isPlaying());
        service.togglePlayback();
        assertFalse(service.isPlaying());
    }

    @Test
    public void replaySettingDecidesWhatFollowsTrackEnd() {
        // Replay mode 2 restarts the same track: the position passes 200 ms, then falls below 100
        // ms while playing, and the index stays 0.
        AppPreferences.setReplayingPlay(app, 2);
        play(2);
        assertTrue(Host.waitUntil(() -> service.getPosition() > TRACK_MS / 2, 3000));
        assertTrue(Host.waitUntil(() -> service.getPosition() < TRACK_MS / 4 && service.isPlaying(), 3000));
        assertEquals(0, service.getCurrentIndex());

        // With mode 0 the first track ends and playback stays stopped at index 0 instead of moving
        // to the second track.
        service.setRepeatMode(0);
        assertTrue(Host.waitUntil(() -> !service.isPlaying(), 3000));
        Host.waitUntil(() -> false, TRACK_MS * 2);
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentIndex());
    }

    @Test
    public void shuffledNextNeverRepeatsTheCurrentTrack() {
        AppPreferences.setShufflePlay(app, true);
        play(3);
        // Ten presses over three tracks, each of which must leave the index it started from.
        for (int i = 0; i < 10; i++) {
            int before = service.getCurrentIndex();
            press(R.id.status_bar_next);
            assertNotEquals(before, service.getCurrentIndex());
        }
    }

    @Test
    public void downloadedFileWinsAndIdsResolveToStreams() throws Exception {
        File file = new File(app.getFilesDir(), "downloaded.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        }
        Song downloaded = song(7);
        downloaded.setDownloadPath(file.getPath());
        Song byUrl = song(8);
        byUrl.setDownloadPath(file.getPath());
        DownloadedTrackDao dao = new DownloadedTrackDao(app);
        dao.open();
        dao.insert(downloaded);
        dao.insert(byUrl);
        dao.close();

        // A Song id found in DownloadedTrackDao resolves to its stored file path.
        assertEquals(file.getPath(), service.resolveStreamUrl(downloaded));
        Song unknownId = song(-111);
        unknownId.setUrl(byUrl.getUrl());
        // An id the dao does not know still resolves to the same file through its URL.
        assertEquals(file.getPath(), service.resolveStreamUrl(unknownId));
        Song streamed = song(9);
        // A Song absent from the dao keeps its own URL.
        assertEquals(streamed.getUrl(), service.resolveStreamUrl(streamed));
        AppPreferences.setApiPlayerSoundcloud(app, "client42");
        Song bareId = song(10);
        // A URL made only of digits is treated as a track id and built into an API stream URL
        // carrying the saved client id.
        bareId.setUrl("123456");
        assertEquals("https://api.soundcloud.com/tracks/123456/stream?client_id=client42",
                service.resolveStreamUrl(bareId));

        // The downloaded file plays with no server at all.
        server.stop(0);
        ArrayList<Song> playlist = new ArrayList<>();
        playlist.add(downloaded);
        service.setPlaylist(playlist, 0);
        assertTrue(Host.waitUntil(service::isPlaying, 3000));
    }

    private void phone(String state) {
        // Sends a phone-state broadcast with the given state, then steps once so the receivers
        // run.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        Host.step();
    }

    @Test
    public void callsAndOtherAppsPauseAndResumeOnlyWhatPlayed() {
        play(1);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(service.isPlaying());
        // Ringing pauses playback and drops the foreground notification; idle restores both.
        assertTrue(shadowOf(service).isForegroundStopped());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(Host.waitUntil(service::isPlaying, 3000));
        assertFalse(shadowOf(service).isForegroundStopped());

        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Host.waitUntil(service::isPlaying, 3000));

        // Paused by the user: neither a call's end nor regained focus plays.
        press(R.id.status_bar_play);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // One track length of waiting shows that nothing restarted.
        Host.waitUntil(() -> false, TRACK_MS);
        assertFalse(service.isPlaying());
    }
}
