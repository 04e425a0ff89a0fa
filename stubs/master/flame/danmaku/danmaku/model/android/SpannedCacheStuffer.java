// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// the cache stuffer for text with spans.
package master.flame.danmaku.danmaku.model.android;

/**
 * Draws nothing here, unlike the library's.
 */
public class SpannedCacheStuffer extends BaseCacheStuffer {
}
