// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// the timer handed to DrawHandler.Callback.updateTimer, which this stand-in never calls.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
