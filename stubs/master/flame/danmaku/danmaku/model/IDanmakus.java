// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// a set of danmaku.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

    int size();

    BaseDanmaku last();
}
