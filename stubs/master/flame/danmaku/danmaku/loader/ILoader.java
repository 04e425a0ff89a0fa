// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// reads danmaku data into a data source for a parser.
package master.flame.danmaku.danmaku.loader;

import master.flame.danmaku.danmaku.parser.IDataSource;

import java.io.InputStream;

public interface ILoader {

    void load(InputStream stream) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
