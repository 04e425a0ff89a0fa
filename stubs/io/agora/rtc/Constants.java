// Stand-in for the RTC SDK (io.agora.rtc), whose native code and service can't be had here:
// its constants.
package io.agora.rtc;

public class Constants {

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
}
