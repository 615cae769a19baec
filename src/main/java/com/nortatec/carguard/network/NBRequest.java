/*
 * Sends one HTTP request per sendRequest call on a new thread and reports back through the
 * caller's Handler. The url is resolved, and the data encoded as a query string or a POST body, on
 * the calling thread. The worker thread then runs execute, which stores the outcome in this
 * object's fields, and afterwards posts a message whose what is the request tag. The handler reads
 * the result through the getters.
 */
package com.nortatec.carguard.network;

import android.os.Handler;
import android.os.Message;

import com.nortatec.carguard.tool.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 一次 HTTP 请求: 在后台线程上发出, 应答 (或失败) 以 Message 交给 Handler, Message.obj 是本对象.
 * 应用服务器的相对路径接在 BASE_URL 之后, 应答为 {"code","message","body"}; 绝对地址
 * (第六个参数为 false) 按原样使用, 应答整体由 getJSONObject() 读取. 同一对象可多次发送.
 * POST 的数据以表单编码放在请求体中, 其他方法的数据放在查询串中.
 */
public class NBRequest {

	public static final String BASE_URL = "https://api.service.example/";

	/** 有应答. */
	public static final int ERROR_NONE = 0;
	/** 连不上服务器或读不到应答. */
	public static final int ERROR_NETWORK = 1;
	/** 服务器应答不是期望的 JSON. */
	public static final int ERROR_RESPONSE = 2;

	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	private int mRequestTag = 0;
	private int mError = ERROR_NONE;
	private String mUrl;
	/**
	 * Empty rather than null, so callers can compare without a null check.
	 */
	private String mCode = "";
	private String mMessage = "";
	private JSONObject mJSONObject;
	private JSONObject mBody;

	public void setRequestTag(int tag) {
		mRequestTag = tag;
	}

	public int getRequestTag() {
		return mRequestTag;
	}

	public void sendRequest(Handler handler, String url, Map<String, ?> data, String method, String format) {
		sendRequest(handler, url, data, method, format, true);
	}

	/**
	 * @param appServer true: url 为应用服务器的相对路径, 应答为信封; false: url 按原样使用
	 */
	public void sendRequest(final Handler handler, String url, Map<String, ?> data, final String method,
			String format, final boolean appServer) {
		String target = appServer ? BASE_URL + url : url;
		// Only an exact upper-case "POST" sends a body; any other method, including null, puts the
		// data in the URL.
		final boolean post = "POST".equals(method);
		final String address = post ? target : buildUrl(target, data);
		// Empty POST data gives "" rather than null, so execute still writes an empty body.
		final String form = post ? encode(data) : null;
		new Thread("NBRequest") {
			@Override
			public void run() {
				execute(address, method, form, appServer);
				// The tag is read after the request finishes, so a setRequestTag call made
				// meanwhile changes the what the handler sees.
				Message.obtain(handler, mRequestTag, NBRequest.this).sendToTarget();
			}
		}.start();
	}

	private static String buildUrl(String url, Map<String, ?> data) {
		if (data == null || data.isEmpty()) {
			return url;
		}
		// Joins with & when the url already has a query: "a?x=1" with {k: "v w"} becomes
		// "a?x=1&k=v+w".
		return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(data);
	}

	/** The data as application/x-www-form-urlencoded. */
	private static String encode(Map<String, ?> data) {
		StringBuilder sb = new StringBuilder();
		if (data == null || data.isEmpty()) {
			// Returns early so the final setLength never runs on an empty builder.
			return "";
		}
		try {
			for (Map.Entry<String, ?> entry : data.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value still sends its key, as "k=".
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
				sb.append('&');
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Drops the trailing & left by the last entry.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Synchronized so two sends from one object do not run at once. The fields are reset first so
	 * a reused object never reports an earlier result.
	 */
	private synchronized void execute(String address, String method, String form, boolean appServer) {
		mUrl = address;
		mError = ERROR_NONE;
		mCode = "";
		mMessage = "";
		mJSONObject = null;
		mBody = null;
		String text;
		int status;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method == null ? "GET" : method);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			status = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which may be null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			text = in == null ? "" : read(in);
			conn.disconnect();
		} catch (IOException e) {
			DebugLog.loge("NBRequest", address + " " + e);
			// A network failure leaves code, message, body and the whole response empty.
			mError = ERROR_NETWORK;
			return;
		}
		DebugLog.logd("NBRequest", address + " -> " + status + " " + text);
		try {
			// Any status other than 200, including other 2xx and 3xx codes, counts as a bad
			// response even if its text is JSON.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new JSONException("HTTP " + status);
			}
			mJSONObject = new JSONObject(text);
			if (appServer) {
				// Missing keys give "", and a missing or non-object body gives null; for an
				// absolute url all three stay empty.
				mCode = mJSONObject.optString("code", "");
				mMessage = mJSONObject.optString("message", "");
				mBody = mJSONObject.optJSONObject("body");
			}
		} catch (JSONException e) {
			// A parse failure also drops the response, so getJSONObject returns null.
			mJSONObject = null;
			mError = ERROR_RESPONSE;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The whole body is decoded at once, so a multibyte character split across buffers still
		// decodes correctly.
		return out.toString("UTF-8");
	}

	/** ERROR_NONE, ERROR_NETWORK 或 ERROR_RESPONSE. */
	public int getError() {
		return mError;
	}

	/** 应答的 code, 无应答时为 "". */
	public String getCode() {
		return mCode;
	}

	/** 应答的 message, 没有时为 "". */
	public String getMessage() {
		return mMessage;
	}

	/** 应答的 body, 没有时为空对象. */
	public JSONObject getBodyJSONObject() {
		// When there is no body, a new empty object is built on each call, so changes made to it
		// are not kept.
		return mBody == null ? new JSONObject() : mBody;
	}

	/** 整个应答, 无应答时为 null. */
	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	@Override
	public String toString() {
		return "NBRequest[tag=" + mRequestTag + ", url=" + mUrl + ", error=" + mError + ", code=" + mCode
				+ ", message=" + mMessage + ", body=" + mBody + "]";
	}
}
