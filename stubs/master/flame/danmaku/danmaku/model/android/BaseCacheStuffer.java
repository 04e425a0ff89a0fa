// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// what draws a danmaku into its cache. This stand-in draws nothing, so it never calls the proxy.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public abstract static class Proxy {

        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
