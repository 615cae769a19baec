/*
 * Global constants, plus mutable static chat settings that other code overwrites at runtime.
 */
package com.nortatec.carguard.sysconstants;

import com.nortatec.cargard.R;

/**
 * 全局常量与登录后填入的聊天配置.
 */
public class SysConstants {

	/** 顾问的聊天账号 (登录、换店、推送 17 时改写). */
	public static String XMPP_DISTANT_NAME = "";
	/**
	 * These start empty and are filled in at runtime; nothing here checks them.
	 */
	public static String XMPP_USER_NAME = "";
	public static String XMPP_USER_PASSWORD = "";
	public static String XMPP_HOST = "";
	public static int XMPP_PORT = 5222;
	public static String DOMAIN = "";

	/** 蓝牙设备地址: 偏好设置的键, 也是 Bundle 的键. */
	public static final String BLUETOOTH_DEVICE_ADDRESS = "bluetooth_device_address";

	/** 比率 ≤0.2/0.4/0.6/0.8/>0.8 对应的图. */
	public static final int[] TP_RES_ID = { R.drawable.pic_20, R.drawable.pic_40, R.drawable.pic_60,
			R.drawable.pic_80, R.drawable.pic_full };
	/**
	 * Same five ratio steps as TP_RES_ID, lowest first.
	 */
	public static final int[] VSS_RES_ID = { R.drawable.pic_line_20, R.drawable.pic_line_40,
			R.drawable.pic_line_60, R.drawable.pic_line_80, R.drawable.pic_line_full };
	/**
	 * Same five ratio steps as TP_RES_ID, lowest first.
	 */
	public static final int[] MPG_RES_ID = { R.drawable.pic_oil_20, R.drawable.pic_oil_40,
			R.drawable.pic_oil_60, R.drawable.pic_oil_80, R.drawable.pic_oil_full };
}
