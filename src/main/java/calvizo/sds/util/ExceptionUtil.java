/*
 * Turns a caught Throwable into a flat map of report fields and posts it to a collection server in
 * the background. send gathers package, version, device, OS, time and stack-trace fields, adds the
 * target address under an internal key, and appends the map to a shared queue. The first send with
 * no task pending starts a NotificationTask. That task waits one minute, drains everything queued
 * so far in one batch and hands each map to ReportUtil.send. All failures are swallowed, so send
 * never throws to its caller.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import calvizo.core.util.IOUtil;
import calvizo.sds.R2SDSConstants;

/**
 * アプリケーション例外の収集サーバへの送信を行う
 *
 */
public class ExceptionUtil {

    /**
     * Map key under which each queued report carries its own target address; it is removed again
     * before posting, so it never reaches the server as a form field.
     */
    private static final String SDS_URL = "sdsUrl";

    /**
     * At most one task is pending at a time. It is assigned in send and cleared by the task
     * itself, both while holding the EXCEPTION_MAP_LIST lock.
     */
    static volatile NotificationTask notificationTask;

    /**
     * Queue shared by callers of send and the background task; every read or write is synchronized
     * on the list itself.
     */
    static final LinkedList<Map<String, String>> EXCEPTION_MAP_LIST = new LinkedList<Map<String, String>>();

    protected ExceptionUtil() {}

    /**
     * アプリケーション例外を送信する。非同期に動作する
     * @param context Context
     * @param throwable Throwible
     */
    public static void send(Context context, Throwable throwable) {
        if (context == null) {
            return;
        }
        // Room for the nine fields below when the package info is available; the address entry is
        // extra.
        Map<String, String> values = new HashMap<String, String>(9);
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm == null || packageName == null) {
                return;
            }
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            // When package info is missing the app-id field is never set, and ReportUtil.send then
            // drops the report as having a blank app id.
            if (packageInfo != null) {
                values.put(ReportUtil.SDS_APP_ID, packageInfo.packageName);
                values.put(ReportUtil.SDS_VERSION_NAME, packageInfo.versionName);
                values.put(ReportUtil.SDS_VERSION_CODE, String.valueOf(packageInfo.versionCode));
            }
            values.put(ReportUtil.SDS_DEVICE_NAME, Build.DEVICE);
            values.put(ReportUtil.SDS_MODEL_NAME, Build.MODEL);
            values.put(ReportUtil.SDS_OS_VERSION, Build.VERSION.SDK);
            values.put(ReportUtil.SDS_DATE, Long.toString(System.currentTimeMillis()));
            values.put(ReportUtil.SDS_EXCEPTION_TYPE, ReportUtil.SDS_EXCEPTION_TYPE_CAUGHT);

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = null;
            try {
                printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
            } catch (Exception ignore) {
                // Nothing
            } finally {
                IOUtil.closeQuietly(printWriter);
            }
            String exception = stringWriter.toString();
            // Takes the text between the first and second line breaks of the trace, which is the
            // top stack frame. For "java.lang.IllegalStateException: x\n\tat a.B.c(B.java:9)\n\tat
            // ..." this yields "\n\tat a.B.c(B.java:9)". A trace with fewer than two line breaks
            // falls back to the trimmed message, or the whole trace when there is no message.
            int start = exception.indexOf('\n');
            int end = exception.indexOf('\n', start + 1);
            if (start > 0 && end > 0) {
                values.put(ReportUtil.SDS_ERROR_LOCATION, exception.substring(start, end));
            } else {
                values.put(ReportUtil.SDS_ERROR_LOCATION, throwable.getMessage() != null ? throwable.getMessage().trim() : exception.trim());
            }
            values.put(ReportUtil.SDS_STACKTRACE, exception);

            values.put(ReportUtil.SDS_ERROR_NAME, throwable.getClass().getCanonicalName());
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The server address comes from the app's manifest meta-data and falls back to a
            // built-in default when absent; the "/report/" path is appended below.
            String address = ai.metaData != null ? ai.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY) : null;
            if(address == null){
                address = "https://collector.example/sds-api";
            }
            values.put(SDS_URL, address + "/report/");
            // The map is queued while holding the same lock the task takes to drain. A report
            // added after a drain therefore finds notificationTask null and starts a fresh task
            // rather than being lost.
            synchronized (EXCEPTION_MAP_LIST) {
                if (notificationTask == null) {
                    notificationTask = new NotificationTask();
                    notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                EXCEPTION_MAP_LIST.add(values);
            }
        } catch (Exception ignore) {
            // Nothing
        }
    }

    private static void clearNotificationTask() {
        notificationTask = null;
    }

    static class NotificationTask extends AsyncTask<Void, Void, Void> {

        /**
         * 送信を開始するまでの待機時間
         */
        private static final long NOTIFICATION_WAIT_TIME = 60 * 1000;

        @Override
        protected Void doInBackground(Void... voids) {
            // The one-minute wait lets exceptions raised in a burst be sent together in a single
            // batch.
            sleep(NOTIFICATION_WAIT_TIME);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            synchronized (EXCEPTION_MAP_LIST) {
                list.addAll(EXCEPTION_MAP_LIST);
                EXCEPTION_MAP_LIST.clear();
                // Clearing the task reference inside the lock, together with the drain, ensures
                // the next send starts a new task for anything queued from now on.
                ExceptionUtil.clearNotificationTask();
            }
            for (Map<String, String> map : list) {
                // Removing the address leaves only report fields in the map that gets posted.
                String url = map.remove(SDS_URL);
                ReportUtil.send(url, map);
                // Reports are spaced half a second apart rather than sent back to back.
                sleep(500);
            }
            return null;
        }

        private void sleep(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException ignore) {
                // Nothing
            }
        }

    }
}
