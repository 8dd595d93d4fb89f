/*
 * Starts a MockWebServer on a free local port, with this object as its dispatcher, which answers
 * by path prefix. /fa/ gets the channel JSON, /Version/ gets the update answer, and every other
 * path gets the same PNG read from stubs/server/img/1.png. Tests change the volatile fields
 * between steps, because the server's threads read them while the test thread writes them.
 * waitUntil interleaves real sleeps with main-looper idling so that both sides make progress.
 */
package ir.vallavio.android.momir.tv.ritv;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The channel service and version API on this machine, with the app's two settings pointed at it. */
public class LocalService extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public volatile String channels;
    /**
     * This is the default answer of the version endpoint; MainActivityTest counts it among the
     * answers that show no update dialog.
     */
    public volatile String update = "ProjectNotExist";
    /**
     * When this is true, each request is answered by dropping the connection, so the app's call
     * fails with an IOException.
     */
    public volatile boolean down;

    public LocalService(String... channelNames) throws IOException {
        // The dispatcher is set before start, so even the first request goes through dispatch.
        server.setDispatcher(this);
        server.start();
        channels = channelsJson(channelNames);
        // commit is synchronous, so an activity built after this constructor reads these two URLs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("channels_url", server.url("/fa/service/channels").toString())
                .putString("update_url", server.url("/Version/api/RiTv").toString())
                .commit();
    }

    /**
     * Channel ids count from 1, and each channel's paths use its id: for ("A", "B"), the second
     * entry gets id "2", url /live/2.m3u8 and imageUrl /img/2.png. Names are inserted as they are,
     * so they must not contain a quote or a backslash; no names give {"channels":[]}.
     */
    public String channelsJson(String... names) {
        StringBuilder json = new StringBuilder("{\"channels\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"name\":\"").append(names[i])
                    .append("\",\"url\":\"").append(server.url("/live/" + (i + 1) + ".m3u8"))
                    .append("\",\"imageUrl\":\"").append(server.url("/img/" + (i + 1) + ".png")).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (down) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        String path = request.getPath();
        if (path.startsWith("/fa/")) {
            return new MockResponse().setBody(channels);
        }
        if (path.startsWith("/Version/")) {
            return new MockResponse().setBody(update);
        }
        // Stream, image and download paths all get these bytes, read relative to the working
        // directory; if the file cannot be read, the answer is 404.
        try {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/img/1.png"))));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

    /** Runs the main looper until the condition holds, while the app's own threads answer. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is checked only after a failed try, so a condition that already holds
        // returns at once without any idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // The real sleep gives the server and the app's background threads time to answer; the
            // idle then runs the callbacks they posted, and the simulated clock also advances 20
            // ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
