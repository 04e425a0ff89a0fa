// Stand-in for the RTC SDK (io.agora.rtc), whose native code and service can't be had here: an engine.
// Its service is an in-process table of channels, worked on one thread of its own, from which the
// handlers are called. Engines in the same channel learn of each other; one with video enabled is
// decoded by the others, unless they mute remote video. App id and token are not checked, and no media
// flows.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {

    private static final int USER_OFFLINE_QUIT = 0;
    /**
     * Every decoded video is reported at this fixed 640x360, whereas the SDK reports the size of
     * the stream that the remote user actually sends.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private static final ExecutorService sService = Executors.newSingleThreadExecutor();
    private static final Map<String, List<RtcEngine>> sChannels = new HashMap<String, List<RtcEngine>>();
    // The engine made last and not yet destroyed.
    private static RtcEngine sEngine;

    private final IRtcEngineEventHandler mHandler;
    private final Set<Integer> mDecodedUids = new HashSet<Integer>();
    private boolean mVideoEnabled = false;
    private boolean mRemoteVideoMuted = false;
    private String mChannel;
    private int mUid;
    private long mJoinTime;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        sEngine = new RtcEngine(handler);
        return sEngine;
    }

    public static synchronized void destroy() {
        if (sEngine != null) {
            sEngine.leaveChannel();
            sEngine = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    // Every member may publish and receive, whatever the profile.
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        sService.execute(new Runnable() {
            @Override
            public void run() {
                mVideoEnabled = true;
            }
        });
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, final int uid) {
        sService.execute(new Runnable() {
            @Override
            public void run() {
                if (mChannel != null) {
                    return;
                }
                List<RtcEngine> members = sChannels.get(channelName);
                if (members == null) {
                    members = new ArrayList<RtcEngine>();
                    sChannels.put(channelName, members);
                }
                mChannel = channelName;
                // The uid is kept as given, so 0 stays 0 and engines that join with 0 share it,
                // unlike the SDK, which assigns a uid itself when 0 is passed.
                mUid = uid;
                mJoinTime = System.currentTimeMillis();
                for (RtcEngine member : members) {
                    mHandler.onUserJoined(member.mUid, elapsed());
                    member.mHandler.onUserJoined(mUid, member.elapsed());
                    decode(member);
                    member.decode(RtcEngine.this);
                }
                members.add(RtcEngine.this);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        sService.execute(new Runnable() {
            @Override
            public void run() {
                List<RtcEngine> members = sChannels.get(mChannel);
                if (members == null || !members.remove(RtcEngine.this)) {
                    return;
                }
                for (RtcEngine member : members) {
                    member.mDecodedUids.remove(mUid);
                    member.mHandler.onUserOffline(mUid, USER_OFFLINE_QUIT);
                }
                mDecodedUids.clear();
                mChannel = null;
            }
        });
        return 0;
    }

    // Muted, no remote video is decoded; unmuted, the video of every member that publishes it is.
    public int muteAllRemoteVideoStreams(final boolean muted) {
        sService.execute(new Runnable() {
            @Override
            public void run() {
                mRemoteVideoMuted = muted;
                List<RtcEngine> members = sChannels.get(mChannel);
                for (int i = 0; !muted && members != null && i < members.size(); i++) {
                    decode(members.get(i));
                }
            }
        });
        return 0;
    }

    // No audio flows, so there is nothing to mute.
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    // No video flows, so the canvas shows nothing.
    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    // Tells this engine of the first video of the member, once.
    private void decode(RtcEngine member) {
        if (member != this && member.mVideoEnabled && !mRemoteVideoMuted && mDecodedUids.add(member.mUid)) {
            mHandler.onFirstRemoteVideoDecoded(member.mUid, VIDEO_WIDTH, VIDEO_HEIGHT, elapsed());
        }
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - mJoinTime);
    }
}
