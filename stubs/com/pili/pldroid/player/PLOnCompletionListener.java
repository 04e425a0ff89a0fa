// Stand-in for the video player (com.pili.pldroid.player), whose native decoders can't be had here:
// told when the source has played to its end.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {

    void onCompletion();
}
