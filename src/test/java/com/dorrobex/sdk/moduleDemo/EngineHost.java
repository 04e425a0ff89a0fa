/*
 * Hosts the module for the tests and the example: one Robolectric Activity whose content is the
 * page view, the module built on that view, and one list that gathers every event the module hands
 * back, in order. Callers drive it with call, move time forward with run or runUntil, and read the
 * results through lastEvent and count. The static builders produce the JSON that the page would
 * send.
 */
package com.dorrobex.sdk.moduleDemo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the engine's part under Robolectric, for the example and the tests: an Activity showing a page view,
 * APIModuleDemo made on it, the page's calls, and the events that the module hands back.
 */
class EngineHost {

    /**
     * run moves time forward in steps of this size, both on the looper clock and in real time.
     */
    private static final long STEP_MS = 10;
    /**
     * The limit of runUntil, which is 500 steps of STEP_MS.
     */
    private static final long WAIT_MS = 5000;

    /**
     * setup takes the Activity from creation to resumed before the page view is built on it.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final UZWebView webView = new UZWebView(activity);
    final APIModuleDemo module = new APIModuleDemo(webView);
    /**
     * Every UZModuleContext made by call appends to this list, so events from all calls build up
     * in the order they arrive.
     */
    final List<JSONObject> events = new ArrayList<JSONObject>();

    EngineHost() {
        activity.setContentView(webView);
    }

    // Calls jsmethod_<method> with {"param": param} as the engine does.
    void call(String method, Object param) throws Exception {
        JSONObject args = new JSONObject();
        // With a null param the module gets an empty object that has no param key.
        if (param != null) {
            args.put("param", param);
        }
        try {
            APIModuleDemo.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                    .invoke(module, new UZModuleContext(args, events::add));
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the caller sees the module's own exception.
            throw (Exception) e.getCause();
        }
    }

    // Lays the window out now, as its next frame would, without running anything else on the looper.
    void layout() {
        View decor = activity.getWindow().getDecorView();
        // Keeps the window's current size as an exact spec, so views added since the last frame
        // are measured and placed without idling the looper.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    // Lets the main looper, its clock and the module's background work run for the time given.
    void run(long millis) {
        // A length that isn't a multiple of 10 rounds up: 15 ms runs two steps, which is 20 ms.
        for (long t = 0; t < millis; t += STEP_MS) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                // The real sleep gives threads off the main looper time to work between looper
                // steps.
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Runs until the condition holds, for five seconds at most, and tells whether it held.
    boolean runUntil(BooleanSupplier condition) {
        // The condition is checked before each step and once more after the loop, so a success on
        // the last step still counts.
        for (long t = 0; t < WAIT_MS && !condition.getAsBoolean(); t += STEP_MS) {
            run(STEP_MS);
        }
        return condition.getAsBoolean();
    }

    // The data of the latest event of the type, null when there is none.
    JSONObject lastEvent(String type) throws JSONException {
        for (int i = events.size() - 1; i >= 0; i--) {
            // Searches newest first. getString throws when an event has no type, whereas count
            // uses optString and just skips such events.
            if (events.get(i).getString("type").equals(type)) {
                return events.get(i).getJSONObject("data");
            }
        }
        return null;
    }

    // How many events of the type the module handed back.
    long count(String type) {
        return events.stream().filter(e -> e.optString("type").equals(type)).count();
    }

    /**
     * A file URI built from a relative path, so it points at the bundled image only when the
     * process runs from the module's root.
     */
    static final String IMAGE = new File("src/main/res/mipmap/normal.png").toURI().toString();

    // A list item of the feed: "url" plays source, "agora" joins the channel named by id.
    static JSONObject video(String id, String type, String source) throws JSONException {
        // _id names the video and, for live items, the channel. uniqueId 5 is the module's own
        // user id in a channel, and message.isNull true means there is no history.
        return new JSONObject().put("_id", id).put("video_type", type)
                .put("video", new JSONObject().put("sourceUrl", source))
                .put("agora_token", "token").put("uniqueId", 5)
                .put("message", new JSONObject().put("isNull", true))
                .put("celebrity", new JSONObject().put("image", new JSONObject().put("sourceUrl", IMAGE)))
                .put("product", new JSONObject().put("price", "99")
                        .put("coverImages", new JSONObject().put("sourceUrl", IMAGE)));
    }

    // OpenVideo's param: a feed of ten pages, the videos given loaded, at item 0.
    static JSONObject feed(String containerType, JSONObject... videos) throws JSONException {
        // total_num 10 sets the page count however few videos are given, and user_id "me" marks
        // the feed's own user.
        return new JSONObject().put("data", new JSONArray(Arrays.asList(videos))).put("user_id", "me")
                .put("total_num", 10).put("setCurrentItem", 0).put("containerType", containerType);
    }

    // The page's detail reply for the video, with two messages of danmaku history.
    static JSONObject detail(String id, boolean followed) throws JSONException {
        // The message object from video is replaced by one with isNull false and the two-entry
        // history.
        JSONObject data = video(id, "url", "").put("PraiseNum", "12").put("product_id", "p1")
                .put("topic_id", "t1").put("followed", followed)
                .put("message", new JSONObject().put("isNull", false).put("messages", new JSONArray()
                        .put(new JSONObject().put("msg", "first").put("currentTime", 1000))
                        .put(new JSONObject().put("msg", "second").put("currentTime", 2000))));
        // Adds the celebrity fields that the overlay and the follow event read.
        data.getJSONObject("celebrity").put("uid", "c1").put("name", "Anna").put("followNum", "340");
        return new JSONObject().put("type", "fetchVideoDetail").put("paramVideoId", id).put("data", data);
    }
}
