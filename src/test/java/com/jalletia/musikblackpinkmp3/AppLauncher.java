/*
 * Runs the app under Robolectric as a command. It builds a playlist from system properties and
 * starts PlayerActivity bound to a built ExoPlayerService. It then loops in Host steps, printing
 * each change of screen title and notification and taking one screenshot once playback starts.
 * Queued notification buttons are pressed no more than once every 3 seconds. The loop ends at the
 * time limit, or once no presses remain and nothing has played or buffered for 3 seconds; the
 * activity is then torn down.
 */
package com.jalletia.musikblackpinkmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jalletia.musikblackpinkmp3.service.ExoPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import unnamed.Constants;
import unnamed.Song;

/**
 * Not a test: the README's start command. Robolectric plays Android's part: it starts PlayerActivity
 * with the songs given as -Dsongs=URL,URL, creates ExoPlayerService when the activity binds it,
 * presses the notification's buttons named in -Dpress=prev,play,next,close (one every 3 seconds)
 * and keeps the main looper turning until the playlist stops or -Dseconds pass, printing what a
 * user would see.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.RealTimeAudioTrack.class)
public class AppLauncher {
    private static final long PRESS_EVERY_MS = 3000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Song> playlist = new ArrayList<>();
        for (String url : System.getProperty("songs", "").split(",")) {
            if (url.isEmpty()) continue;
            Song song = new Song();
            // Ids count from 1 in list order and the title is the URL's last path segment, so a
            // first URL ending in /a.mp3 gives id 1 and title a.mp3.
            song.setId(playlist.size() + 1);
            song.setTitle(Uri.parse(url).getLastPathSegment());
            song.setUrl(url);
            playlist.add(song);
        }
        LinkedList<String> presses = new LinkedList<>();
        for (String press : System.getProperty("press", "").split(",")) {
            if (!press.isEmpty()) presses.add(press);
        }
        // Defaults to 60 seconds; a value that isn't a whole number makes parseLong throw before
        // anything starts.
        long limitMs = Long.parseLong(System.getProperty("seconds", "60")) * 1000;

        ServiceController<ExoPlayerService> service = Robolectric.buildService(ExoPlayerService.class).create();
        // The binder from the service built here is what PlayerActivity's bindService receives, so
        // the activity and this loop share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.get().onBind(null));
        Intent launch = new Intent(app, PlayerActivity.class)
                .putExtra(Constants.EXTRA_PLAYLIST, playlist)
                .putExtra(Constants.EXTRA_INDEX, 0);
        ActivityController<PlayerActivity> activity = Robolectric.buildActivity(PlayerActivity.class, launch).setup();
        // Drops services recorded as started during setup, so that Host.press later delivers only
        // the intents its buttons start.
        shadowOf(app).clearStartedServices();

        long start = System.currentTimeMillis();
        String shown = null;
        Notification applied = null;
        View bar = null;
        File screenshot = null;
        long now = 0, idleSince = 0, lastPress = 0;
        while (now < limitMs) {
            Host.step();
            now = System.currentTimeMillis() - start;
            Notification notification = shadowOf(service.get()).isForegroundStopped()
                    ? null : shadowOf(service.get()).getLastForegroundNotification();
            // The notification view is inflated again only when a different notification object
            // appears, not on every step.
            if (notification != applied) {
                bar = notification == null ? null : Host.notificationView(notification);
                applied = notification;
            }
            String title = String.valueOf(((TextView) activity.get().findViewById(R.id.track_title)).getText());
            String state = "screen: " + title + " | notification: " + (bar == null ? "none"
                    : ((TextView) bar.findViewById(R.id.status_bar_track_name)).getText()
                    + " [button shows " + (Host.showsPause(bar) ? "pause" : "play") + "]");
            // Prints only on change, so a steady state appears once.
            if (!state.equals(shown)) {
                System.out.printf("%6.2fs  %s%n", now / 1000.0, state);
                shown = state;
            }
            boolean playing = service.get().isPlaying();
            if (screenshot == null && playing) {
                screenshot = screenshot(activity.get().getWindow().getDecorView());
                System.out.println("screenshot: " + screenshot.getAbsolutePath());
            }
            // Presses wait for a shown notification and for the first screenshot, so the
            // screenshot captures playback before any button changes it.
            if (!presses.isEmpty() && bar != null && screenshot != null && now - lastPress >= PRESS_EVERY_MS) {
                String press = presses.removeFirst();
                System.out.printf("%6.2fs  press %s%n", now / 1000.0, press);
                Host.press(service, notification, buttonId(press));
                lastPress = now;
            }
            if (playing || service.get().isBuffering()) idleSince = now;
            // With no presses left, 3 seconds with neither playing nor buffering ends the run; a
            // playlist that falls silent at 12 s stops the loop near 15 s.
            if (presses.isEmpty() && now - idleSince >= 3000) break;
        }
        activity.pause().stop().destroy();
    }

    private static int buttonId(String press) {
        // The press's position in this list picks the button id at the same index, so next maps to
        // status_bar_next; any other word throws.
        int index = Arrays.asList("prev", "play", "next", "close").indexOf(press);
        if (index < 0) throw new IllegalArgumentException("-Dpress takes prev, play, next or close: " + press);
        return new int[]{R.id.status_bar_prev, R.id.status_bar_play, R.id.status_bar_next, R.id.status_bar_collapse}[index];
    }

    private static File screenshot(View view) throws Exception {
        // Uses the decor view's laid-out size; the PNG goes to target/player.png under the working
        // directory, replacing any earlier file.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/player.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
