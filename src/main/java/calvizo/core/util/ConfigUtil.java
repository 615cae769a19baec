/*
 * Holds a process-wide debug flag taken from the application's debuggable manifest flag.
 */
package calvizo.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * デバッグ設定を保持する
 */
public final class ConfigUtil {

    /**
     * Volatile so a value set on one thread is seen by others; false until setDebug runs.
     */
    private static volatile boolean sDebug;

    private ConfigUtil() {
    }

    /**
     * アプリケーションがデバッグ可能な場合にデバッグモードにする
     *
     * @param context Context
     */
    public static void setDebug(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        sDebug = ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
