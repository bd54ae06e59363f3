/*
 * Plays songs through an ExoPlayer instance that is rebuilt for each track. Every track change
 * runs releasePlayer, resolveStreamUrl and playUrl: the old player is dropped, the song is mapped
 * to a downloaded file path or a stream URL, playUrl records it through CurrentTrackDao, and
 * requestAudioFocus builds a new player once focus is granted. The player listener keeps playing,
 * buffering and hasError in step with the player's state and repaints the notification. The
 * notification buttons come back as service intents that onStartCommand routes by action, and
 * bound clients reach the same methods through LocalBinder.
 */
package com.jalletia.musikblackpinkmp3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.jalletia.musikblackpinkmp3.PlayerActivity;
import com.jalletia.musikblackpinkmp3.R;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Random;

import unnamed.CurrentTrackDao;
import unnamed.AppPreferences;
import unnamed.ArtworkUtils;
import unnamed.DownloadedTrackDao;
import unnamed.Song;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays the playlist through the player held in player and keeps a foreground notification with
 * prev, play, next and close buttons. A call to the phone state receiver pauses playback; an idle
 * phone state resumes it if the call paused it.
 */
public class ExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener{
    /**
     * Static, so it is shared by every instance. The listener sets it on the ready state; pause,
     * togglePlayback, releasePlayer, the stop action and the other listener callbacks clear it.
     */
    public static boolean playing;
    boolean shuffle;
    /**
     * True between the buffering and ready states; while it is true, showNotification leaves the
     * play button with the icon the layout defines.
     */
    boolean buffering = false;
    boolean active = true;
    NotificationManager notificationManager;
    Intent initIntent;
    Notification notification;
    private SimpleExoPlayer player;
    /**
     * Overwritten on every focus loss, so a second loss while already paused stores false and the
     * next gain does not resume.
     */
    private boolean playingWhenFocusLost;
    /**
     * Set when a non-idle phone state arrives during playback, and cleared by the idle state that
     * resumes playback.
     */
    private boolean pausedByCall;
    /**
     * Only ever set to 0, which happens when a focus request is granted.
     */
    private int focusState;
    private AudioManager audioManager;
    private final String notificationTag = "NotificationService";
    /**
     * Static: the last path or URL returned by resolveStreamUrl, empty until the first track is
     * resolved.
     */
    private static String currentUrl;
    /**
     * A value of 2 replays the track when it ends, 1 advances with playNext, and any other value
     * leaves playback stopped at the end.
     */
    private int repeatMode;
    /**
     * Set by onPlayerError and by a failing playUrl. Cleared by setPlaylist, playTrack,
     * playPrevious, the sequential branch of playNext, a repeat-one restart and the ready state.
     */
    private boolean hasError;
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Returned from onBind; bound clients call getService on it for direct access to this
     * instance.
     */
    private final IBinder binder = new ExoPlayerService.LocalBinder();
    /**
     * Null until setPlaylist runs; getCurrentIndex, playNext and playPrevious unbox it, so
     * setPlaylist must run first.
     */
    private Integer currentIndex;

    private ArrayList<Song> playlist;

