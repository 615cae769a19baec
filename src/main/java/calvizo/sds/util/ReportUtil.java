/*
 * Posts report fields to the collection server as a URL-encoded form and builds the app key that
 * accompanies both reports and application queries. send validates the app id, adds a fresh key,
 * and passes an OnPostRequestListener to HttpClientUtil.getContentAsBytes. That listener supplies
 * the POST request and status check, and unwraps gzip responses. The SDS_ constants are the field
 * names shared by ExceptionUtil and NotificationUtil.
 */
package calvizo.sds.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

import calvizo.core.exception.R2SystemException;
import calvizo.core.util.Base64Util;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.util.StringUtil;

/**
 * All members are static; the private constructor prevents instances.
 */
public final class ReportUtil {

    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";

    private static final String CONTENT_ENCODING_HEADER = "Content-Encoding";

    private static final String GZIP = "gzip";

    /**
     * Separates the timestamp from the app id inside the app key before encoding.
     */
    private static final String KEY_SEPARATOR = "\n";

    /** パッケージ名 */
    public static final String SDS_APP_ID = "appIdText";

    /** キー */
    public static final String SDS_APP_KEY = "appKey";

    /** アプリケーションのバージョン名 */
    public static final String SDS_VERSION_NAME = "versionName";

    /** アプリケーションのバージョンコード */
    public static final String SDS_VERSION_CODE = "versionCode";

    /** デバイス名 */
    public static final String SDS_DEVICE_NAME = "deviceName";

    /** モデル名 */
    public static final String SDS_MODEL_NAME = "modelName";

    /** OSバージョン名 */
    public static final String SDS_OS_VERSION = "osVersion";

    /** エラー位置 */
    public static final String SDS_ERROR_LOCATION = "errorLocation";

    /** スタックトレース */
    public static final String SDS_STACKTRACE = "stackTrace";

    /** エラー */
    public static final String SDS_ERROR_NAME = "errorName";

    /** 日時を表す現在の時間 = System.currentTimeMillis() */
    public static final String SDS_DATE = "date";

    /** 例外タイプ = 未キャッチ例外（クラッシュ） */
    public static final String SDS_EXCEPTION_TYPE_CRASH = "0";

    /** 例外タイプ = キャッチ例外（アプリケーション例外） */
    public static final String SDS_EXCEPTION_TYPE_CAUGHT = "1";

    /** 例外タイプ */
    public static final String SDS_EXCEPTION_TYPE = "exceptionType";

    /** パッケージ名 **/
    public static final String SDS_PACKAGE_NAME = "packageName";

    private ReportUtil() {

    }

    /**
     * アプリケーション情報の送信処理
     *
     * @param address 送信先
     * @param postParams WebAPIに渡すパラメータ
     */
    public static void send(String address, Map<String, String> postParams) {

        try {
            // Reports without a non-blank app id are dropped before any network work.
            String appId = postParams.get(ReportUtil.SDS_APP_ID);
            if (StringUtil.isBlank(appId)) {
                return;
            }
            String appKey = createAppKey(appId);
            // The key is written into the caller's map, so the map is changed by this call.
            postParams.put(ReportUtil.SDS_APP_KEY, appKey);

            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Send the following params to " + address);
                for (Map.Entry<String, String> entry : postParams.entrySet()) {
                    Log.d("r2core", entry.getKey() + ": " + entry.getValue());
                }
            }
            // The response body is read only for the debug log; errors, including a rejected
            // status, end up in the catch and are never rethrown.
            byte[] content = HttpClientUtil.getContentAsBytes(address, new OnPostRequestListener(postParams));
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "response: " + new String(content));
            }
        } catch (Exception e) {
            if (ConfigUtil.isDebug()) {
                Log.d("r2core", "Failed to send a report.", e);
            }
        }
    }

    public static String createAppKey(String appId) throws R2SystemException {
        try {
            // Encodes the current epoch milliseconds, a line break and the app id as UTF-8 bytes
            // with Base64Util. For example, 1000 and "a.b" give the bytes of "1000\na.b". A new
            // key is produced on every call because the time changes.
            return Base64Util.encode((String.valueOf(System.currentTimeMillis()) + KEY_SEPARATOR + appId).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * HTTPリクエストを登録する
     *
     */
    public static class OnPostRequestListener implements HttpClientUtil.OnHttpClientListener {

        private static final int HTTP_STATUS_OK = 200;

        /**
         * WebAPIに渡すデータ
         */
        protected HttpEntity mEntity;

        /**
         * HTTPメッセージ
         *
         * @param postParams WebAPIに渡すデータ
         * @throws R2SystemException
         */
        public OnPostRequestListener(Map<String, String> postParams) throws R2SystemException {
            // A null or empty map leaves mEntity null, so the POST goes out with no body.
            if (postParams == null || postParams.isEmpty()) {
                return;
            }
            List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                entityParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            try {
                // Field names and values are form-encoded as UTF-8; a null value is passed through
                // as given.
                mEntity = new UrlEncodedFormEntity(entityParams, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new R2SystemException(e);
            }
        }

        /**
         * 指定されたアドレスでPOSTリクエストを作成する
         *
         * @param address 送信先
         */
        public HttpUriRequest onCreateRequest(String address) {
            HttpPost postRequest = new HttpPost(address);
            if (mEntity != null) {
                postRequest.setEntity(mEntity);
            }
            // Asks for a gzip response; onCreateResponseStream undoes it when the server complies.
            postRequest.addHeader(ACCEPT_ENCODING_HEADER, GZIP);
            return postRequest;
        }

        /**
         * HTTPレスポンスがOKかどうかを判別する
         *
         * @param statusLine ステータスライン
         */
        public boolean onStatusCheck(StatusLine statusLine) {
            // Only exactly 200 counts as success; other 2xx codes such as 204 are rejected too.
            return statusLine.getStatusCode() == HTTP_STATUS_OK;
        }

        /**
         * HTTPレスポンスのストリームを作成する
         *
         * @param response HTTPレスポンス
         * @throws IOException
         */
        public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
            Header contentEncoding = response.getFirstHeader(CONTENT_ENCODING_HEADER);
            // The header match ignores case, so "GZIP" and "gzip" both trigger decompression; any
            // other encoding is passed through unchanged.
            boolean isGzipEncode = (contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase(GZIP));
            InputStream stream = response.getEntity().getContent();
            if (isGzipEncode) {
                stream = new GZIPInputStream(stream);
            }
            // The 8192-byte buffer wraps the decompressing stream when there is one, so reads are
            // buffered after decoding.
            return new BufferedInputStream(stream, 8192);
        }

    }


}
