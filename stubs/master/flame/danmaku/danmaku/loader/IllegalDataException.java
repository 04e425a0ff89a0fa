// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// thrown when a loader can't read its data.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
