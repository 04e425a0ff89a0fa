/*
 * Tests the danmaku layer of the player under Robolectric: the preset comments loaded when the
 * view is prepared, the detail history and the live bullets posted by the page, the Enter key on
 * the input field, the show/hide button, and the parser on its own. Each test starts from a
 * one-video feed opened through EngineHost. Tests that post items call awaitPrepared first, so the
 * view already holds the presets when they post.
 */
package com.dorrobex.sdk.moduleDemo;

import static com.dorrobex.sdk.moduleDemo.EngineHost.detail;
import static com.dorrobex.sdk.moduleDemo.EngineHost.feed;
import static com.dorrobex.sdk.moduleDemo.EngineHost.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.sdk.moduleDemo.danmu.BiliDanmukuParser;
import com.dorrobex.sdk.moduledemo.R;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {

    // The number of comments in R.raw.comments.
    private static final int PRESET_COUNT = 4;

    private EngineHost host;
    private DanmakuView danmakuView;

    // Opens the feed and lays it out at once, so the first video loads before the danmaku view is prepared.
    @Before
    public void setUp() throws Exception {
        host = new EngineHost();
        host.call("OpenVideo", feed("video", video("v1", "url", "missing.mp4")));
        host.layout();
        danmakuView = host.activity.findViewById(R.id.sv_danmaku);
    }

    /**
     * Reads the view's list afresh on each call, because items are added and the list is replaced
     * while a test runs.
     */
    private IDanmakus danmakus() {
        return danmakuView.getDanmakus();
    }

    private void awaitPrepared() {
        // Fails when runUntil reaches its five-second limit before the four presets are loaded.
        assertTrue(host.runUntil(() -> danmakus().size() == PRESET_COUNT));
    }

    @Test
    public void thePresetCommentsAreParsedBeforeTheViewIsPreparedAndItsClockStarts() {
        awaitPrepared();
        host.run(100);

        assertEquals("Hello from the chat", danmakus().last().text.toString());
        // The clock must have advanced at least by the 100 ms just run.
        assertTrue(danmakuView.getCurrentTime() >= 100);
    }

    @Test
    public void theDetailHistoryIsAddedOnlyOnceTheViewIsPrepared() throws Exception {
        host.call("PostModule", detail("v1", false).toString());
        assertEquals("Anna", ((TextView) host.activity.findViewById(R.id.anchor_name)).getText().toString());
        // Before preparation the reply still fills the overlay, but it adds no history to the
        // empty list.
        assertEquals(0, danmakus().size());

        awaitPrepared();
        host.call("PostModule", detail("v1", false).toString());
        // The size is two, not the four presets plus two, so the history of "first" at 1000 and
        // "second" at 2000 replaces the list.
        assertEquals(2, danmakus().size());
        assertEquals("second", danmakus().last().text.toString());
        assertEquals(2000, danmakus().last().getTime());
        assertEquals(Color.WHITE, danmakus().last().textColor);
    }

    @Test
    public void liveBulletsArePinkForTheOwnUserAndWhiteForOthers() throws Exception {
        awaitPrepared();
        // "me" is the user_id that EngineHost.feed gives the opened feed, so this bullet counts as
        // the module's own user.
        JSONObject bullet = new JSONObject().put("type", "sendshort_bullet").put("paramVideoId", "v1")
                .put("msg", "mine").put("currentTime", 3000).put("user_id", "me");
        host.call("PostModule", bullet.toString());
        assertEquals("mine", danmakus().last().text.toString());
        assertEquals(0xFFEA47A6, danmakus().last().textColor);

        // Reuses the same JSON object and changes only the message and the sender.
        host.call("PostModule", bullet.put("msg", "theirs").put("user_id", "someone").toString());
        assertEquals("theirs", danmakus().last().text.toString());
        assertEquals(Color.WHITE, danmakus().last().textColor);
    }

    @Test
    public void enterSendsTheFieldOnceAheadOfTheDanmakuTimeAndClearsIt() throws Exception {
        awaitPrepared();
        host.call("PostModule", detail("v1", false).toString());
        host.run(500);
        EditText field = host.activity.findViewById(R.id.danmuEditTextView);
        field.setText("hi");
        // The time is read just before the key events, with no looper run in between, so the
        // module reads the same clock value and stamps the message 1500 ms after it.
        long time = danmakuView.getCurrentTime();
        // The down and up of one press must give a single sendDanmu event, as the count at the end
        // checks.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        JSONObject sent = host.lastEvent("sendDanmu");
        assertEquals(time + 1500, sent.getLong("currentTime"));
        assertEquals("hi", sent.getString("msg"));
        assertEquals("v1", sent.getString("room_id"));
        // The topic comes from the detail reply posted above.
        assertEquals("t1", sent.getString("topic_id"));
        assertEquals("", field.getText().toString());
        assertEquals(1, host.count("sendDanmu"));
    }

    @Test
    public void theShowHideButtonHidesAndShowsTheDanmaku() {
        host.run(50);
        ImageView button = host.activity.findViewById(R.id.btn_show_hide);

        // The first click hides the view and swaps in the shutdown icon, and the second click
        // restores both.
        button.performClick();
        assertFalse(danmakuView.isShown());
        assertEquals(R.mipmap.shutdown, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertTrue(danmakuView.isShown());
        assertEquals(R.mipmap.normal, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theParserReadsEachFieldAndSkipsEntriesItCannotRead() throws Exception {
        String xml = "<i><d p=\"1.5,5,25,16711680,0,0,u,1\">top</d><d p=\"x,1,25,255\">bad time</d>"
                + "<d p=\"2,7,25,255\">unknown type</d><d p=\"3\">no fields</d><d p=\"4,1,30,255\">last</d></i>";
        // The bili loader wraps the in-memory XML as the parser's data source.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        loader.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The config and the displayer are set before getDanmakus, because parsing reads the
        // factory from the one and the density from the other.
        Danmakus parsed = new BiliDanmukuParser().load(loader.getDataSource()).setConfig(DanmakuContext.create())
                .setDisplayer(new IDisplayer() {
                    @Override
                    public float getDensity() {
                        // Density 2 makes the size factor 2 - 0.6 = 1.4.
                        return 2f;
                    }
                }).getDanmakus();

        // Of five entries two are kept, "top" and "last". The non-numeric time, type 7 and the
        // lone field are each skipped.
        assertEquals(2, parsed.size());
        BaseDanmaku last = parsed.last();
        assertEquals("last", last.text.toString());
        assertEquals(4000, last.getTime());
        assertEquals(BaseDanmaku.TYPE_SCROLL_RL, last.getType());
        assertEquals(30f * 1.4f, last.textSize, 0.001f);
        // Colour 255 with the opaque alpha ORed in.
        assertEquals(0xFF0000FF, last.textColor);
    }
}
