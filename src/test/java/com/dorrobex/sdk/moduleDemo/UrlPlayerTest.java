package com.dorrobex.sdk.moduleDemo;

import static com.dorrobex.sdk.moduleDemo.EngineHost.detail;
import static com.dorrobex.sdk.moduleDemo.EngineHost.feed;
import static com.dorrobex.sdk.moduleDemo.EngineHost.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrobex.sdk.moduledemo.R;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UrlPlayerTest {

    /**
     * The toast expected once a broken stream has been reported and its reload is due.
     */
    private static final String RECONNECTING = "正在重连...";

    /**
     * Holds the first test's video file; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EngineHost host;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
    }

    /**
     * Every test opens its source as video "v1", the id that detail("v1", false) below refers to.
     */
    private void open(String source) throws Exception {
        host.call("OpenVideo", feed("video", video("v1", "url", source)));
    }

    @Test
    public void aVideoPlaysToItsEndAndReplaysWithItsHistoryReloaded() throws Exception {
        File file = folder.newFile("video.mp4");
        Files.write(file.toPath(), new byte[100000]);
        open(file.getPath());
        host.layout();
        DanmakuView danmakuView = host.activity.findViewById(R.id.sv_danmaku);
        // Waits until the danmaku clock has moved, so that playback is under way before the
        // history is posted.
        assertTrue(host.runUntil(() -> danmakuView.getCurrentTime() > 0));
        host.call("PostModule", detail("v1", false).toString());

        // Each round clears the view and waits for the two danmaku to come back. Passing twice
        // shows that the history is loaded again on each replay, not only the first time.
        for (int round = 0; round < 2; round++) {
            danmakuView.removeAllDanmakus(true);
            assertTrue(host.runUntil(() -> danmakuView.getDanmakus().size() == 2));
        }
    }

    @Test
    public void pauseHoldsPlaybackAndStartGoesOn() throws Exception {
        try (VideoServer server = new VideoServer(false)) {
            open(server.url());
            // One request means the player is connected and holding the first half, waiting for
            // the rest.
            assertTrue(host.runUntil(() -> server.requests.get() == 1));
            host.call("pause", null);
            // Unpaused, the released second half would finish the read and the path would be
            // opened again; a count still at 1 after the wait shows that the paused read held.
            server.release();
            host.run(300);
            assertEquals(1, server.requests.get());

            // Once resumed, the read takes the released half and the path is opened again.
            host.call("start", null);
            assertTrue(host.runUntil(() -> server.requests.get() >= 2));
        }
    }

    @Test
    public void liveCloseStopsPlayback() throws Exception {
        try (VideoServer server = new VideoServer(false)) {
            open(server.url());
            assertTrue(host.runUntil(() -> server.requests.get() == 1));
            // After LiveClose the read is closed, so releasing the rest leads to no new request.
            host.call("LiveClose", null);
            server.release();
            host.run(300);
            assertEquals(1, server.requests.get());
        }
    }

    @Test
    public void aBrokenStreamReloadsThePathAfterTheDelay() throws Exception {
        // Every response breaks off after 500 of the 1000 announced bytes, so the player reads
        // less than the announced length and reports an IO error (-3).
        try (VideoServer server = new VideoServer(true)) {
            open(server.url());

            // A second request shows that the path was loaded again after the error.
            assertTrue(host.runUntil(() -> server.requests.get() >= 2));
            assertEquals(RECONNECTING, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void whilePausedTheReloadWaitsForStart() throws Exception {
        try (VideoServer server = new VideoServer(true)) {
            open(server.url());
            // The toast marks the error as reported; from here a reload is pending.
            assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            host.call("pause", null);
            host.run(300);
            // Still one request: the reload did not run while paused.
            assertEquals(1, server.requests.get());

            host.call("start", null);
            assertTrue(host.runUntil(() -> server.requests.get() >= 2));
        }
    }

    @Test
    public void aRefusedConnectionIsOnlyLogged() throws Exception {
        int port;
        // Binding port 0 and closing at once gives a port that nothing listens on, so the
        // connection is refused and the player reports -5.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        open("http://127.0.0.1:" + port + "/video.mp4");
        host.run(300);

        // No toast: a refused connection does not lead to the reconnect message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
