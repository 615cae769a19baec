/*
 * Encodes bytes as standard Base64 text on a single line, because NO_WRAP suppresses the line
 * breaks.
 */
package calvizo.core.util;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
