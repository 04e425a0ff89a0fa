// Stand-in for the video player (com.pili.pldroid.player), whose native decoders can't be had here:
// told of an error: -5 connection refused, -2 open failed, -3 network IO error.
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    boolean onError(int errorCode);
}
