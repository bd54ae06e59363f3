package com.jalletia.musikblackpinkmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The parts of Android that Robolectric leaves to its host, shared by AppLauncher and the tests:
 * a speaker that plays in real time, the main looper kept turning, notification buttons pressed and
 * their intents delivered; for the tests, short audio and a server on 127.0.0.1.
 */
public class Host {
    static final long STEP_MS = 20;
    /**
     * Static, so start ids keep rising across every delivery in the JVM.
     */
    private static int startId = 1;

    /**
     * The stand-in device's speaker: it plays what the player writes at the sound's own pace, where
     * Robolectric's own counts it played as soon as it is written.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject AudioTrack track;
        private long framesBefore;
        private long runningSince = -1;

        private long framesPlayed() {
            long running = runningSince < 0 ? 0 : System.nanoTime() - runningSince;
            // Frames equal elapsed ns × rate / 1e9. For example, 0.5 s at 8000 Hz gives 4000
            // frames.
            return framesBefore + running * track.getSampleRate() / 1_000_000_000L;
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // The head never runs past what was written or past what real time allows.
            return (int) Math.min(super.getPlaybackHeadPosition(), framesPlayed());
        }

        @Override
        @Implementation
        protected void play() {
            super.play();
            // A repeated play keeps the earlier start time, so no time is lost.
            if (runningSince < 0) runningSince = System.nanoTime();
        }

        @Implementation
        protected void native_pause() {
            // Banks the frames played so far, so a later play continues from them.
            framesBefore = framesPlayed();
            runningSince = -1;
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            // A flush restarts the count at 0. If still running, it counts from now.
            framesBefore = 0;
            if (runningSince >= 0) runningSince = System.nanoTime();
        }
    }

    /** Turns the main looper, in step with the clock, until the condition holds or the time passes. */
    static boolean waitUntil(BooleanSupplier condition, long millis) {
        // Each step moves the looper 20 ms and sleeps 20 ms, so millis holds in looper time and
        // roughly in wall time.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += STEP_MS) {
            step();
        }
        // Checked once more, so a condition that turns true on the last step still passes.
        return condition.getAsBoolean();
    }

    static void step() {
        // Runs the looper's tasks due within the step. The sleep lets real threads such as the
        // server and the downloads progress alongside.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Delivers the intents that the app started to the service, as Android would. */
    static void deliverStarted(ServiceController<?> service) {
        android.content.Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each intent gets a fresh start id, as a service's onStartCommand would see.
            service.withIntent(intent).startCommand(0, startId++);
        }
    }

    /** Shows the notification's small view and presses one of its buttons. */
    static void press(ServiceController<?> service, Notification notification, int buttonId) {
        // The button's pending intent only queues a service start. The delivery below runs it.
        notificationView(notification).findViewById(buttonId).performClick();
        deliverStarted(service);
    }

    static View notificationView(Notification notification) {
        // Inflates the RemoteViews anew, so the view reflects that notification's current state.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    static boolean showsPause(View bar) {
        ImageButton play = bar.findViewById(R.id.status_bar_play);
        return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.apollo_holo_dark_pause;
    }

    /** A mono 16-bit WAV tone of the given length. */
    static byte[] wav(int millis) {
        // For example, 400 ms gives 3200 samples and 44 + 6400 = 6444 bytes.
        int rate = 8000, samples = rate * millis / 1000;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields: RIFF size 36 + data, fmt chunk size 16, PCM 1, channels 1, rate, byte
        // rate rate×2, block align 2, 16 bits, then the data size.
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // A peak of 8000 keeps each sample well within the 16-bit range.
        for (int i = 0; i < samples; i++) out.putShort((short) (Math.sin(i * 0.3) * 8000));
        return out.array();
    }

    static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 takes any free port. url reads back the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        // A cached pool lets other requests proceed while one handler stalls on a slow path.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
