// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// danmaku in the order they were added.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {

    /**
     * Kept in adding order, duplicates included, while the library's set sorts danmaku by time.
     */
    private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

    public void addItem(BaseDanmaku item) {
        mItems.add(item);
    }

    public void addAll(Danmakus other) {
        mItems.addAll(other.mItems);
    }

    public void clear() {
        mItems.clear();
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public BaseDanmaku last() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }
}
