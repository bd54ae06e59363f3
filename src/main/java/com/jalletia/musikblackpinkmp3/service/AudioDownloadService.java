/*
 * Downloads requested songs from their URLs into randomly named files in the app's download
 * folder, shows progress in a notification and in broadcasts, and records each finished file
 * through DownloadedTrackDao. onStartCommand sees every intent first: it handles stop requests,
 * adds new tracks to queuedTracks and answers progress queries, then passes the intent to the
 * IntentService queue. onHandleIntent skips tracks that are cancelled or already recorded and runs
 * downloadTrack for the rest. downloadTrack checks cancelledTracks after every read, so a stop
 * that arrives through onStartCommand ends a transfer midway. Every result goes out on one
 * broadcast action, told apart by ERROR_DOWNLOAD: 0 finished, 2 failed, 3 cancelled.
 */
package com.jalletia.musikblackpinkmp3.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.jalletia.musikblackpinkmp3.DownloadProgressActivity;
import com.jalletia.musikblackpinkmp3.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.Constants;
import unnamed.DownloadUtils;
import unnamed.DownloadedTrackDao;
import unnamed.Song;

/**
 * Queues audio downloads and runs them one at a time on the IntentService worker thread.
 * onStartCommand runs on the main thread, so both lists are touched from two threads under the
 * service's lock. currentTrack is set only by the worker.
 */
public class AudioDownloadService extends IntentService {
    NotificationManager notificationManager;
    /**
     * Holds the last intent built. broadcastQueue, run from the main thread, and downloadTrack,
     * run by the worker, each assign it just before sending.
     */
    Intent intent;
    /**
     * The streams of the current download are kept as fields so the catch block in downloadTrack
     * can close whichever of them was opened.
     */
    InputStream inputStream = null;
    OutputStream fileOutput = null;
    /**
     * Volatile so onStartCommand on the main thread sees the worker's latest assignment without
     * taking the lock.
     */
    volatile Song currentTrack;
    Notification.Builder notificationBuilder;
    /**
     * The file path of the current download, or null before its file is created; the cancel and
     * failure paths delete the file it names.
     */
    String downloadPath;
    /**
     * Holds tracks the user has stopped. The download loop compares by URL, ignoring case; a new
     * request for a URL clears its entries.
     */
    private ArrayList<Song> cancelledTracks = new ArrayList<>();
    /**
     * Tracks accepted and not yet finished, failed or cancelled, kept to one entry per URL
     * ignoring case; broadcastQueue sends a copy of it.
     */
    private ArrayList<Song> queuedTracks = new ArrayList<>();
    /**
     * The last progress computed for the running download, from 0 to 100; the worker writes it and
     * onStartCommand reads it to answer progress queries.
     */
    int percent = 0;

