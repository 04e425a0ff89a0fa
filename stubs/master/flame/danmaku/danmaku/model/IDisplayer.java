// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// what a parser knows of the screen that shows its danmaku.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
