/*
 * Tests AudioDownloadService against a local HTTP server. The server returns a short WAV, answers
 * 404 under /missing, and under /slow sends 1 KiB and then waits for the carryOn latch. Each
 * request reaches the service through app.startService and Host.deliverStarted, and every
 * broadcast on the progress action is kept in received for awaitEnd and askQueue to search. One
 * test covers a completed download with its record and file, a failure that keeps the earlier
 * file, and a repeat that skips the fetch. The other opens DownloadProgressActivity and cancels by
 * tapping a row.
 */
package com.jalletia.musikblackpinkmp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.ListView;

import com.jalletia.musikblackpinkmp3.service.AudioDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Constants;
import unnamed.DownloadedTrackDao;
import unnamed.Song;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 640 ms of 8000 mono 16-bit samples per second is 5120 samples, 10284 bytes with the header,
     * so the slow path's first 1024 bytes are 9 percent.
     */
    private final byte[] audio = Host.wav(640);
    private final AtomicInteger fetches = new AtomicInteger();
    private final CountDownLatch carryOn = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<AudioDownloadService> controller;
    private File folder;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only GET requests are counted as fetches.
            if (exchange.getRequestMethod().equals("GET")) fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.startsWith("/slow")) {
                    // 1 KiB now, the rest once the test lets it go.
                    out.write(audio, 0, 1024);
                    out.flush();
                    // Waits at most 10 seconds, so a test that never releases the latch still gets
                    // the response finished.
                    carryOn.await(10, TimeUnit.SECONDS);
                    out.write(audio, 1024, audio.length - 1024);
                } else {
                    out.write(audio);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        controller = Robolectric.buildService(AudioDownloadService.class).create();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(DownloadProgressActivity.ACTION));
        folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.download_folder));
    }

    @After
    public void tearDown() {
        // Releasing the latch lets any held slow response finish before the server stops.
        carryOn.countDown();
        server.stop(0);
    }

    private Song song(int id, String path) {
        Song song = new Song();
        song.setId(id);
        song.setTitle("Song " + id);
        song.setUrl(Host.url(server, path));
        return song;
    }

    private void download(Song song) {
        // startService only records the intent; deliverStarted hands it to the service's
        // onStartCommand.
        app.startService(new Intent(app, AudioDownloadService.class).putExtra(Constants.EXTRA_TRACK, song));
        Host.deliverStarted(controller);
    }

    /** Waits for the broadcast that ends a download with the given ERROR_DOWNLOAD code. */
    private Intent awaitEnd(int code) {
        // Returns the first matching broadcast; here code 0 ends a completed download, 2 a failed
        // one and 3 a cancelled one.
        assertTrue(Host.waitUntil(() -> received.stream().anyMatch(i -> i.getIntExtra("ERROR_DOWNLOAD", -1) == code), 10000));
        return received.stream().filter(i -> i.getIntExtra("ERROR_DOWNLOAD", -1) == code).findFirst().get();
    }

    /** Asks the service for its queue, as the progress screen does, and returns what it broadcasts. */
    private ArrayList<Song> askQueue() {
        // An empty list still asks for the queue; the last queue broadcast received wins, and null
        // comes back if none has arrived.
        app.startService(new Intent(app, AudioDownloadService.class).putExtra("Data_Mp3_Track", new ArrayList<Song>()));
        Host.deliverStarted(controller);
        Host.step();
        ArrayList<Song> queue = null;
        for (Intent intent : received) {
            if (intent.hasExtra("Data_Mp3_Track")) queue = (ArrayList<Song>) intent.getSerializableExtra("Data_Mp3_Track");
        }
        return queue;
    }

    @Test
    public void downloadsOnceRecordsItAndAFailureKeepsEarlierFiles() throws Exception {
        download(song(5, "/song5.wav"));
        assertEquals(5, awaitEnd(0).getIntExtra("COMPLETE_ID", -1));
        assertTrue(received.stream().anyMatch(i -> i.getIntExtra("PERCENT_KEY", -1) == 100));
        DownloadedTrackDao dao = new DownloadedTrackDao(app);
        dao.open();
        File file = new File(dao.getPathBySongId(5));
        dao.close();
        // The file lands directly in the download_folder directory under external storage.
        assertEquals(folder, file.getParentFile());
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
        int fetched = fetches.get();

        Song failing = song(6, "/missing6.wav");
        download(failing);
        // A 404 ends with code 2 and the failing URL in DOWNLOAD_PATH, which
        // DownloadProgressActivity uses to drop the row.
        assertEquals(failing.getUrl(), awaitEnd(2).getStringExtra("DOWNLOAD_PATH"));
        assertTrue(file.exists());
        ArrayList<Song> queue = askQueue();
        assertTrue(queue.isEmpty());

        // An already downloaded track leaves the queue without a fetch.
        download(song(5, "/song5.wav"));
        // askQueue runs again on each step until the queue drains.
        assertTrue(Host.waitUntil(() -> askQueue().isEmpty(), 5000));
        assertEquals(fetched, fetches.get());
    }

    @Test
    public void progressScreenListsTheQueueAndATapCancels() {
        assertTrue(askQueue().isEmpty());
        download(song(9, "/slow9.wav"));
        // Waits for the first-chunk percent, 1024 * 100 / 10284 = 9, so the download is held
        // midway when the screen opens.
        assertTrue(Host.waitUntil(() -> received.stream().anyMatch(i -> i.getIntExtra("PERCENT_KEY", -1) == 1024 * 100 / audio.length), 10000));

        DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
        // Delivers the queue request that the screen made in its onCreate.
        Host.deliverStarted(controller);
        Host.step();
        ListView list = screen.findViewById(R.id.download_list);
        assertEquals(1, list.getCount());
        assertEquals("Song 9  " + 1024 * 100 / audio.length + " %", list.getAdapter().getItem(0));

        // Tapping row 0 sends STOP_ID_KEY 0 with the Song; the latch is then released so the held
        // response can end.
        shadowOf(list).performItemClick(0);
        Host.deliverStarted(controller);
        carryOn.countDown();
        awaitEnd(3);
        Host.step();
        assertEquals(0, list.getCount());
        // A cancelled download leaves no file in the folder.
        assertFalse(folder.exists() && folder.list().length > 0);

        // Asked again, the cancelled track downloads.
        download(song(9, "/slow9.wav"));
        assertEquals(9, awaitEnd(0).getIntExtra("COMPLETE_ID", -1));
    }
}