    public AudioDownloadService() {
        // IntentService uses this name for its worker thread, here an empty one.
        super("");
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String cancelId = intent.getExtras().getString("STOP_ID_KEY");
        if(intent.hasExtra("STOP_ID_KEY") && intent.hasExtra("Data_Mp3_Track")){
            Log.i("CANCEL",""+cancelId);
            Song cancelledTrack=(Song)intent.getSerializableExtra("Data_Mp3_Track");
            cancelledTracks.add(cancelledTrack);
            int id = intent.getExtras().getInt("STOP_ID_KEY");
            // remove(int) removes by position, so the STOP_ID_KEY value is used as an index into
            // queuedTracks, not as a track id.
            queuedTracks.remove(id);
            broadcastQueue();
        }

        if (intent.hasExtra(Constants.EXTRA_TRACK)){
            Song track = (Song)intent.getSerializableExtra(Constants.EXTRA_TRACK);
            int cancelled;
            // cancelledTracks is not deduplicated, so every entry with this URL is removed, which
            // lets a track that is requested again download again.
            while ((cancelled = indexOfUrl(cancelledTracks, track.getUrl())) >= 0) {
                cancelledTracks.remove(cancelled);
            }
            // Comparing URLs ignoring case keeps one queue entry per URL; the intent still reaches
            // the worker even when its track was already queued.
            if(this.indexOfUrl(queuedTracks, track.getUrl()) < 0){
                queuedTracks.add(track);
            }
            Log.i("ADDED",""+track.getTitle());
        }
        // Reports current progress using currentTrack, once the worker has taken up a track.
        if (intent.hasExtra("Data_Mp3_Track")) {
            if (currentTrack != null) {
                intent = new Intent("com.jalletia.musikblackpinkmp3.service.AudioDownloadService");
                intent.putExtra("DOWNLOAD_PATH", currentTrack.getUrl());
                intent.putExtra("PERCENT_KEY", percent);
                sendBroadcast(intent);
            }
            broadcastQueue();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The copy is made while the lock is held, so the broadcast carries a fixed snapshot of the
     * queue.
     */
    private synchronized void broadcastQueue() {
        intent = new Intent("com.jalletia.musikblackpinkmp3.service.AudioDownloadService");
        intent.putExtra("Data_Mp3_Track", new ArrayList<>(queuedTracks));
        sendBroadcast(intent);
        Log.i("GET", "GETUPDATE");
    }

    /**
     * Returns the first index whose URL equals url ignoring case, or -1 when none does or the list
     * is empty. Because it is synchronized, the worker's checks wait until onStartCommand has
     * finished changing the lists.
     */
    private synchronized int indexOfUrl(ArrayList<Song> tracks, String url){
        int result = -1;
        for (int i = 0; i<tracks.size(); i++){
            Song track = tracks.get(i);
            if (track.getUrl().equalsIgnoreCase(url)){
                result = i;
                break;
            }
        }
        return result;
    }

    private void downloadTrack(Song track) {
        // When DownloadUtils.canDownload refuses, nothing else happens: no notification is shown,
        // no broadcast is sent and the track stays in queuedTracks.
        if (DownloadUtils.canDownload(this)) {
            notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(this);
            intent = new Intent(this, DownloadProgressActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notificationBuilder.setContentTitle("Download "+track.getTitle()).setContentText(getResources().getString(R.string.download_in_progress)).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent);
            notificationBuilder.setProgress(0, 0, true);
            // Notification id 11556 is reused for every update and cancel of the download
            // notification; the bar stays indeterminate until the first chunk is read.
            notificationManager.notify(11556, notificationBuilder.build());

            // A failure before the file exists must not delete the previous download's file.
            downloadPath = null;
            try {
                URL url = new URL(track.getUrl());
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();
                if (DownloadUtils.prepareFolder(getResources().getString(R.string.download_folder))) {
                    // download the file
                    inputStream = new BufferedInputStream(url.openStream(), 8192);
                    // A random UUID name gives each download its own file, whatever the song title
                    // is.
                    downloadPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.download_folder) + "/" + UUID.randomUUID().toString();
                    Log.i("tess", downloadPath);
                    fileOutput = new FileOutputStream(downloadPath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    while (true) {
                        count = inputStream.read(data);
                        if (count == -1) {
                            break;
                        }

                        // Checked after each read and before the write, so after a stop request at
                        // most one more 1024-byte chunk is read and it is never written.
                        if(indexOfUrl(cancelledTracks, track.getUrl()) >= 0){
                            //cancelled
                            notificationBuilder.setContentText(getResources().getString(R.string.download_cancel));
                            notificationManager.cancel(11556);

                            fileOutput.flush();
                            fileOutput.close();
                            inputStream.close();
                            //remove task on array
                            synchronized (this) {
                                // ArrayList.remove(Object) matches by the Song's equals, unlike
                                // the URL matching used elsewhere here.
                                queuedTracks.remove(track);
                            }
                            broadcastQueue();

                            intent = new Intent("com.jalletia.musikblackpinkmp3.service.AudioDownloadService");
                            intent.putExtra("ERROR_DOWNLOAD", 3);
                            intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                            intent.putExtra("PERCENT_KEY", 0);
                            sendBroadcast(intent);
                            try {
                                File f = new File(downloadPath);
                                // The partial file is deleted only after both streams have been
                                // closed.
                                f.delete();
                            } catch (Exception e) {

                            }
                            // Returning here skips the database insert and the success broadcast.
                            return;
                        }

                        total += count;
                        // Multiplies before dividing so small progress is not lost. For example,
                        // 512000 of 2048000 bytes gives 25.
                        // With no known length (-1 or 0) the percentage stays 0.
                        percent = fileLength > 0 ? (int)((total * 100) / fileLength) : 0;
                        // showing progress
                        fileOutput.write(data, 0, count);
                        // The notification and the progress broadcast are refreshed once per
                        // chunk, that is every 1024 bytes or fewer.
                        notificationBuilder.setContentText(percent+" %");
                        notificationBuilder.setProgress(100, percent, false);
                        notificationManager.notify(11556, notificationBuilder.build());

                        intent = new Intent("com.jalletia.musikblackpinkmp3.service.AudioDownloadService");
                        intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        intent.putExtra("PERCENT_KEY", percent);
                        sendBroadcast(intent);
                    }
                    //complete
                    notificationBuilder.setContentText(getResources().getString(R.string.download_ok));
                    notificationManager.cancel(11556);

                    fileOutput.flush();
                    fileOutput.close();
                    inputStream.close();
                    //remove task on array
                    synchronized (this) {
                        queuedTracks.remove(track);
                    }
                    //save to db
                    track.setDownloadPath(downloadPath);
                    DownloadedTrackDao downloadedTrackDao = new DownloadedTrackDao(this);
                    downloadedTrackDao.open();
                    downloadedTrackDao.insert(track);
                    downloadedTrackDao.close();

                    intent = new Intent("com.jalletia.musikblackpinkmp3.service.AudioDownloadService");
                    intent.putExtra("ERROR_DOWNLOAD", 0);
                    // The success broadcast names the track by id, while the progress, cancel and
                    // failure broadcasts carry its URL.
                    intent.putExtra("COMPLETE_ID", track.getId());
                    track.setDownloadPath(downloadPath);
                    sendBroadcast(intent);
                    broadcastQueue();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                Log.e("DOWNLOAD ERROR", "download error");
                // Any failure, including one before the file exists, ends here. downloadPath is
                // null until this download's file is made, so only its partial file is deleted.
                notificationManager.cancel(11556);
                intent = new Intent("com.jalletia.musikblackpinkmp3.service.AudioDownloadService");
                intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                intent.putExtra("ERROR_DOWNLOAD", 2);
                synchronized (this) {
                    queuedTracks.remove(track);
                }
                sendBroadcast(intent);

                try {
                    if (fileOutput != null) fileOutput.close();
                    if (inputStream != null) inputStream.close();
                    // While downloadPath is still null, new File throws NullPointerException,
                    // which the empty catch swallows, so no file is deleted.
                    File f = new File(downloadPath);
                    f.delete();
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra(Constants.EXTRA_TRACK)){
            // Set before the checks and left in place afterwards, so progress queries report the
            // track the worker took up most recently.
            currentTrack = (Song)intent.getSerializableExtra(Constants.EXTRA_TRACK);
            // A track cancelled while it waited in the queue is skipped.
            if (indexOfUrl(cancelledTracks, currentTrack.getUrl()) < 0){
                DownloadedTrackDao downloadedTrackDao = new DownloadedTrackDao(this);
                downloadedTrackDao.open();
                boolean downloaded = downloadedTrackDao.isDownloaded(currentTrack.getId());
                downloadedTrackDao.close();
                if (!downloaded) {
                    downloadTrack(currentTrack);
                } else {
                    // A track already recorded by id is marked cancelled and taken off the queue
                    // without being downloaded; a later request for its URL clears the mark.
                    synchronized (this) {
                        cancelledTracks.add(currentTrack);
                        queuedTracks.remove(currentTrack);
                    }
                }
            }
        }
    }
}
