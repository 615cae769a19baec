/*
 * Compares dot-separated version names numerically, part by part, so "1.10" is newer than "1.9".
 */
package calvizo.sds.util;

/**
 * バージョン名を比較する
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * ドット区切りのバージョン名を比較する
     *
     * @return versionがbaseより新しい場合は正、同じ場合は0、古い場合は負
     */
    public static int compareVersion(String base, String version) {
        // A null name behaves as an empty array, and missing parts count as 0, so "1.2" equals
        // "1.2.0" and null equals "0".
        String[] a = base == null ? new String[0] : base.split("\\.");
        String[] b = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                // Returns only -1, 0 or 1; for base "1.2" and version "1.10", index 1 gives x=2
                // and y=10, so the result is 1.
                return y > x ? 1 : -1;
            }
        }
        return 0;
    }

    /** 先頭の数字部分の値 */
    private static int number(String part) {
        // Stops at the first non-digit, so "3beta" is 3 and "rc1" or "" is 0.
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }
}
