/*
 * Blank check built on String.trim, which strips only characters up to U+0020.
 */
package calvizo.core.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * nullまたは空白のみの場合はtrue
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
