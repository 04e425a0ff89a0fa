/*
 * Shows a vertically paged video feed over the host web view, where each page plays either a
 * stream URL through the PLDroid player or a live channel through the Agora RTC engine, along with
 * scrolling danmaku comments, anchor and product details and action buttons. JavaScript opens the
 * feed with jsmethod_OpenVideo, which reads the video list and inflates one shared room overlay.
 * The page transformer moves that overlay into whichever page settles into view and then loads
 * that page's video and details. Later JS calls pause, resume or close playback, or push data in
 * through jsmethod_PostModule. Every user action and data request goes back to JS as a {type,
 * data} object through the callback saved when the feed was opened, and the listeners and handler
 * callbacks share state through instance fields.
 */
package com.dorrobex.sdk.moduleDemo;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.sdk.moduleDemo.danmu.BiliDanmukuParser;
import com.dorrobex.sdk.moduleDemo.utils.Utils;
import com.dorrobex.sdk.moduleDemo.widget.MediaController;
import com.dorrobex.sdk.moduledemo.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.InputStream;
import java.util.HashMap;

import like.animation.PeriscopeLayout;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleDemo extends UZModule {

    /**
     * Static, so the static postJs can reach JavaScript. It holds the context of the latest
     * jsmethod_OpenVideo call and is null until the first one.
     */
    private static UZModuleContext IvpJsCallback;
    private static final String TAG = "moduleDemo";
    private LinearLayout viewPagerContainer;
    private RelativeLayout mRoomContainer;
    private VerticalViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private MediaController mMediaController;
    private PLVideoTextureView urlPlayerView;
    private FrameLayout agora_view_container;
    private RtcEngine mRtcEngine;
    private String user_id;
    private String AGORA_LOG_TAG = "AGORA_LOG_TAG";
    private JSONArray video_lst;
    private JSONObject video_obj = null;
    private String video_type = null;
    private Toast mToast = null;
    private ViewGroup gobalViewGroup;
    private String mVideoPath = null;
    private int mDisplayAspectRatio = PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT;
    private int isLiveStreaming = 1;
    /**
     * Position of the page that holds mRoomContainer and has its video loaded, or -1 when none
     * has. The page transformer loads a page only when the current position differs from this
     * value.
     */
    private int mRoomId = -1;
    /**
     * Page count reported by the pager adapter. It comes from total_num capped at 100 and does not
     * change when receiveNewList appends items to video_lst.
     */
    private int totalPageNum;
    /**
     * True while a loadMoreVideoList request to JS is unanswered. A receiveNewList post or a new
     * fetchData clears it.
     */
    private boolean onLoadMoreVideo = false;
    /**
     * Set when the danmaku view reports prepared. initDanmuKuData does nothing until then.
     */
    private Boolean isdanmakuPrepared = false;
    /**
     * Follows the host's pause state from jsmethod_pause and jsmethod_start. The reconnect handler
     * checks it before restarting playback.
     */
    private Boolean mIsActivityPaused = false;
    /**
     * Set when a reconnect message arrives while paused or while streaming is unavailable.
     * jsmethod_start then reloads the path instead of only resuming.
     */
    private Boolean mReconnectionPending = false;
    private AVOptions options;
    /**
     * Read from the open parameters. Null or "video" builds the full overlay with details and
     * controls, and any other value hides the fragment container and skips wiring those widgets.
     */
    private String containerType = null;

    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    /**
     * Bound to the main looper, so reconnect messages and the runnables posted to it run on the UI
     * thread, where the player and views are touched.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_RECONNECTING:
                    // The reconnect goes ahead only in the foreground and when the availability
                    // check passes. Clearing the queue afterwards drops any reconnect still
                    // queued. Otherwise the attempt is deferred to jsmethod_start through the
                    // pending flag.
                    if (!mIsActivityPaused && Utils.isLiveStreamingAvailable()) {
                        restartVideoPlayback();
                        mHandler.removeCallbacksAndMessages(null);
                    } else {
                        mReconnectionPending = true;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public APIModuleDemo(UZWebView webView) {
        super(webView);
    }

    /**
     * The pager container is added to the window first because setVideoContainer looks up the
     * pager inside it. If fetchData fails, the container is removed again, so the window is left
     * as it was.
     */
    public void jsmethod_OpenVideo(UZModuleContext moduleContext) {
        // Saved before anything else so that loadMoreVideoList and fetchVideoDetail requests sent
        // during setup already have a callback to post to.
        IvpJsCallback = moduleContext;
        JSONObject rowObj = moduleContext.optJSONObject("param");

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        llp.setMargins(0, 0, 0, 0);
        int viewpager_container_id = UZResourcesIDFinder.getResLayoutID("viewpager_container");
        viewPagerContainer = (LinearLayout) LayoutInflater.from(context())
                .inflate(viewpager_container_id, null);
        insertViewToCurWindow(viewPagerContainer, llp);
        // fetchData must run before the lookups below, because it inflates mRoomContainer in
        // setVideoContainer. Without a key that it reads nothing is inflated, so nothing is opened.
        if (!fetchData(rowObj)) {
            removeViewFromCurWindow(viewPagerContainer);
            return;
        }
        try {
            // If the key is missing, containerType keeps its value from any earlier open, which is
            // null the first time and so counts as the video layout.
            containerType = rowObj.getString("containerType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (containerType != null && !containerType.equals("video")) {
            // In the non-video layout only the fragment container is hidden. The widget fields
            // below stay unassigned, and no listeners are wired.
            FrameLayout fl = mRoomContainer.findViewById(R.id.fragment_container);
            fl.setVisibility(View.GONE);
        } else {
            FrameLayout fl = mRoomContainer.findViewById(R.id.fragment_container);
            fl.setVisibility(View.VISIBLE);

            // These lookups go into the shared room overlay and must come before
            // setEditTextListener and setClickListener, which dereference the fields.
            mDanmakuView = (IDanmakuView) mRoomContainer.findViewById(R.id.sv_danmaku);
            anchor_img = mRoomContainer.findViewById(R.id.anchor_img);
            followView = mRoomContainer.findViewById(R.id.followView);
            anchor_name = mRoomContainer.findViewById(R.id.anchor_name);
            priceView = mRoomContainer.findViewById(R.id.priceView);
            productUrlView = mRoomContainer.findViewById(R.id.productUrlView);
            likeIconView = mRoomContainer.findViewById(R.id.likeIconView);
            likeAnimationView = mRoomContainer.findViewById(R.id.likeAnimationView);
            danmuEditTextView = mRoomContainer.findViewById(R.id.danmuEditTextView);
            pariseNumView = mRoomContainer.findViewById(R.id.pariseNumView);
            btn_show_hide = mRoomContainer.findViewById(R.id.btn_show_hide);
            navLiveViewLeft = mRoomContainer.findViewById(R.id.navLiveViewLeft);
            navLiveViewRight = mRoomContainer.findViewById(R.id.navLiveViewRight);
            gotoVideoList = mRoomContainer.findViewById(R.id.gotoVideoList);
            fullVideoView = mRoomContainer.findViewById(R.id.fullVideoView);
            shareImgView = mRoomContainer.findViewById(R.id.shareImgView);
            followAnchorView = mRoomContainer.findViewById(R.id.followAnchorView);

            Resources res = context().getResources();
            Configuration config = res.getConfiguration();
            // The country of the configuration locale selects the labels: CN gets the Chinese
            // texts and any other country gets the English ones. followStr and followedStr are
            // reused later by the follow button and the follower count.
            if(config.locale.getCountry().equals("CN")){
                navLiveViewLeft.setText("推荐");
                navLiveViewRight.setText("回放");
                followStr="关注";
                followedStr="已关注";
            }else{
                navLiveViewLeft.setText("Videos");
                navLiveViewRight.setText("History");
                followStr="follow";
                followedStr="followed";
            }

            setEditTextListener(danmuEditTextView);
            setImgTransf();//转换渲染Img的形状
            setClickListener(); //注册点击监听事件
        }
    }

    public void jsmethod_PostModule(UZModuleContext moduleContext) {
        String jsonStr = moduleContext.optString("param");

        // The param is taken as a raw string and parsed in receivePostModule, so malformed JSON is
        // only logged.
        receivePostModule(jsonStr);
    }

    public void jsmethod_start(UZModuleContext moduleContext) {
        Log.d(TAG, "jsmethod_start video_type " + video_type + " mIsActivityPaused " + mIsActivityPaused);
        // Cleared first so that a reconnect message arriving from now on restarts playback instead
        // of being deferred.
        mIsActivityPaused = false;
        if (video_type != null) {
            if (video_type.equals("url")) {
                // A reconnect deferred during the pause reloads the stored path, because the
                // stream may have been lost. Otherwise the paused player just resumes.
                if (mReconnectionPending) {
                    restartVideoPlayback();
                } else {
                    urlPlayerView.start();
                }
            } else {
                // For any non-url type, resuming means unmuting every remote video and audio
                // stream of the joined channel. Nothing happens if no engine exists.
                if (mRtcEngine != null) {
                    mRtcEngine.muteAllRemoteVideoStreams(false);
                    mRtcEngine.muteAllRemoteAudioStreams(false);
                }
            }
        }

    }

    public void jsmethod_pause(UZModuleContext moduleContext) {
        Log.d(TAG, "jsmethod_pause video_type " + video_type + " mIsActivityPaused " + mIsActivityPaused);
        // Setting the flag makes a reconnect that fires during the pause wait for jsmethod_start.
        mIsActivityPaused = true;
        if (video_type != null) {
            if (video_type.equals("url")) {
                urlPlayerView.pause();
            } else {
                if (mRtcEngine != null) {
                    // Remote streams are muted rather than the channel left, so jsmethod_start can
                    // unmute them without rejoining.
                    mRtcEngine.muteAllRemoteVideoStreams(true);
                    mRtcEngine.muteAllRemoteAudioStreams(true);
                }
            }
        }
    }

    public void jsmethod_LiveClose(UZModuleContext moduleContext) {
        mIsActivityPaused = true;
        if (video_type != null) {
            if (video_type.equals("url")) {
                // Only playback stops here. The pager and overlay stay in the window, unlike
                // jsmethod_closeView.
                urlPlayerView.stopPlayback();
            } else {
                if (mRtcEngine != null) {
                    // RtcEngine.destroy is static and releases the created engine. The field is
                    // nulled so the later null checks skip it.
                    RtcEngine.destroy();
                    mRtcEngine = null;
                }
            }
        }
    }

    public void jsmethod_closeView(UZModuleContext moduleContext) {
        closeVideoBack();
    }

    public static void postJs(JSONObject obj) {
        // Every outgoing event funnels through here to the context saved by jsmethod_OpenVideo.
        IvpJsCallback.success(obj, false);
    }

    public void receivePostModule(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A receiveNewList post answers a loadMoreVideoList request. Any other type is a
            // per-video event handled by receiveJsParam.
            if (json.getString("type").equals("receiveNewList")) {
                JSONArray newArr = json.getJSONArray("data");
                int newArrLength = newArr.length();
                int videoListLength = video_lst.length();
                for(int i = 0; i < newArrLength; i++) {
                    JSONObject o = newArr.getJSONObject(i);
                    // Items are appended after the current end. For example, a 20-item list with 3
                    // new items fills indexes 20, 21 and 22.
                    video_lst.put(videoListLength, o);
                    videoListLength ++;
                }
                // Cleared only after the items are in, so the next swipe near the end may request
                // another batch.
                onLoadMoreVideo = false;
            } else {
                receiveJsParam(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The codes that the log marks as a network IO error and a hardware decode failure schedule a
     * reconnect. The other codes are only logged, and playback stays stopped.
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            boolean isNeedReconnect = false;
            Log.e(TAG, "playDemo2 received Error " + errorCode);
            switch (errorCode) {
                case -5:
                    Log.w(TAG, "Connection refused !");
                    break;
                case -3:
                    Log.w(TAG, "Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -2:
                    Log.w(TAG, "Open failed !");
                    break;
                case -4:
                    Log.w(TAG, "Seed failed !");
                    break;
                case -2003:
                    Log.w(TAG, "HW decode failure !");
                    isNeedReconnect = true;
                    break;
                default:
                    Log.w(TAG, "WTF, why urlplayer met unknown error ! " + errorCode);
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            }
            return true;
        }
    };

    private void restartVideoPlayback() {
        Log.e(TAG, "urlplayer restart");
        // Clearing the flag first keeps jsmethod_start from restarting a second time.
        mReconnectionPending = false;
        // The path is set again before start so the player reopens the stream rather than resuming
        // a broken one.
        urlPlayerView.setVideoPath(mVideoPath);
        urlPlayerView.start();
    }

    /**
     * Reads data, user_id, total_num and setCurrentItem. Any missing key throws before
     * setVideoContainer and returns false, which makes the caller remove the container.
     */
    private boolean fetchData(JSONObject rowObj) {
        try {
            video_lst = rowObj.getJSONArray("data");
            // A new list has no load request of its own pending yet.
            onLoadMoreVideo = false;
            user_id = rowObj.getString("user_id");
            // The page count is capped at 100. For example, total_num 250 gives 100 and total_num
            // 40 gives 40.
            totalPageNum = rowObj.getInt("total_num") <= 100 ? rowObj.getInt("total_num") : 100;
            int initItem = rowObj.getInt("setCurrentItem");
            Log.i(TAG, "fetchData "+String.valueOf(initItem));
            Log.i(TAG, "fetchData "+video_lst.toString());
            setVideoContainer(initItem);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private JSONObject queryCurrentVideo(int item) throws JSONException {
        // Throws JSONException for an index outside the list, which callers catch and log.
        return video_lst.getJSONObject(item);
    }

    /**
     * Builds the shared room overlay and the pager. Listeners are attached before the adapter and
     * the initial item are set, so the first layout pass already runs the transformer that loads
     * the starting page.
     */
    private void setVideoContainer(int initItem) {
        mRoomContainer = (RelativeLayout) LayoutInflater.from(context())
                .inflate(R.layout.view_room_container, null);
        // The Agora renderer and the URL player both live inside the same overlay. Each page shows
        // one and hides the other.
        agora_view_container = mRoomContainer.findViewById(R.id.remote_video_view_container);
        mPagerAdapter = new PagerAdapter();
        // Needs mRoomContainer to have been inflated just above, because the player view is looked
        // up inside it.
        initUrlPlayerView();
        mViewPager = viewPagerContainer.findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("test", String.valueOf(position));
                Log.e(TAG, "mCurrentId == " + position + ", positionOffset == "
                        + positionOffset + ", positionOffsetPixels == " + positionOffsetPixels);
                // Only a change of reported position updates mCurrentItem and the current video
                // fields. Loading the video is left to the transformer once the page settles.
                if (position != mCurrentItem) {
                    mCurrentItem = position;
                    setCurrentVideoInfo(position);
                }
            }
        });

        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Each page is the view built by instantiateItem, and its id equals its adapter
                // position, which the checks below compare with mCurrentItem.
                ViewGroup viewGroup = (ViewGroup) page;
                Log.e(TAG, "page.id == " + page.getId() + ", position == " + position);
                // remove last RTC view
                if (position < 0 && viewGroup.getId() != mCurrentItem) {
                    View roomContainer = viewGroup.findViewById(R.id.room_container);
                    if (roomContainer != null && roomContainer.getParent() != null
                            && roomContainer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) roomContainer.getParent()).removeView(roomContainer);
                    }
                }
                // add current video view to container
                if (viewGroup.getId() == mCurrentItem && position == 0 && mCurrentItem != mRoomId) {
                    // The overlay must be detached from its old page first, because Android
                    // rejects adding a view that still has a parent.
                    if (mRoomContainer.getParent() != null
                            && mRoomContainer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mRoomContainer.getParent()).removeView(mRoomContainer);
                    }
                    loadVideoAndChatRoom(viewGroup, mCurrentItem);
                }
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        // Moving to the starting item makes the transformer load that item's video and details.
        mViewPager.setCurrentItem(initItem);
    }

    private void initUrlPlayerView() {
        urlPlayerView = mRoomContainer.findViewById(R.id.texture_view);
        // The aspect ratio comes from the field default, which paves the player over the parent.
        urlPlayerView.setDisplayAspectRatio(mDisplayAspectRatio);
        initAVOptions();
        urlPlayerView.setAVOptions(options);
        mMediaController = new MediaController(context(), true, true);
    }

    /**
     * A missing key leaves the room id or token null and the uid at 1. The join is posted to the
     * main handler, so it runs after the current call returns and after the engine exists.
     */
    private void loadAgora(JSONObject video_obj) {
        String room_id = null;
        String agora_token = null;
        int uniqueId = 1;
        try {
            room_id = video_obj.getString("_id");
            agora_token = video_obj.getString("agora_token");
            uniqueId = video_obj.getInt("uniqueId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new engine is created for each Agora page that loads.
        initializeAgoraEngine();
        String finalChannelName = room_id;
        String finalAgora_token = agora_token;
        int finalUniqueId = uniqueId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                joinChannel(finalChannelName, finalAgora_token, finalUniqueId);
            }
        });
    }

    private void initializeAgoraEngine() {
        try {
            // The event handler is registered at creation, so remote-video events reach
            // mRtcEventHandler.
            mRtcEngine = RtcEngine.create(context(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            mRtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            mRtcEngine.enableVideo();
        } catch (Exception e) {
            Log.e(AGORA_LOG_TAG, Log.getStackTraceString(e));
            // An init failure is rethrown unchecked, so it propagates out of loadAgora and
            // loadVideoAndChatRoom instead of leaving a null engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            // Engine callbacks may arrive off the UI thread, so the renderer setup is moved onto
            // it. The remaining callbacks only log.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(AGORA_LOG_TAG, "onFirstRemoteVideoDecoded uid " + uid + " w " + width + " h " + height + " elapsed " + elapsed);
                    setupRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            Log.i(AGORA_LOG_TAG, "onUserOffline uid " + uid + " reason " + reason);
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            Log.i(AGORA_LOG_TAG, "onUserMuteVideo uid " + uid + " muted " + muted);
        }

        @Override
        public void onRejoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Log.i(AGORA_LOG_TAG, "onRejoinChannelSuccess channel " + channel + " uid " + uid + " elapse " + elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.i(AGORA_LOG_TAG, "onUserJoiner uid " + uid + " elapsed " + elapsed);
        }
    };

    private void setupRemoteVideo(int uid) {
        // Only the first remote user to decode gets a renderer. loadVideoAndChatRoom empties the
        // container for each new Agora page so the next room can attach one.
        if (agora_view_container.getChildCount() < 1) {
            SurfaceView surfaceView = RtcEngine.CreateRendererView(context());
            agora_view_container.addView(surfaceView);
            mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            // The uid is tagged on the surface so the view can be matched to its user.
            surfaceView.setTag(uid);
        }
    }

    private void joinChannel(String channel_name, String agora_token, int uniqueId) {
        // Joins with the page's token as credential, the room id as channel name and the page's
        // uniqueId as local uid.
        mRtcEngine.joinChannel(agora_token, channel_name, "Extra Optional Data", uniqueId);
    }

    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    private void initAVOptions() {
        options = new AVOptions();
        // Preparation gives up after 10 * 1000 = 10000 ms. Live-streaming mode is off, so streams
        // are handled as on-demand.
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 0);

        options.setInteger(AVOptions.KEY_MEDIACODEC, AVOptions.MEDIA_CODEC_AUTO);

        // The app cache directory serves as the player's cache location.
        options.setString(AVOptions.KEY_CACHE_DIR, context().getCacheDir().getPath());
    }

    private void setCurrentVideoInfo(int currentItem) {
        try {
            video_obj = queryCurrentVideo(currentItem);
            // On a JSON error the previous video_obj or video_type remains, so the callers act on
            // stale values.
            video_type = video_obj.getString("video_type");
            Log.i(TAG, "Current video_type " + video_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadVideoAndChatRoom(ViewGroup viewGroup, int currentItem) {
        // Recorded first so that later transformer passes over the same page do not load it again.
        mRoomId = currentItem;
        setCurrentVideoInfo(currentItem);
        // The previous page's channel is left, whatever this page plays.
        if (mRtcEngine != null) {
            // The previous page's channel is left before the new page chooses its player.
            leaveChannel();
        }
        if (video_type.equals("agora")) {
            // An Agora page stops any URL playback and hides the texture view so the remote
            // renderer is the only visible video.
            urlPlayerView.stopPlayback();
            urlPlayerView.setVisibility(View.GONE);
            // The previous room's renderer goes, so that this room's first remote user gets one.
            agora_view_container.removeAllViews();
            agora_view_container.setVisibility(View.VISIBLE);
            loadAgora(video_obj);
        } else if (video_type.equals("url")) {
            agora_view_container.setVisibility(View.GONE);
            urlPlayerView.setVisibility(View.VISIBLE);
            loadUrlPlayer(video_obj);
        }
        // The non-video layout only shows the video. The video layout also fills in the details,
        // asks JS for the full record and may request more items before the overlay is attached.
        if (containerType != null && !containerType.equals("video")) {
            viewGroup.addView(mRoomContainer);
        } else {
            gobalViewGroup = viewGroup;
            receiveVideoObj(video_obj);
            // The current list length is passed, so the remaining count reflects any items already
            // appended.
            loadMoreVideoList(currentItem, video_lst.length());
            viewGroup.addView(mRoomContainer);
        }
    }

    private void loadMoreVideoList(int currentItem, int videoLength) {
        Log.i("loadMoreVideoList", String.valueOf(videoLength) + "__"+String.valueOf(currentItem) + "__" + String.valueOf(videoLength-currentItem <= 5));
        // More items are requested when five or fewer remain after the current one, e.g. length 20
        // at item 15 gives 5 and triggers a request, while item 14 does not. No request is made
        // while an earlier one is unanswered.
        if (!onLoadMoreVideo && videoLength - currentItem <= 5) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("videoLength", videoLength);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends {"type":"loadMoreVideoList","data":{"videoLength":n}}. JS is expected to
            // answer through jsmethod_PostModule with receiveNewList.
            postJsJSonPublic("loadMoreVideoList", obj);
            onLoadMoreVideo = true;
        }
    }

    private void loadUrlPlayer(JSONObject video_obj) {
        // Both listeners are set again on each load, which keeps them bound to the single shared
        // player.
        urlPlayerView.setOnCompletionListener(mOnCompletionListener);
        urlPlayerView.setOnErrorListener(mOnErrorListener);
        try {
            // If video.sourceUrl is missing, mVideoPath keeps the previous page's path.
            mVideoPath = video_obj.getJSONObject("video").getString("sourceUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starting is posted to the main handler. sendReconnectMessage clears this same queue,
        // which would drop a start still waiting there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                urlPlayerView.setVideoPath(mVideoPath);
                urlPlayerView.start();
            }
        });
    }

    private void showToastTips(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous toast is cancelled first, so only the newest tip stays on screen.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context(), tips, Toast
                        .LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        // Clearing first keeps a single pending reconnect, however many errors arrive in quick
        // succession.
        mHandler.removeCallbacksAndMessages(null);
        Message msg = mHandler.obtainMessage(MESSAGE_ID_RECONNECTING);
        // The reconnect runs 30 ms later on the main thread through the handler above.
        mHandler.sendMessageDelayed(msg, 30);
    }

    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only URL playback reacts. It restarts the same video and reloads the danmaku
                    // history, so a URL video loops.
                    if (video_type.equals("url")) {
                        Log.i("OnCompletionListener", "urlPlayerView");
                        urlPlayerView.start();
                        initDanmuKuData();
                    }
                }
            });
            Log.i(TAG, "Play Completed !");
        }
    };

    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private DanmakuContext mContext;
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            // Only items whose text is already Spanned are rebuilt. A background thread builds an
            // image-and-text spannable from mDrawable, sets it on the item and asks the view to
            // redraw that item. Nothing happens while mDrawable is null.
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
                new Thread() {
                    @Override
                    public void run() {
                        Drawable drawable = mDrawable;
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 100, 100);
                            SpannableStringBuilder spannable = createSpannable(drawable);
                            danmaku.text = spannable;
                            if (mDanmakuView != null) {
                                mDanmakuView.invalidateDanmaku(danmaku, false);
                            }
                        }
                    }
                }.start();
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * Pages are empty item views. The one shared room overlay is moved into whichever page is
     * current, so the adapter itself carries no video state.
     */
    class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            // Reads the capped page count, so positions past 100 never exist even if the list
            // grows longer.
            return totalPageNum;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_room_item, null);
            // The id equals the position so the transformer and destroyItem can find pages by
            // position.
            view.setId(position);
            container.addView(view);

            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the page up by the id given in instantiateItem and removes it from the pager.
            container.removeView(container.findViewById(position));
        }
    }

    /**
     * Position last reported by onPageScrolled. It is compared with mRoomId to decide whether a
     * settled page still needs loading.
     */
    private int mCurrentItem;

    private ImageView anchor_img;
    private TextView anchor_name;
    private TextView followView;
    private TextView priceView;
    private ImageView productUrlView;
    private ImageView likeIconView;
    private PeriscopeLayout likeAnimationView;
    private EditText danmuEditTextView;
    private TextView pariseNumView;
    private ImageView btn_show_hide;
    private TextView navLiveViewLeft;
    private TextView navLiveViewRight;
    private ImageView gotoVideoList;
    private ImageView fullVideoView;
    private ImageView shareImgView;
    private TextView followAnchorView;

    private String anchorImgStr;
    private String celName;
    private String celFollowNum;
    private String price;
    private String productUrl;
    private String praiseNum;
    private String topicId;
    private String productId;
    private String videoObjId;
    private String celId;
    private String followStr;
    private String followedStr;

    /**
     * Follow state of the current video, read from video_obj and flipped locally by the follow
     * button.
     */
    private Boolean videoObjFollowed;

    private JSONObject videoObjCelebrity;
    private JSONObject celImageObj;
    private JSONObject productObj;
    private JSONObject pruductImagesObj;
    Transformation transfAnchorImg;
    Transformation transfProductImg;

    /**
     * Events for other videos are ignored by comparing paramVideoId with the current video id.
     * Unknown types are ignored as well.
     */
    public void receiveJsParam(JSONObject obj) {
        Log.i("receiveJsParam", obj.toString());
        try {
            String paramVideoId = obj.getString("paramVideoId");
            if (paramVideoId.equals(videoObjId)) {
                String type = obj.getString("type");
                switch(type) {
                    case "sendshort_bullet":
                        String msg = obj.getString("msg");
                        long currentTime = obj.getLong("currentTime");
                        String socketUid = obj.getString("user_id");
                        // The colour of a live comment depends on whether the socket sender is the
                        // local user given at open time.
                        if (user_id.equals(socketUid)) {
                            addDanmaku(false, "selfOnTime", msg, currentTime);
                        } else {
                            addDanmaku(false, "othersOnTime", msg, currentTime);
                        }
                        break;
                    case "shortvideo_praise":
                        // Each praise event plays one heart animation and shows the count sent by
                        // JS, not a local tally.
                        likeAnimationView.addHeart();
                        praiseNum = obj.getString("num");
                        pariseNumView.setText(praiseNum);
                        break;
                    case "shortvideo_attention":
                        // The local variable shadows the field of the same name, so only the label
                        // changes and the field keeps its old value.
                        String celFollowNum = obj.getString("num");
                        followView.setText(celFollowNum +" " + followStr);
                        break;
                    case "fetchVideoDetail":
                        // The full record replaces the list entry and repopulates every view
                        // through reviseView.
                        video_obj = obj.getJSONObject("data");
                        reviseView(priceView);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setImgTransf() {
        // The anchor avatar is drawn as an oval with a 2 dp white border, and product images get 5
        // dp rounded corners.
        transfAnchorImg = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .oval(true)
                .build();
        transfProductImg = new RoundedTransformationBuilder().cornerRadiusDp(5)
                .oval(false)
                .build();
    }

    /**
     * Wraps data as {"type":type,"data":data}, posts it to JS and returns the wrapper.
     */
    public JSONObject postJsJSonPublic(String type, JSONObject data) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJs(obj);

        return obj;
    }

    private void setEditTextListener(EditText danmuET) {
        danmuET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only editor actions that carry a key-down event send a comment. IME action
                // buttons that report a null event do not.
                if (keyEvent != null && KeyEvent.ACTION_DOWN == keyEvent.getAction()) {
                    String inputText = danmuEditTextView.getText().toString();
                    JSONObject data = new JSONObject();
                    try {
                        // The comment is timed 1500 ms past the current danmaku time. For example,
                        // at 10000 ms it is sent with 11500.
                        data.put("currentTime", mDanmakuView.getCurrentTime() + 1500);
                        data.put("msg", inputText);
                        data.put("room_id", videoObjId);
                        data.put("topic_id", topicId);
                        postJsJSonPublic("sendDanmu", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    danmuEditTextView.setText("");
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
    }

    private BaseDanmakuParser createParser(InputStream stream) {
        BaseDanmakuParser parser;
        // With no stream, the parser yields an empty collection, so the view starts with no items.
        if (stream == null) {
            parser = new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

            try {
                // A load failure is only logged. The Bili parser is still built from whatever data
                // source the loader holds.
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;
    }

    private void setClickListener() {
        // Each button below posts an event with the ids of the current video to JS, which performs
        // the action.
        shareImgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    data.put("topicId", topicId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postJsJSonPublic("shareToWx", data);
            }
        });

        fullVideoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    data.put("topicId", topicId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postJsJSonPublic("gotoFullVideo", data);
            }
        });

        productUrlView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    data.put("productId", productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postJsJSonPublic("clickProduct", data);
            }
        });

        gotoVideoList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    data.put("currentItem", mCurrentItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postJsJSonPublic("gotoVideoList", data);
            }
        });

        followAnchorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                JSONObject data = new JSONObject();
                try {
                    // The followed flag is flipped in video_obj and on the label before JS is
                    // told, so the next click toggles back. The type is "remove" when the video
                    // was already followed and "add" otherwise.
                    videoObjFollowed = video_obj.getBoolean("followed");
                    if (videoObjFollowed) {
                        video_obj.put("followed", false);
                        followAnchorView.setText(followStr);
                        data.put("type", "remove");
                    } else {
                        video_obj.put("followed", true);
                        followAnchorView.setText(followedStr);
                        data.put("type", "add");
                    }
                    data.put("celebrityId", celId);
                    data.put("room_id", videoObjId);
                    postJsJSonPublic("followAnchor", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        navLiveViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The left navigation label closes the whole feed.
                closeVideoBack();
            }
        });

        likeIconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AnimationDrawable likeAnimationDrawable = (AnimationDrawable)likeIconView.getDrawable();
                // The animation is stopped and reset to its first frame so every tap replays it
                // from the start.
                likeAnimationDrawable.stop();
                likeAnimationDrawable.selectDrawable(0);
                likeAnimationDrawable.start();

                JSONObject data = new JSONObject();
                try {
                    data.put("room_id", videoObjId);
                    // Each tap sends one praise. The shown count changes only when JS answers with
                    // shortvideo_praise.
                    data.put("num", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postJsJSonPublic("praise", data);
            }
        });
        btn_show_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the view's visibility and swaps the button icon to match the
                // new state.
                boolean isDanmuShown = mDanmakuView.isShown();
                if (isDanmuShown) {
                    btn_show_hide.setImageResource(R.mipmap.shutdown);
                    clickDanmuHide();
                } else {
                    btn_show_hide.setImageResource(R.mipmap.normal);
                    clickDanmuShow();
                }
            }
        });

        // Scrolling comments use at most 5 lines, and both scrolling and fixed-top comments avoid
        // overlapping.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        //danmaku
        mContext = DanmakuContext.create();
        // The style is stroked with width 3. Identical comments are not merged, and scroll speed
        // and text scale are 1.2 times the defaults, with a 40 px margin between comments.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter)  // can be null
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);
        if (mDanmakuView != null) {
            // The initial parser is seeded from the bundled raw comments resource.
            mParser = createParser(context().getResources().openRawResource(R.raw.comments));
            mDanmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {}

                @Override
                public void drawingFinished() {}

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                    Log.d("DFM", "danmakuShown(): text=" + danmaku.text);
                }

                // Preparation finishes asynchronously. Only here does the view start and the
                // prepared flag open initDanmuKuData.
                @Override
                public void prepared() {
                    Log.i("DFM", "prepared");
                    mDanmakuView.start();
                    isdanmakuPrepared = true;
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    return false;
                }
            });
            // Preparation starts only after the callback is set, so the prepared event is not
            // missed.
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }

    }

    /**
     * Releases the danmaku view, stops the player and destroys the engine, then removes the pager
     * from the window.
     */
    private void closeVideoBack() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        if (urlPlayerView != null) {
            urlPlayerView.stopPlayback();
        }
        if (mRtcEngine != null) {
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        // Resetting to -1 makes the next open load its starting page even if its position matches
        // the last one.
        mRoomId = -1;
        removeViewFromCurWindow(viewPagerContainer);
    }

    /**
     * Fills in the parts available in the list entry, then asks JS for the full record. The reply
     * arrives as fetchVideoDetail and goes through reviseView.
     */
    public void receiveVideoObj(JSONObject obj) {
        video_obj = obj;
        reviseThePartView();
        try {
            videoObjId = video_obj.getString("_id");
            JSONObject data = new JSONObject();
            data.put("_id", videoObjId);
            postJsJSonPublic("fetchVideoDetail", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reviseThePartView() {
        // Comments from the previous video are cleared before the new details appear.
        if (mDanmakuView != null) {
            mDanmakuView.removeAllDanmakus(true);
        }
        // Reading stops at the first missing key, leaving later fields with the previous video's
        // values.
        try {
            videoObjCelebrity = video_obj.getJSONObject("celebrity");
            celImageObj = videoObjCelebrity.getJSONObject("image");
            anchorImgStr = celImageObj.getString("sourceUrl");

            productObj = video_obj.getJSONObject("product");
            price = productObj.getString("price");
            pruductImagesObj = productObj.getJSONObject("coverImages");
            productUrl = pruductImagesObj.getString("sourceUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Activity currentFra = activity();
        // Picasso loads each image scaled to fit its view with the matching shape transformation.
        // Each view is skipped if it was never looked up.
        if (anchor_img != null) Picasso.with(currentFra).load(anchorImgStr).fit().transform(transfAnchorImg).into(anchor_img);
        if (productUrlView != null) Picasso.with(currentFra).load(productUrl).fit().transform(transfProductImg).into(productUrlView);
        if (priceView != null) priceView.setText("¥" + " " + price);
    }

    /**
     * Reads every detail field. A missing key aborts before any view changes and shows the
     * exception text in a toast.
     */
    private void reviseView(TextView priceView) {
        try {
            videoObjId = video_obj.getString("_id");
            praiseNum = video_obj.getString("PraiseNum");
            videoObjCelebrity = video_obj.getJSONObject("celebrity");
            celFollowNum = videoObjCelebrity.getString("followNum");
            celName = videoObjCelebrity.getString("name");
            celImageObj = videoObjCelebrity.getJSONObject("image");
            celId = videoObjCelebrity.getString("uid");

            productObj = video_obj.getJSONObject("product");
            productId = video_obj.getString("product_id");
            price = productObj.getString("price");
            pruductImagesObj = productObj.getJSONObject("coverImages");
            productUrl = pruductImagesObj.getString("sourceUrl");
            topicId = video_obj.getString("topic_id");
            videoObjFollowed = video_obj.getBoolean("followed");
            anchorImgStr = celImageObj.getString("sourceUrl");

            Activity currentFra = activity();
            // The label reflects the stored follow state, so reopening a followed video shows the
            // followed text.
            if (videoObjFollowed) followAnchorView.setText(followedStr);else followAnchorView.setText(followStr);
            if (anchor_name != null) anchor_name.setText(celName);
            if (followView != null) followView.setText(celFollowNum + " " + followStr);
            if (anchor_img != null) Picasso.with(currentFra).load(anchorImgStr).fit().transform(transfAnchorImg).into(anchor_img);
            if (productUrlView != null) Picasso.with(currentFra).load(productUrl).fit().transform(transfProductImg).into(productUrlView);
            if (priceView != null) priceView.setText("¥" + " " + price);
            if (pariseNumView != null) pariseNumView.setText(praiseNum);
            // Comment history is reloaded for the newly detailed video.
            initDanmuKuData();
        } catch (JSONException e) {
            Toast.makeText(context(), String.valueOf(e), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void clickDanmuHide() {
        // Both toggles assume the danmaku view was looked up in the video layout.
        mDanmakuView.hide();
    }

    public void clickDanmuShow() {
        mDanmakuView.show();
    }

    /**
     * Does nothing until the view is prepared. Then it clears the view, resumes drawing and adds
     * every stored message as a history comment.
     */
    public void initDanmuKuData() {
        if (isdanmakuPrepared) {
            if (mDanmakuView != null) {
                mDanmakuView.removeAllDanmakus(true);
                mDanmakuView.resume();
            }
            try {
                if (video_obj != null) {
                    JSONObject danmuObj = video_obj.getJSONObject("message");
                    // An isNull value of true marks a video with no stored messages, so the
                    // messages array is not read.
                    Boolean isNull = danmuObj.getBoolean("isNull");
                    if (!isNull) {
                        JSONArray dammuList = danmuObj.getJSONArray("messages");
                        for (int i = 0; i < dammuList.length(); i++) {
                            JSONObject danmuDetail = dammuList.getJSONObject(i);
                            addHistoryDanmu(danmuDetail);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void addHistoryDanmu(JSONObject danmuDetail) throws JSONException {
        // Skipped when the view has been released, for example after closing.
        if (danmuDetail != null && mDanmakuView != null) {
            String msg = danmuDetail.getString("msg");
            long time = danmuDetail.getLong("currentTime");
            addDanmaku(false, "history", msg, time);
        }
    }

    /**
     * Every comment scrolls from right to left, and all shown callers pass false for live.
     */
    private void addDanmaku(boolean islive, String source, String text, long time) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        danmaku.setTime(time);
        // The text size scales with display density. For example, density 3.0 gives 25 * 2.4 = 60,
        // and density 2.0 gives 25 * 1.4 = 35.
        danmaku.textSize = 25f * (mParser.getDisplayer().getDensity() - 0.6f);
        // History and other users' comments are white, and the local user's live comments get a
        // distinct colour.
        if (source.equals("history")) {
            danmaku.textColor = Color.WHITE;
        }
        if (source.equals("selfOnTime")) {
            danmaku.textColor = 0xFFEA47A6;
        }
        if (source.equals("othersOnTime")) {
            danmaku.textColor = Color.WHITE;
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        // The image span covers the leading placeholder text so the drawable is drawn in its
        // place.
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        // The background span runs from the start to the end of the builder, including the
        // appended text.
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }
}
