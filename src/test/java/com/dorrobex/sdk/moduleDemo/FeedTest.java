/*
 * Tests the feed pager and the overlay over its current page. The cases cover the page count and
 * starting item taken from OpenVideo, the room view that moves with the current page, and the
 * requests for detail and for more videos. They also cover detail replies and live counts posted
 * by the page, taps that post events back, closing, and the Chinese labels. Most tests open two
 * URL videos whose files don't exist. Actual playback is checked only through the local
 * VideoServer.
 */
package com.dorrobex.sdk.moduleDemo;

import static com.dorrobex.sdk.moduleDemo.EngineHost.detail;
import static com.dorrobex.sdk.moduleDemo.EngineHost.feed;
import static com.dorrobex.sdk.moduleDemo.EngineHost.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.sdk.moduledemo.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private EngineHost host;

    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
    }

    private void open(String containerType) throws Exception {
        // The 50 ms run lets the pager settle on item 0 and post its opening requests.
        host.call("OpenVideo", feed(containerType, video("v1", "url", "missing-1.mp4"),
                video("v2", "url", "missing-2.mp4")));
        host.run(50);
    }

    private <T extends View> T view(int id) {
        return host.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // The page that holds the room view, as the pager numbers it.
    private int roomPage() {
        // The pager's page views carry their position as id, which pager.findViewById(0) also
        // relies on.
        return ((View) view(R.id.room_container).getParent()).getId();
    }

    @Test
    public void openingTheFeedShowsItsItemAndAsksForItsDetailAndMoreVideos() throws Exception {
        host.call("OpenVideo", feed("video", video("v1", "url", "missing-1.mp4"),
                video("v2", "url", "missing-2.mp4")).put("setCurrentItem", 1));
        host.run(50);

        VerticalViewPager pager = view(R.id.view_pager);
        // The count is ten, from total_num, although only two videos were given.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // setCurrentItem 1 starts the pager, and the room with it, on the second page.
        assertEquals(1, roomPage());
        assertEquals(View.VISIBLE, view(R.id.fragment_container).getVisibility());
        // The price field "99" is shown with the currency sign in front.
        assertEquals("¥ 99", text(R.id.priceView));
        ImageView avatar = view(R.id.anchor_img);
        ImageView product = view(R.id.productUrlView);
        // The avatar and the product image load asynchronously, so the test polls for them.
        assertTrue(host.runUntil(() -> avatar.getDrawable() != null && product.getDrawable() != null));
        assertEquals("v2", host.lastEvent("fetchVideoDetail").getString("_id"));
        // videoLength is the number of videos held, two here.
        assertEquals(2, host.lastEvent("loadMoreVideoList").getInt("videoLength"));
    }

    @Test
    public void anotherContainerTypeHidesTheOverlayAndAsksForNothing() throws Exception {
        // With "list" the pager stays at item 0, the overlay is gone and no event is posted.
        open("list");

        assertEquals(0, roomPage());
        assertEquals(View.GONE, view(R.id.fragment_container).getVisibility());
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void theDetailReplyFillsTheOverlayAndOneForAnotherVideoIsIgnored() throws Exception {
        open("video");
        host.call("PostModule", detail("v1", false).toString());

        assertEquals("Anna", text(R.id.anchor_name));
        // followNum 340 is shown with the follow label, and PraiseNum 12 is shown as it is.
        assertEquals("340 follow", text(R.id.followView));
        assertEquals("12", text(R.id.pariseNumView));
        // followed false gives the label for following.
        assertEquals("follow", text(R.id.followAnchorView));
        assertEquals("Videos", text(R.id.navLiveViewLeft));
        assertEquals("History", text(R.id.navLiveViewRight));

        JSONObject other = detail("v2", true);
        other.getJSONObject("data").getJSONObject("celebrity").put("name", "Ben");
        // A reply for v2 while v1 is current changes neither the name nor the follow label.
        host.call("PostModule", other.toString());
        assertEquals("Anna", text(R.id.anchor_name));
        assertEquals("follow", text(R.id.followAnchorView));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theChineseLocaleGetsChineseLabels() throws Exception {
        open("video");
        // The zh-rCN qualifier selects the Chinese resources, and followed true gives the label
        // for already followed.
        host.call("PostModule", detail("v1", true).toString());

        assertEquals("推荐", text(R.id.navLiveViewLeft));
        assertEquals("回放", text(R.id.navLiveViewRight));
        assertEquals("340 关注", text(R.id.followView));
        assertEquals("已关注", text(R.id.followAnchorView));
    }

    @Test
    public void closingReleasesTheDanmakuStopsThePlayerAndRemovesThePager() throws Exception {
        try (VideoServer server = new VideoServer(false)) {
            // The video comes from the local VideoServer, whose request count shows whether the
            // player fetched it again.
            host.call("OpenVideo", feed("video", video("v1", "url", server.url())));
            host.run(50);
            DanmakuView danmakuView = view(R.id.sv_danmaku);
            // Waits until playback has started the danmaku clock and the server has had its one
            // request.
            assertTrue(host.runUntil(() -> danmakuView.getCurrentTime() > 0 && server.requests.get() == 1));

            host.call("closeView", null);
            server.release();
            // The server is released only after the close, and 300 ms pass so any later request
            // would arrive.
            host.run(300);
            assertEquals(0, danmakuView.getDanmakus().size());
            assertEquals(0, danmakuView.getCurrentTime());
            // Still one request, so nothing was fetched after the close.
            assertEquals(1, server.requests.get());
            assertEquals(0, host.webView.getChildCount());

            open("video");
            // Two in all, one from the first open and one from the reopen, so the module opens
            // again after being closed.
            assertEquals(2, host.count("loadMoreVideoList"));
        }
    }

    @Test
    public void swipingMovesTheRoomToTheNewPageAndLoadsItsVideo() throws Exception {
        open("video");
        VerticalViewPager pager = view(R.id.view_pager);
        // Setting the item without smooth scroll lets the page change settle in one short run.
        pager.setCurrentItem(1, false);
        host.run(50);

        assertEquals(1, roomPage());
        assertNull(pager.findViewById(0).findViewById(R.id.room_container));
        assertEquals("v2", host.lastEvent("fetchVideoDetail").getString("_id"));
        assertEquals(2, host.lastEvent("loadMoreVideoList").getInt("videoLength"));
        // The swipe posted no second request for more videos.
        assertEquals(1, host.count("loadMoreVideoList"));
    }

    @Test
    public void anOpenWithoutThePageCountOpensNothing() throws Exception {
        JSONObject param = feed("video", video("v1", "url", "missing-1.mp4"));
        // Without total_num the call returns without an error but adds nothing to the page view.
        param.remove("total_num");
        host.call("OpenVideo", param);

        assertEquals(0, host.webView.getChildCount());
    }

    @Test
    public void appendedVideosAreReachedByPaging() throws Exception {
        open("video");
        // receiveNewList appends v3 after the two opened videos.
        host.call("PostModule", new JSONObject().put("type", "receiveNewList")
                .put("data", new JSONArray().put(video("v3", "url", "missing-3.mp4"))).toString());
        VerticalViewPager pager = view(R.id.view_pager);
        // Pages one step at a time, with a run after each, to reach item 2.
        pager.setCurrentItem(1, false);
        host.run(50);
        pager.setCurrentItem(2, false);
        host.run(50);

        assertEquals(2, roomPage());
        assertEquals("v3", host.lastEvent("fetchVideoDetail").getString("_id"));
        // The count is three now that v3 was appended.
        assertEquals(3, host.lastEvent("loadMoreVideoList").getInt("videoLength"));
    }

    @Test
    public void livePraiseFloatsAHeartAndShowsTheCount() throws Exception {
        open("video");
        host.call("PostModule", new JSONObject().put("type", "shortvideo_praise").put("paramVideoId", "v1")
                .put("num", "7").toString());

        ViewGroup likes = view(R.id.likeAnimationView);
        // One heart view floats up at once, and the posted count replaces the praise field.
        assertEquals(1, likes.getChildCount());
        assertEquals("7", text(R.id.pariseNumView));
        host.run(50);
        // After 50 ms the heart has been removed again.
        assertEquals(0, likes.getChildCount());
    }

    @Test
    public void liveFollowCountIsShown() throws Exception {
        open("video");
        host.call("PostModule", new JSONObject().put("type", "shortvideo_attention").put("paramVideoId", "v1")
                .put("num", "41").toString());

        assertEquals("41 follow", text(R.id.followView));
    }

    @Test
    public void likeTapReplaysTheAnimationAndPostsPraise() throws Exception {
        open("video");
        ImageView like = view(R.id.likeIconView);
        // A tap restarts the like animation and posts one praise for the current room.
        like.performClick();

        assertTrue(((AnimationDrawable) like.getDrawable()).isRunning());
        JSONObject praise = host.lastEvent("praise");
        assertEquals("v1", praise.getString("room_id"));
        assertEquals(1, praise.getInt("num"));
    }

    @Test
    public void followTapFlipsTheLabelAndPostsAddThenRemove() throws Exception {
        open("video");
        host.call("PostModule", detail("v1", false).toString());

        // Each tap flips the followed state, so the first tap adds and the second removes.
        view(R.id.followAnchorView).performClick();
        assertEquals("followed", text(R.id.followAnchorView));
        JSONObject follow = host.lastEvent("followAnchor");
        assertEquals("add", follow.getString("type"));
        // celebrityId comes from the uid in the detail reply.
        assertEquals("c1", follow.getString("celebrityId"));
        assertEquals("v1", follow.getString("room_id"));

        view(R.id.followAnchorView).performClick();
        assertEquals("follow", text(R.id.followAnchorView));
        assertEquals("remove", host.lastEvent("followAnchor").getString("type"));
    }

    @Test
    public void overlayTapsPostTheirEventsAndTheNavLabelCloses() throws Exception {
        open("video");
        host.call("PostModule", detail("v1", false).toString());

        view(R.id.shareImgView).performClick();
        view(R.id.fullVideoView).performClick();
        view(R.id.productUrlView).performClick();
        view(R.id.gotoVideoList).performClick();
        // The topic and product ids come from the detail reply, and gotoVideoList carries the
        // current item, 0.
        assertEquals("t1", host.lastEvent("shareToWx").getString("topicId"));
        assertEquals("t1", host.lastEvent("gotoFullVideo").getString("topicId"));
        assertEquals("p1", host.lastEvent("clickProduct").getString("productId"));
        assertEquals(0, host.lastEvent("gotoVideoList").getInt("currentItem"));

        view(R.id.navLiveViewLeft).performClick();
        // The left nav label closes the feed and removes the pager from the page view.
        assertEquals(0, host.webView.getChildCount());
    }
}
