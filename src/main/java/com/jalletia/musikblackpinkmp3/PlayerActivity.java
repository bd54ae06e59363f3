/*
 * Binds the player service on creation and, once connected, pushes the saved shuffle and repeat
 * settings and shows the current track's title. If the launching intent carries a playlist, it is
 * handed over with its start index. The title is refreshed on connect and on every resume, but
 * only while the service is bound and has a track; otherwise the view keeps its last text.
 * onDestroy unbinds the same connection.
 */
package com.jalletia.musikblackpinkmp3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.jalletia.musikblackpinkmp3.service.ExoPlayerService;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.Constants;
import unnamed.Song;

/**
 * The launcher and the player notification's screen: binds ExoPlayerService, hands it the settings
 * and any playlist in the intent, and shows the current track's title.
 */
public class PlayerActivity extends Activity {
    ExoPlayerService service;
    TextView titleView;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ExoPlayerService.LocalBinder) binder).getService();
            // Settings are read from AppPreferences on every connect and reach the service before
            // any playlist does.
            service.setShuffle(AppPreferences.isShufflePlay(PlayerActivity.this));
            service.setRepeatMode(AppPreferences.getReplayingPlay(PlayerActivity.this));
            Intent intent = getIntent();
            if (intent.hasExtra(Constants.EXTRA_PLAYLIST)) {
                ArrayList<Song> playlist = (ArrayList<Song>) intent.getSerializableExtra(Constants.EXTRA_PLAYLIST);
                // Without EXTRA_INDEX playback starts at index 0; without EXTRA_PLAYLIST the
                // service is given no playlist here and only the title is shown.
                service.setPlaylist(playlist, intent.getIntExtra(Constants.EXTRA_INDEX, 0));
            }
            showTrack();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that showTrack leaves the title alone until the next connection.
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleView = findViewById(R.id.track_title);
        bindService(new Intent(this, ExoPlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTrack();
    }

    private void showTrack() {
        if (service != null && service.getCurrentTrack() != null) {
            titleView.setText(service.getCurrentTrack().getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
