/*
 * Tests live rooms in the feed against separate RtcEngine instances. A broadcaster joins a channel
 * as a given uid and records the users it sees join or go offline. The module opens an agora item
 * whose id names the same channel. The module's own joins and leaves show up in told as uid 5. Its
 * rendering shows up as SurfaceView children of the remote video container, each tagged with the
 * uid it draws.
 */
package com.dorrobex.sdk.moduleDemo;

import static com.dorrobex.sdk.moduleDemo.EngineHost.feed;
import static com.dorrobex.sdk.moduleDemo.EngineHost.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.sdk.moduledemo.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    // The uniqueId that EngineHost.video gives the module's user.
    private static final String MODULE_USER = "5";

    private EngineHost host;
    // What the broadcasters were told of their channel, e.g. "joined 5" or "offline 5".
    private final List<String> told = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
    }

    // A second engine, made as the module makes its own, broadcasting video as the user.
    private void broadcast(String channel, int uid) throws Exception {
        // All broadcasters in a test write to the shared told list, so an entry doesn't say which
        // engine heard it.
        RtcEngine engine = RtcEngine.create(host.activity, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                told.add("joined " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                told.add("offline " + uid);
            }
        });
        engine.enableVideo();
        engine.joinChannel("token", channel, null, uid);
    }

    private void open(String channel) throws Exception {
        // An agora item with a null source, whose _id is the channel.
        host.call("OpenVideo", feed("video", video(channel, "agora", null)));
        host.run(50);
    }

    private ViewGroup liveContainer() {
        return host.activity.findViewById(R.id.remote_video_view_container);
    }

    private void swipeToSecondPage() {
        ((VerticalViewPager) host.activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
    }

    @Test
    public void aLivePageJoinsItsChannelAndRendersOnlyTheFirstRemoteUser() throws Exception {
        broadcast("room-join", 7);
        // The broadcaster is already in the channel when the room opens.
        open("room-join");

        assertTrue(host.runUntil(() -> liveContainer().getChildCount() == 1));
        assertTrue(told.contains("joined " + MODULE_USER));
        assertEquals(View.VISIBLE, liveContainer().getVisibility());
        // A live page shows the remote container and hides the video's texture view.
        assertEquals(View.GONE, host.activity.findViewById(R.id.texture_view).getVisibility());
        SurfaceView renderer = (SurfaceView) liveContainer().getChildAt(0);
        // The renderer is tagged with the remote uid it draws, 7.
        assertEquals(7, renderer.getTag());

        broadcast("room-join", 8);
        assertTrue(host.runUntil(() -> told.contains("joined 8")));
        // 100 ms after user 8 is seen there is still one renderer, so only the first remote user
        // is drawn.
        host.run(100);
        assertEquals(1, liveContainer().getChildCount());
    }

    @Test
    public void swipingToAnotherRoomLeavesTheFirstAndRendersTheNewOne() throws Exception {
        broadcast("room-first", 7);
        broadcast("room-next", 8);
        // Both rooms have their broadcaster before the feed opens.
        host.call("OpenVideo", feed("video", video("room-first", "agora", null),
                video("room-next", "agora", null)));
        host.run(50);
        assertTrue(host.runUntil(() -> liveContainer().getChildCount() == 1));

        swipeToSecondPage();
        // Leaving the first room shows up as the module going offline for a broadcaster.
        assertTrue(host.runUntil(() -> told.contains("offline " + MODULE_USER)));
        // The one renderer now belongs to user 8 in the second room.
        assertTrue(host.runUntil(() -> liveContainer().getChildCount() == 1
                && liveContainer().getChildAt(0).getTag().equals(8)));
    }

    @Test
    public void swipingFromAVideoToARoomStopsTheVideo() throws Exception {
        try (VideoServer server = new VideoServer(false)) {
            host.call("OpenVideo", feed("video", video("v1", "url", server.url()),
                    video("room-after", "agora", null)));
            // The player has fetched the video before the swipe.
            assertTrue(host.runUntil(() -> server.requests.get() == 1));
            swipeToSecondPage();
            host.run(50);
            server.release();
            // The server is released only after the swipe. The 300 ms that follow give a player
            // that kept running time to complete.
            host.run(300);

            // The module logs under tag moduleDemo, so the absence of the completion message means
            // playback stopped with the swipe.
            assertFalse(ShadowLog.getLogsForTag("moduleDemo").stream()
                    .anyMatch(log -> log.msg.equals("Play Completed !")));
        }
    }

    @Test
    public void pauseMutesRemoteVideoAndStartUnmutesIt() throws Exception {
        open("room-pause");
        // Pausing before the broadcaster joins means its video arrives while muted.
        host.call("pause", null);
        broadcast("room-pause", 7);
        assertTrue(host.runUntil(() -> told.contains("joined " + MODULE_USER)));
        host.run(100);
        // The module has joined and 100 ms have passed, yet nothing is rendered while paused.
        assertEquals(0, liveContainer().getChildCount());

        host.call("start", null);
        // start brings the remote user's renderer back.
        assertTrue(host.runUntil(() -> liveContainer().getChildCount() == 1));
    }

    @Test
    public void liveCloseDestroysTheEngine() throws Exception {
        broadcast("room-live-close", 7);
        open("room-live-close");
        assertTrue(host.runUntil(() -> told.contains("joined " + MODULE_USER)));

        host.call("LiveClose", null);
        // Destroying the engine shows up as the module going offline for the broadcaster.
        assertTrue(host.runUntil(() -> told.contains("offline " + MODULE_USER)));
    }

    @Test
    public void closingTheFeedDestroysTheEngine() throws Exception {
        broadcast("room-close", 7);
        open("room-close");
        assertTrue(host.runUntil(() -> told.contains("joined " + MODULE_USER)));

        host.call("closeView", null);
        assertTrue(host.runUntil(() -> told.contains("offline " + MODULE_USER)));
        // Closing the feed also removes the pager from the page view.
        assertEquals(0, host.webView.getChildCount());
    }
}
