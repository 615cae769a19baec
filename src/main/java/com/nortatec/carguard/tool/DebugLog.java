/*
 * Thin wrappers over android.util.Log. Each one-argument form passes AppApplication.TAG to the
 * two-argument form for the same level.
 */
package com.nortatec.carguard.tool;

import android.util.Log;

import com.nortatec.carguard.application.AppApplication;

/**
 * 日志: 不带 tag 的形式使用 AppApplication.TAG.
 */
public class DebugLog {

	public static void logd(String msg) {
		logd(AppApplication.TAG, msg);
	}

	public static void logd(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log. The same
		// holds for every level below.
		Log.d(tag, String.valueOf(msg));
	}

	public static void logi(String msg) {
		logi(AppApplication.TAG, msg);
	}

	public static void logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void loge(String msg) {
		loge(AppApplication.TAG, msg);
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logw(String msg) {
		logw(AppApplication.TAG, msg);
	}

	public static void logw(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
