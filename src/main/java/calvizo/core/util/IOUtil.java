/*
 * Closes a resource and discards any IOException, so cleanup in finally blocks cannot hide an
 * earlier error. Null is ignored, and unchecked exceptions still propagate.
 */
package calvizo.core.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

    private IOUtil() {
    }

    /**
     * 例外を出さずにクローズする
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
            // Nothing
        }
    }
}
