// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// makes danmaku by type.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    // A danmaku of the given type, or null for a type that it does not make.
    public BaseDanmaku createDanmaku(int type) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_SCROLL_LR:
                return new BaseDanmaku(type);
            // Special danmaku also give null here, while the library makes them.
            default:
                return null;
        }
    }
}
