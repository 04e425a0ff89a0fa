// Stand-in for the RTC SDK (io.agora.rtc), whose native code and service can't be had here:
// what an engine is told of its channel, on the service's thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    /**
     * Never called here; the SDK calls it after reconnecting.
     */
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }
}
