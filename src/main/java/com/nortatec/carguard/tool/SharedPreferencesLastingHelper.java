/*
 * Gives access to the separate "car_guard_lasting" file. Unlike SharedPreferencesHelper, it keeps
 * no Editor, so callers must commit the Editor they got.
 */
package com.nortatec.carguard.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortatec.carguard.application.AppApplication;

/**
 * 长期保存的偏好设置 (与用户无关, 退出登录也保留).
 */
public class SharedPreferencesLastingHelper {

	private static final String NAME = "car_guard_lasting";

	public static SharedPreferences getSharedPreferences() {
		return AppApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}
}
