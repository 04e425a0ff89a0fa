// Stand-in for the danmaku renderer (master.flame.danmaku), which is not served in a version with this API:
// makes the loader for a data format.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    // The loader for the tag, or null for a format that it has none for.
    public static ILoader create(String tag) {
        // Only "bili" gets a loader, and a new one on each call; the library also has one for
        // "acfun" and hands out one shared loader per format.
        return TAG_BILI.equalsIgnoreCase(tag) ? new StreamLoader() : null;
    }

    // Reads the whole stream. Its data source hands out the bytes read as a new stream each time.
    private static class StreamLoader implements ILoader {

        private IDataSource<InputStream> mDataSource;

        @Override
        public void load(InputStream stream) throws IllegalDataException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = stream) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new IllegalDataException(e);
            }
            final byte[] data = out.toByteArray();
            mDataSource = new IDataSource<InputStream>() {
                @Override
                public InputStream data() {
                    return new ByteArrayInputStream(data);
                }
            };
        }

        @Override
        public IDataSource<?> getDataSource() {
            return mDataSource;
        }
    }
}
