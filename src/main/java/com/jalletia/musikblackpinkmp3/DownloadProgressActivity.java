/*
 * Shows the download queue with each track's percent, and cancels a download when its row is
 * tapped. onCreate registers the receiver first and then starts the service with a queue extra, so
 * the reply fills tracks. Each later broadcast does one of three things: it replaces the queue,
 * drops a failed URL, or records a percent. showTracks then rebuilds every row from tracks and
 * percents. Row positions are indexes into tracks, and the tap handler relies on that.
 */
package com.jalletia.musikblackpinkmp3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalletia.musikblackpinkmp3.service.AudioDownloadService;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Song;

/**
 * The download notification's screen: lists AudioDownloadService's queue with each track's percent.
 * Tapping a row cancels that download.
 */
public class DownloadProgressActivity extends Activity {
    /**
     * DownloadTest's receiver listens on this same action.
     */
    static final String ACTION = "com.jalletia.musikblackpinkmp3.service.AudioDownloadService";
    ArrayList<Song> tracks = new ArrayList<>();
    // Percent by track URL.
    HashMap<String, Integer> percents = new HashMap<>();
    ArrayAdapter<String> adapter;

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("DOWNLOAD_PATH");
            if (intent.hasExtra("Data_Mp3_Track")) {
                // A queue broadcast replaces the list whole while percents are kept, so a track
                // still in the new queue shows its last known percent.
                tracks = (ArrayList<Song>) intent.getSerializableExtra("Data_Mp3_Track");
            } else if (intent.getIntExtra("ERROR_DOWNLOAD", -1) == 2) {
                // The service drops a failed track from its queue without broadcasting the queue.
                for (int i = tracks.size() - 1; i >= 0; i--) {
                    // Every entry with the failed URL is removed, comparing case-insensitively;
                    // walking backward keeps removals from shifting indexes not yet visited.
                    if (tracks.get(i).getUrl().equalsIgnoreCase(url)) tracks.remove(i);
                }
            } else if (intent.hasExtra("PERCENT_KEY")) {
                // Percents are keyed by URL, so two queued songs with one URL share a percent.
                percents.put(url, intent.getIntExtra("PERCENT_KEY", 0));
            }
            showTracks();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_progress);
        ListView list = findViewById(R.id.download_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent cancel = new Intent(DownloadProgressActivity.this, AudioDownloadService.class);
                // The position indexes tracks, which matches the rows that showTracks built from
                // it.
                cancel.putExtra("STOP_ID_KEY", position);
                cancel.putExtra("Data_Mp3_Track", tracks.get(position));
                startService(cancel);
            }
        });
        // Registered before the request below, so the service's reply has a receiver.
        registerReceiver(downloadReceiver, new IntentFilter(ACTION));
        // Any Data_Mp3_Track extra makes the service broadcast its queue and progress.
        Intent ask = new Intent(this, AudioDownloadService.class);
        ask.putExtra("Data_Mp3_Track", tracks);
        startService(ask);
    }

    /**
     * A track with no percent yet shows 0; a queued "Song 9" that has reported 9 reads "Song 9  9
     * %".
     */
    private void showTracks() {
        adapter.clear();
        for (Song track : tracks) {
            Integer percent = percents.get(track.getUrl());
            adapter.add(track.getTitle() + "  " + (percent == null ? 0 : percent) + " %");
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
}
