// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// one danmaku. The type numbers are those of the Bilibili comment format.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;

    private final int mType;
    private long mTime;

    /**
     * Takes its type here; in the library it is abstract, subclasses fixing the type.
     */
    public BaseDanmaku(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    // The time in milliseconds at which it shows.
    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }
}
