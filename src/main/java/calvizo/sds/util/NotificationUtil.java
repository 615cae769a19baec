/*
 * Asks the collection server for version-upgrade entries and notices for the running app, then
 * hands the results to a listener on the main thread. check throttles calls with a shared
 * timestamp and interval, and starts a SendTask when allowed. On a background thread the task
 * reads the local version name and fetches JSON through getContentAsJSON. It parses that JSON into
 * AppVersionInfo and AppNotificationInfo lists in updateNotificationInfoSet, then posts the lists
 * to OnNotificationListener.onNotify. Nested types carry the parsed data.
 */
package calvizo.sds.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.util.UrlBuilderUtil;
import calvizo.sds.R2SDSConstants;
import calvizo.sds.notification.DefaultNotificationListener;

/**
 * アプリケーションの通知を行う
 */
public class NotificationUtil {

    private static final String JSON_TAG_VERSION = "version";

    private static final String JSON_TAG_APPLICATION = "application";

    private static final String JSON_TAG_DATA = "data";

    private static final String JSON_TAG_NOTIFICATION = "notification";

    private static final String JSON_TAG_APP_VERSION = "app_version";

    private static final String JSON_TAG_VERSION_FROM = "version_from";

    private static final String JSON_TAG_VERSION_TO = "version_to";

    private static final String JSON_TAG_TERM_FROM = "term_from";

    private static final String JSON_TAG_TERM_TO = "term_to";

    private static final String JSON_TAG_NUMBER = "number";

    private static final String JSON_TAG_NAME = "name";

    private static final String JSON_TAG_VALUE = "value";

    /**
     * Date pattern with milliseconds and a numeric zone offset such as +0900, used for term_from
     * and term_to.
     */
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Time of the last started check in epoch milliseconds; starting at 0 lets the first call
     * after process start always go through.
     */
    private static volatile long sCheckTimestamp = 0;

    /**
     * Minimum gap between checks, 300000 ms (five minutes) unless setCheckInterval changes it.
     */
    private static volatile long sCheckInterval = 1000 * 60 * 5;

    protected NotificationUtil() {
    }

    /**
     * アプリケーションの情報を収集サーバに送信する<br>
     * アプリケーションの更新情報やお知らせをDefaultNotificationListenerを使用して通知する<br>
     * 連続して監視サーバーにリクエストを送信しないために、sCheckInterval（現在5分）の間隔をおいて送信する<br>
     *
     * @param context Context
     * @return 送信した場合はtrue
     */
    public static boolean check(Context context) {
        // A DefaultNotificationListener is built for the given context on every call, even when
        // the throttle then skips sending.
        OnNotificationListener listener = new DefaultNotificationListener(context);
        return check(context, listener);
    }

    /**
     * アプリケーションの情報を収集サーバに送信する<br>
     * アプリケーションの更新情報やお知らせをOnNotificationListenerを使用して通知する<br>
     * 連続して監視サーバーにリクエストを送信しないために、sCheckInterval（現在5分）の間隔をおいて送信する<br>
     *
     * @param context  Context
     * @param listener OnNotificationListener
     * @return 送信した場合はtrue
     */
    public static boolean check(Context context, OnNotificationListener listener) {

        boolean isSend = false;
        // Debug mode bypasses the throttle. Otherwise, with the last check at 0 and the default
        // interval, a call at 200000 ms returns false, while one at 300000 ms sends.
        if (ConfigUtil.isDebug() || System.currentTimeMillis() - sCheckTimestamp >= sCheckInterval) {
            // The timestamp moves before the task runs, so a request that later fails still counts
            // as a check for the interval.
            sCheckTimestamp = System.currentTimeMillis();
            try {
                // execute returns at once; true only means the task was started, not that the
                // server answered.
                AsyncTask<Void, Void, Void> task = new SendTask<Void, Void, Void>(context, listener);
                task.execute();
                isSend = true;
            } catch (Exception ignore) {
            }
        }
        return isSend;
    }

