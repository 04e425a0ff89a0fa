// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// the data that a loader read, for a parser.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

    T data();
}
