// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// the view that keeps danmaku and runs their clock. It draws none of them.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Danmakus mDanmakus = new Danmakus();
    private DrawHandler.Callback mCallback;
    private OnDanmakuClickListener mOnDanmakuClickListener;
    // The uptime at which the clock started, -1 while it is stopped.
    private long mStartTime = -1;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Parses on a worker thread, then adds what was parsed and reports prepared on the main thread.
    @Override
    public void prepare(final BaseDanmakuParser parser, final DanmakuContext config) {
        final float density = getResources().getDisplayMetrics().density;
        new Thread() {
            @Override
            public void run() {
                parser.setConfig(config).setDisplayer(new IDisplayer() {
                    @Override
                    public float getDensity() {
                        return density;
                    }
                });
                final Danmakus parsed = parser.getDanmakus();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback set, the parsed danmaku are dropped, which the library
                        // does not do, so set the callback before parsing ends.
                        if (mCallback != null) {
                            mDanmakus.addAll(parsed);
                            mCallback.prepared();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void start() {
        mStartTime = SystemClock.uptimeMillis();
    }

    @Override
    public void resume() {
        if (mStartTime < 0) {
            start();
        }
    }

    @Override
    public void release() {
        mStartTime = -1;
        mDanmakus.clear();
        mCallback = null;
        mOnDanmakuClickListener = null;
    }

    // The milliseconds played since the clock started.
    @Override
    public long getCurrentTime() {
        // Counts plain uptime from start and cannot seek, while the library's clock follows its
        // draw timer.
        return mStartTime < 0 ? 0 : SystemClock.uptimeMillis() - mStartTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        mDanmakus.addItem(item);
    }

    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        // The flag is ignored and everything is cleared, while the library can keep danmaku
        // already on screen.
        mDanmakus.clear();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        postInvalidate();
    }

    // The danmaku that it keeps.
    public IDanmakus getDanmakus() {
        return mDanmakus;
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        mOnDanmakuClickListener = listener;
    }
}
