/*
 * Static access to the private "car_guard" preferences file. One cached Editor is shared by all
 * putString overloads, and each overload commits at once. The readers fetch the preferences object
 * fresh on every call.
 */
package com.nortatec.carguard.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortatec.carguard.application.AppApplication;

/**
 * 应用的偏好设置. putString 按值的类型保存 (int/long/boolean 以原类型保存), 并立即提交.
 */
public class SharedPreferencesHelper {

	private static final String NAME = "car_guard";
	/**
	 * The preferences object that mEditor was made from. It is compared by identity to detect when
	 * a new Editor is needed.
	 */
	private static SharedPreferences mPreferences;
	private static SharedPreferences.Editor mEditor;

	public static SharedPreferences getSharedPreferences() {
		return AppApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 始终返回同一个 Editor, 所以分两次取来 put 和 commit 也能保存. */
	public static synchronized SharedPreferences.Editor getEditor() {
		SharedPreferences preferences = getSharedPreferences();
		// A new Editor is made only on first use, or when getSharedPreferences returns a different
		// object than before.
		if (mEditor == null || preferences != mPreferences) {
			mPreferences = preferences;
			mEditor = preferences.edit();
		}
		return mEditor;
	}

	public static void putString(String key, String value) {
		// commit() writes synchronously on the calling thread. Its boolean result is ignored, so a
		// failed write goes unreported.
		getEditor().putString(key, value).commit();
	}

	public static void putString(String key, int value) {
		getEditor().putInt(key, value).commit();
	}

	public static void putString(String key, long value) {
		getEditor().putLong(key, value).commit();
	}

	public static void putString(String key, boolean value) {
		getEditor().putBoolean(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		// Each getter reads through a fresh getSharedPreferences call, so it sees values committed
		// through the shared Editor.
		return getSharedPreferences().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getSharedPreferences().getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}
}