    private Song currentTrack;
    /**
     * Installed in onCreate as the process-wide default CookieHandler, so HTTP loads made through
     * java.net keep the cookies set by the server they came from.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private MediaSession mediaSession;
    private MediaController mediaController;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        currentUrl = "";
    }

    /**
     * Acts only when playing is true, and then also ends foreground mode, which removes the
     * notification.
     */
    public void pause() {
        if(player != null) {
            try {
                if (playing) {
                    player.setPlayWhenReady(false);
                    playing = false;
                    stopForegroundService();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not set playing itself; the player listener sets it once the player reports the ready
     * state.
     */
    public void resume() {
        if(player != null){
            try {
                player.setPlayWhenReady(true);
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds both notification views on every call and reposts them through startForeground with
     * id 111, which replaces the earlier notification. currentTrack must be set, because its title
     * is read.
     */
    private void showNotification() {
        RemoteViews collapsedView = new RemoteViews(this.getPackageName(), R.layout.status_bar);
        RemoteViews expandedView = new RemoteViews(this.getPackageName(), R.layout.status_bar_expanded);
        collapsedView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        collapsedView.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        expandedView.setImageViewBitmap(R.id.status_bar_album_art, ArtworkUtils.getArtwork(this));

        // While buffering, or when there is no player, the play button keeps the icon the layout
        // defines.
        if(this.player != null && !this.buffering) {
            if (this.playing) {
                collapsedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_pause);
            } else {
                collapsedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
                expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play);
            }
        }

        collapsedView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());
        expandedView.setTextViewText(R.id.status_bar_track_name, currentTrack.getTitle());

        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        notificationIntent.setAction("com.jalletia.musikblackpinkmp3.service.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Every PendingIntent here uses request code 0; they stay distinct because their actions
        // differ and Intent.filterEquals compares actions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent previousIntent = new Intent(this, ExoPlayerService.class);
        previousIntent.setAction("com.jalletia.musikblackpinkmp3.service.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, ExoPlayerService.class);
        playIntent.setAction("com.jalletia.musikblackpinkmp3.service.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, ExoPlayerService.class);
        nextIntent.setAction("com.jalletia.musikblackpinkmp3.service.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, ExoPlayerService.class);
        closeIntent.setAction("com.jalletia.musikblackpinkmp3.service.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);

        collapsedView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        collapsedView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        collapsedView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        collapsedView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        // Both branches fill the notification the same way; only Android O and later need the
        // channel that onCreate creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notification = new Notification.Builder(this, "channel_01")
                    .build();
            notification.contentView = collapsedView;
            notification.bigContentView = expandedView;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = pendingIntent;
        } else {
            notification = new Notification.Builder(this).build();
            notification.contentView = collapsedView;
            notification.bigContentView = expandedView;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = pendingIntent;
        }

        startForeground(111, notification);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AUDIOFOCUS_LOSS, LOSS_TRANSIENT and LOSS_TRANSIENT_CAN_DUCK are all negative, so even a
        // request to duck pauses playback; gains are positive.
        if (focusChange <= 0) {
            try {
                // remember whether playback was on when focus was lost
                this.playingWhenFocusLost = this.player != null && this.player.getPlayWhenReady();
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Regaining focus resumes playback only if it was on when focus was lost.
            if (this.playingWhenFocusLost) {
                resume();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Boolean getBuffering(){
        return buffering;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = null;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With IMPORTANCE_NONE and VISIBILITY_SECRET the channel makes no sound and shows nothing
        // on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(
                            "channel_01",
                            "default",
                            NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.TRANSPARENT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);

        }
        // The default handler is process-wide, so it is replaced only when a different handler is
        // in place.
        if(CookieHandler.getDefault() != cookieManager)
            CookieHandler.setDefault(cookieManager);
        initIntent = new Intent("com.jalletia.musikblackpinkmp3.service.init");
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (pausedByCall) {
                    pausedByCall = false;
                    ExoPlayerService.this.resume();
                }
            } else {
                // Once set, the flag stays set. For example, when ringing is followed by off-hook,
                // the second broadcast finds playing already false but keeps pausedByCall, so the
                // idle state still resumes playback.
                pausedByCall = pausedByCall || playing;
                ExoPlayerService.this.pause();
            }
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session is created on the first start command and not again while the field
        // holds one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession == null) {
            initMediaSession();
        }
        // A sticky restart delivers a null intent, which is ignored.
        if(intent != null) {
            if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.startforeground")) {
                showNotification();
            } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.prev")) {
                this.playPrevious();
            } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.play")) {
                this.togglePlayback();
            } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.next")) {
                this.playNext();
            } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.stopforeground")) {
                // The same steps as releasePlayer, without its notification repost, because
                // foreground mode ends on the next line.
                if (player != null) {
                    player.stop();
                    player.seekTo(1L);
                    playing = false;
                    player.release();
                    player = null;
                }
                stopForeground(true);
                stopSelf();
            }
            // Each action is also sent to the media session's transport controls; the session
            // callbacks do nothing beyond their super methods.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.startforeground")) {
                if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.prev")) {
                    mediaController.getTransportControls().skipToPrevious();
                } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.play")) {
                    mediaController.getTransportControls().play();
                } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.next")) {
                    mediaController.getTransportControls().skipToNext();
                } else if (intent.getAction().equals("com.jalletia.musikblackpinkmp3.service.stopforeground")) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(7953);

                }
            }

        }
        // START_STICKY asks the system to restart the service after it has been killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if(player != null) {
            player.release();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        unregisterReceiver(phoneStateReceiver);
    }

    public Song getCurrentTrack() {
        return this.currentTrack;
    }

    public ArrayList<Song> getPlaylist() {
        return this.playlist;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }
    public void setRepeatMode(int mode){
        this.repeatMode = mode;
    }
    /**
     * index must be a valid position in newPlaylist; any current player is dropped before the new
     * song starts.
     */
    public void setPlaylist(ArrayList<Song> newPlaylist, Integer index) {
        this.currentIndex = index;
        this.playlist = newPlaylist;
        this.hasError = false;
        this.currentTrack = this.playlist.get(this.currentIndex);
        this.releasePlayer();
        currentUrl = this.resolveStreamUrl(this.currentTrack);
        this.playUrl(currentUrl);
    }

    public void playTrack(Song passedTrack) {
        this.hasError = false;
        this.currentTrack = passedTrack;
        this.releasePlayer();
        currentUrl = this.resolveStreamUrl(this.currentTrack);
        // Releases twice. The second call is a no-op except for refreshing the notification.
        this.releasePlayer();
        this.playUrl(currentUrl);
    }

    /**
     * Inserts only when no row exists for currentTrack's id. playUrl passes currentTrack, so the
     * lookup and the insert concern the same song.
     */
    public void saveTrack(Song passedTrack){
        CurrentTrackDao daoCurrentTrack = new CurrentTrackDao(this);
        daoCurrentTrack.open();
        if (daoCurrentTrack.findBySongId(this.currentTrack.getId()) == null){
            daoCurrentTrack.insert(passedTrack);
        }
        daoCurrentTrack.close();
    }

    public void playUrl(String url) {
        //save track
        this.saveTrack(this.currentTrack);
        // Read before requestAudioFocus, which builds a player only when none exists, so true here
        // means the new player still needs a media source.
        Boolean newPlayer = player == null;
        requestAudioFocus();
        if (newPlayer) {
            try {
                // Valid URLs are loaded through DefaultDataSourceFactory. Anything else is taken
                // as a local file path, and a missing file prepares nothing and sets no error.
                if (URLUtil.isValidUrl(url)) {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "AndroidPlayerStream"), bandwidthMeter);

                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                    MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                            .createMediaSource(Uri.parse(url));
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } else {
                    File file = new File(url);
                    if (file.exists()) {
                        player.prepare(buildMediaSource(Uri.parse(url)));
                        player.setPlayWhenReady(true);
                    }
                }
            } catch (Exception e) {
                // Any failure drops the player, sets hasError and asks the service to stop.
                e.printStackTrace();
                showNotification();
                player = null;
                hasError = true;
                stopSelf();
            }
        } else {
            // An existing player is only told to play; no new source is prepared for it.
            player.setPlayWhenReady(true);
        }
    }

    public int getDuration() {
        if (player != null) {
            // Milliseconds from the player, narrowed to int.
            return (int)player.getDuration();
        }
        return 0;
    }

    public int getPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isBuffering(){
        return this.buffering;
    }

    public void seekTo(int position) {
        if(player != null){
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        if (playing) {
            return true;
        }
        return false;
    }

    /**
     * Unlike resume, this sets playing at once, so the notification icon flips before the player
     * reports its state.
     */
    public void togglePlayback() {

        if(player != null){
            if (this.playing) {
                player.setPlayWhenReady(false);
                playing = false;
            } else {
                this.player.setPlayWhenReady(true);
                this.playing = true;
            }
            this.showNotification();
        }
    }

    public void playNext() {
        this.releasePlayer();
        // Sequential order wraps around: with 5 songs, index 4 moves to 0.
        if(!shuffle){
            this.currentIndex = currentIndex + 1;
            this.hasError = false;
            if (this.currentIndex >= this.playlist.size()) {
                this.currentIndex = 0;
            }
        } else {
            Random random = new Random();
            int nextIndex = random.nextInt(this.playlist.size());
            // Draws again while the pick equals the current index, but only for lists of 3 or
            // more. A 2-song list may repeat the same song, and a 1-song list always picks 0.
            while(nextIndex == this.currentIndex && this.playlist.size() > 2){
                nextIndex = random.nextInt(this.playlist.size());
            }
            this.currentIndex = nextIndex;
        }
        currentTrack = this.playlist.get(this.currentIndex);
        // This second release only reposts the notification, because the player is already null.
        this.releasePlayer();
        currentUrl = this.resolveStreamUrl(this.currentTrack);
        this.playUrl(currentUrl);
    }

    public void playPrevious() {
        this.releasePlayer();
        this.hasError = false;
        this.currentIndex = currentIndex - 1;
        // Wraps backwards: index 0 in a 5-song list becomes 4.
        if (this.currentIndex < 0) {
            this.currentIndex = this.playlist.size() - 1;
        }
        this.currentTrack = this.playlist.get(this.currentIndex);
        this.releasePlayer();
        currentUrl = this.resolveStreamUrl(this.currentTrack);
        this.playUrl(currentUrl);
    }

    /**
     * Stops, rewinds to 1 ms, releases and drops the player, so the next playUrl builds a new one.
     * It also posts the foreground notification.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.seekTo(1L);
            playing = false;
            player.release();
            player = null;
        }
        this.showNotification();
    }

    public void setShuffle(boolean s) {
        this.shuffle = s;
    }

    public void stopForegroundService() {
        stopForeground(true);
    }

    public Integer getCurrentIndexValue() {
        return this.currentIndex;
    }

    public int getFocusState() {
        return this.focusState;
    }

    public void requestAudioFocus() {
        // Asks for focus on every playUrl call. A player is built only when focus is granted and
        // none exists; a refused request leaves player null.
        audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        int res = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //audio focus granted
            focusState = 0;
            if(this.player == null) {
                AdaptiveTrackSelection.Factory trackSelectionFactory =
                        new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector =
                        new DefaultTrackSelector(trackSelectionFactory);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                this.player.addListener(new Player.EventListener() {

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onRepeatModeChanged(int mode){

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                        // A new timeline clears playing until the ready state sets it again.
                        playing = false;
                        showNotification();
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        // When the track ends, repeat mode 2 seeks back to 1 ms and plays again,
                        // mode 1 releases this player and starts the next song, and other modes
                        // stop.
                        if(playbackState == Player.STATE_ENDED) {
                            playing = false;
                            if(repeatMode == 2){
                                hasError = false;
                                player.seekTo(1L);
                                player.setPlayWhenReady(true);
                            } else if (repeatMode == 1) {
                                playNext();
                            }
                            showNotification();
                        } else if (playbackState == Player.STATE_BUFFERING) {
                            // Buffering sets playing to false and buffering to true; the ready
                            // state below reverses both and clears hasError.
                            playing = false;
                            buffering = true;
                            showNotification();
                        } else if (playbackState == Player.STATE_READY) {
                            playing = true;
                            buffering = false;
                            hasError = false;
                            showNotification();
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                        hasError = true;
                        buffering = false;
                        // Releases and drops the player. The next playUrl builds a new one.
                        player.release();
                        player = null;
                        playing = false;
                        showNotification();
                        // stopSelf does not destroy the service while a client is still bound to
                        // it.
                        stopSelf();
                    }
                });
            }
        }
    }

    private void initMediaSession() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mediaController is tied to this session's token, and onStartCommand sends the
            // transport actions through it.
            mediaSession = new MediaSession(getApplicationContext(), "Player Session");
            mediaController = new MediaController(getApplicationContext(), mediaSession.getSessionToken());

            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                }

                @Override
                public void onPause() {
                    super.onPause();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                }
            });
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mediaSession != null) {
                mediaSession.release();
            }
        }
        return super.onUnbind(intent);
    }

    /**
     * Checks that the local file opens through the FileDataSource, then closes it for the player to
     * open. An open failure is only logged.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSpec dataSpec = new DataSpec(uri);
        final FileDataSource dataSource = new FileDataSource();
        try {
            dataSource.open(dataSpec);
            dataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };

        return new ProgressiveMediaSource.Factory(factory, new DefaultExtractorsFactory())
                .createMediaSource(uri);
    }
    /**
     * Prefers a downloaded file: a song is looked up by id, or by URL when its id is -111. Without
     * a stored path the song's URL is used, and a value naming none of the listed hosts and no
     * http or https scheme is taken as a SoundCloud track id. For example, 12345 becomes the
     * api.soundcloud.com stream URL for track 12345, with the client id from AppPreferences.
     */
    public String resolveStreamUrl(Song track) {
        DownloadedTrackDao downloadedTrackDao = new DownloadedTrackDao(this);
        downloadedTrackDao.open();
        String path  = null;
        if (track.getId() != -111) {
            path = downloadedTrackDao.getPathBySongId(track.getId());
        } else {
            path = downloadedTrackDao.getPathByUrl(track.getUrl());
        }

        if (path == null){
            path = track.getUrl();
            if (!path.contains("archive.org") && !path.contains("mediafire.com") &&
                    !path.contains("google.com") && !path.contains("dropbox.com") && !path.contains("http://") && !path.contains("https://"))
                path = "https://api.soundcloud.com/tracks/"+track.getUrl()+"/stream?client_id="+AppPreferences.getApiPlayerSoundcloud(ExoPlayerService.this);
        }
        downloadedTrackDao.close();
        return path;
    }
}