    /**
     * 最新のアプリケーションのバージョン情報、アプリケーションへのお知らせ情報を取得する<br>
     *
     * @param pm                      PackageManager
     * @param packageName             パッケージ名
     * @param versionName             バージョン名
     * @param versionInfoList         アプリケーションのバージョン情報一覧
     * @param appNotificationInfoList アプリケーションへのお知らせ情報一覧
     * @throws R2SystemException
     * @throws JSONException
     * @throws NameNotFoundException
     */
    private static void updateNotificationInfoSet(PackageManager pm, String packageName, String versionName,
                                                  List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> appNotificationInfoList)
            throws R2SystemException, JSONException, NameNotFoundException {

        String json = getContentAsJSON(pm, packageName, versionName);
        // A blank response is not an error; the caller then delivers empty lists to the listener.
        if (StringUtil.isBlank(json)) {
            return;
        }
        JSONObject root = new JSONObject(json);
        // Missing "results" or "results_returned" throws JSONException, which SendTask catches, so
        // the listener is not called.
        JSONObject results = root.getJSONObject("results");

        // アプリケーションが一つの場合のみデータを取得する
        int appNum = results.getInt("results_returned");
        // Anything other than exactly one matching application is ignored, leaving both lists
        // empty.
        if (appNum != 1 || !results.has(JSON_TAG_APPLICATION)) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", json);
            }
            return;
        }
        JSONObject appObject = results.getJSONObject(JSON_TAG_APPLICATION);
        // バージョン情報の収集
        if (appObject.has(JSON_TAG_VERSION)) {
            JSONArray versions = appObject.getJSONArray(JSON_TAG_VERSION);
            int len = versions.length();
            for (int i = 0; i < len; i++) {
                JSONObject verObj = versions.getJSONObject(i);
                // Version entries without app_version are skipped silently.
                if (!verObj.has(JSON_TAG_APP_VERSION)) {
                    continue;
                }
                String remoteVersionName = verObj.getString(JSON_TAG_APP_VERSION);
                // Only remote versions for which VersionUtil.compareVersion(local, remote) returns
                // a positive value become entries. A missing versionup_cd or versionup_message
                // throws and aborts the whole parse, not just this entry.
                if (VersionUtil.compareVersion(versionName, remoteVersionName) > 0) {
                    AppVersionInfo info = new AppVersionInfo();
                    info.version = remoteVersionName;
                    info.versionUpCd = verObj.getString("versionup_cd");
                    info.message = verObj.getString("versionup_message");
                    versionInfoList.add(info);
                }
            }
        }
        // データ通知情報
        if (appObject.has(JSON_TAG_NOTIFICATION)) {
            JSONArray notifications = appObject.getJSONArray(JSON_TAG_NOTIFICATION);
            int len = notifications.length();
            for (int i = 0; i < len; i++) {
                // Each notice is parsed on its own. A missing number, an unparseable date or a
                // missing data array skips only that notice, with a warning log, and the rest are
                // still collected.
                try {
                    JSONObject notificationObject = notifications.getJSONObject(i);
                    // 通知情報の設定
                    AppNotificationInfo notificationInfo = new AppNotificationInfo();
                    // number arrives as a JSON string and must parse as an int, or the notice is
                    // skipped.
                    notificationInfo.number = Integer.parseInt(notificationObject.getString(JSON_TAG_NUMBER));
                    if (notificationObject.has(JSON_TAG_VERSION_FROM)) {
                        notificationInfo.versionFrom = notificationObject.getString(JSON_TAG_VERSION_FROM);
                    }
                    if (notificationObject.has(JSON_TAG_VERSION_TO)) {
                        notificationInfo.versionTo = notificationObject.getString(JSON_TAG_VERSION_TO);
                    }
                    SimpleDateFormat sd = new SimpleDateFormat(ISO8601_FORMAT);
                    notificationInfo.termFrom = sd.parse(notificationObject.getString(JSON_TAG_TERM_FROM));
                    notificationInfo.termTo = sd.parse(notificationObject.getString(JSON_TAG_TERM_TO));

                    // データ情報の設定
                    JSONArray datas = notificationObject.getJSONArray(JSON_TAG_DATA);
                    int dataLen = datas.length();
                    for (int j = 0; j < dataLen; j++) {
                        JSONObject dataObj = datas.getJSONObject(j);
                        String name = dataObj.getString(JSON_TAG_NAME);
                        String value = dataObj.getString(JSON_TAG_VALUE);
                        // Repeated names overwrite, so the last value in the data array wins.
                        notificationInfo.setProperty(name, value);
                    }
                    appNotificationInfoList.add(notificationInfo);
                } catch (Exception ignore) {
                    Log.w("r2core", ignore);
                }
            }
        }
    }

    /**
     * 監視サーバからアプリケーションの情報を取得する。収集サーバのアドレスはAndroidManifest.xmlのメタデータ「R2_SDS_SERVER_URL」を使用する<br>
     *
     * @param pm          PackageManager
     * @param packageName パッケージ名
     * @param versionName バージョン名
     * @return 最新のアプリケーション情報
     * @throws NameNotFoundException
     * @throws R2SystemException
     */
    private static String getContentAsJSON(PackageManager pm, String packageName, String versionName)
            throws NameNotFoundException, R2SystemException {

        // Throws NameNotFoundException if the package is unknown, which ends the check without a
        // listener call.
        ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        String address = ai.metaData != null ? ai.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY) : null;
        if (ConfigUtil.isDebug()) {
            Log.d("r2core", "address:" + address);
        }
        if (address == null) {
            address = "https://collector.example/sds-api";
        }
        // リクエストパラメーター
        String url = UrlBuilderUtil.build(address + "/application/")
                .append(ReportUtil.SDS_APP_ID, packageName).append(ReportUtil.SDS_VERSION_NAME, versionName)
                .append(ReportUtil.SDS_APP_KEY, ReportUtil.createAppKey(packageName))
                .toUrlString();
        // The body is decoded as UTF-8; its shape is what updateNotificationInfoSet expects.
        return HttpClientUtil.getContentAsString(url, "UTF-8");
    }

    /**
     * AndroidManifest.xmlに設定されているバージョン名を取得する
     *
     * @param pm          PackageManager
     * @param packageName パッケージ名
     * @return バージョン名
     * @throws NameNotFoundException
     */
    private static String getLocalVersion(PackageManager pm, String packageName) throws NameNotFoundException {
        // Only versionName is read; the meta-data flag has no effect on it.
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        String version = info.versionName;
        if (ConfigUtil.isDebug()) {
            // In debug mode this logs the package name, not the version.
            Log.d("r2core", packageName);
        }
        return version;
    }

    /**
     * サーバーに送信する間隔を設定する<br>
     * デフォルトでは 5分（5*60*1000）に設定されている<br>
     *
     * @param checkInterval 次回の更新チェックまでの時間
     */
    public static void setCheckInterval(long checkInterval) {
        // Takes effect on the next check. A value of 0 or less makes every call send, because the
        // elapsed time is never negative.
        sCheckInterval = checkInterval;
    }

    /**
     * アプリケーションの更新情報サービスを利用するインターフェース
     */
    public interface OnNotificationListener {

        /**
         * アプリケーションの通知が受信
         *
         * @param versionInfoList         アプリケーションのバージョン情報一覧
         * @param appNotificationInfoList アプリケーションへのお知らせ情報一覧
         */
        public void onNotify(List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> appNotificationInfoList);

    }

    /**
     * アプリケーションのバージョン情報を定義する
     */
    public static class AppVersionInfo {
        /**
         * 通常の更新
         */
        public static final String NORMAL_UPGRADE = "1";

        /**
         * アプリケーションを起動するときに強制的に、必ず更新させたい場合
         */
        public static final String FORCE_UPGRADE = "2";

        /**
         * ユーザーに更新させたい場合
         *
         * @deprecated {@link #CUSTOM_A} を利用すること
         */
        @Deprecated
        public static final String PROMOTING_UPGRADE = "3";

        /**
         * ユーザー定義のバージョンアップ項目A
         */
        public static final String CUSTOM_A = "3";

        /**
         * ユーザー定義のバージョンアップ項目B
         */
        public static final String CUSTOM_B = "4";

        /**
         * ユーザー定義のバージョンアップ項目C
         */
        public static final String CUSTOM_C = "5";

        /**
         * サービス停止
         */
        public static final String STOP_SERVICE = "9";

        /**
         * 最新のバージョン
         */
        public String version;

        /**
         * アプリケーションの更新コード
         */
        public String versionUpCd;

        /**
         * アプリケーションの更新メッセージ
         */
        public String message;

        @Override
        public String toString() {
            return "AppVersionInfo [message=" + message + ", version=" + version + ", versionUpCd=" + versionUpCd + "]";
        }

    }

    /**
     * アプリケーションへのお知らせ情報を定義する
     */
    public static class AppNotificationInfo {
        /**
         * 有効期限（終了）
         */
        public Date termTo;

        /**
         * 有効期限（開始）
         */
        public Date termFrom;

        /**
         * 最新のバージョン
         */
        public String versionTo;

        /**
         * 最古のバージョン
         */
        public String versionFrom;

        /**
         * 情報の種類
         */
        public int number;

        /**
         * 情報の詳細
         */
        private final HashMap<String, String> propertyMap = new HashMap<String, String>();


        /**
         * Package-private, so only parsing within this package fills the map.
         */
        void setProperty(String key, String value) {
            propertyMap.put(key, value);
        }

        /**
         * Returns null for a name the server did not send.
         */
        public String getProperty(String key) {
            return propertyMap.get(key);
        }
        @Override
        public String toString() {
            return "AppNotificationInfo [termTo=" + termTo + ", termFrom=" + termFrom + ", versionTo=" + versionTo
                    + ", versionFrom=" + versionFrom + ", number=" + number + ", propertyMap="
                    + propertyMap + "]";
        }


    }

    /**
     * Runs the fetch and parse off the main thread, then posts the result back to the main looper
     * so the listener can touch UI.
     */
    private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
        private final Context context;
        private final OnNotificationListener listener;

        public SendTask(Context context, OnNotificationListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Result doInBackground(Params... arg0) {
            try {
                PackageManager pm = context.getPackageManager();
                String packageName = context.getPackageName();
                String version = getLocalVersion(pm, packageName);

                // The lists are final because the posted Runnable captures them; they are filled
                // completely before the post.
                final List<AppVersionInfo> versionInfoList = new ArrayList<AppVersionInfo>();
                final List<AppNotificationInfo> notificationInfoList = new ArrayList<AppNotificationInfo>();

                updateNotificationInfoSet(pm, packageName, version, versionInfoList, notificationInfoList);
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "versionInfoList:" + versionInfoList);
                    Log.d("r2core", "notificationInfoList:" + notificationInfoList);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is tolerated, and exceptions thrown by the listener are
                        // swallowed so they cannot crash the main thread.
                        try {
                            if (listener != null) {
                                listener.onNotify(versionInfoList, notificationInfoList);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                });

            } catch (Exception ignore) {
                if (ConfigUtil.isDebug()) {
                    Log.d("r2core", "Failed to send data.", ignore);
                }
            }
            return null;
        }
    }
}
