// Stand-in for the video player (com.pili.pldroid.player), whose native decoders can't be had here:
// the options of a player view.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_CACHE_DIR = "cache-dir";
    public static final int MEDIA_CODEC_AUTO = 2;

    private final Map<String, Object> mOptions = new HashMap<String, Object>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }

    public void setString(String key, String value) {
        mOptions.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Object value = mOptions.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
