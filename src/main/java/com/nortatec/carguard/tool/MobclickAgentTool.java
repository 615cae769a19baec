/*
 * Wraps the Umeng MobclickAgent analytics calls. Activities call maResume and maPause around their
 * start and stop, the program entry sets the session gap with setSessionContinueMillis, and
 * maSaveData runs before exit so collected statistics are saved. setWheelEventClink turns a wheel
 * position number into one of the fixed wheel event names, while setonEvent sends whatever id the
 * caller passes, such as the numbered feature constants at the end. Each method logs through
 * DebugLog with TAG.
 */
package com.nortatec.carguard.tool;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 用于同友盟量组件交互.
 */
public class MobclickAgentTool {
	/**
	 * 在统计集成的activity在start中调用
	 * @param context
	 */
	public static void maResume(Context context){
		// Logging comes before the analytics call, so the log line appears even if onResume
		// throws.
		DebugLog.logd(TAG, "maResume");
		MobclickAgent.onResume(context);
	}
	/**
	 * 在统计集成的activity在stop中调用
	 * @param context
	 */
	public static void maPause(Context context){
		DebugLog.logd(TAG, "maPause");
		MobclickAgent.onPause(context);
	}
	
	/**
	 * 在程序退出前调用，保存统计数据
	 * @param context
	 */
	public static void maSaveData(Context context){
		DebugLog.logd(TAG, "maSaveData");
		// onKillProcess is the library call that saves statistics before the process ends. Call it
		// last, since events sent after it may not be kept.
		MobclickAgent.onKillProcess(context);
	}
	
	/**在整个程序的入口调用 
	 * 
	 * @param millis 进程时间在此范围内是连贯的
	 */
	public static void setSessionContinueMillis(long millis){
		// Within this many milliseconds, a return to the app continues the same session instead of
		// starting a new one.
		DebugLog.logd(TAG, "setSessionContinueMillis");
		MobclickAgent.setSessionContinueMillis(millis);
	}
	
	/**
	 * 车轮事件
	 */
	private static final String WHEEL_DEFAULT = "wheel_default";
	/**
	 * Event ids for the wheel positions, chosen by number in setWheelEventClink.
	 */
	private static final String WHEEL_TRAVELNOTES = "wheel_travelnotes";
	private static final String WHEEL_FAULTHISTORY = "wheel_faulthistory";
	private static final String WHEEL_CONSUMPTION = "wheel_consumption";
	private static final String WHEEL_REALTIME = "wheel_realtime";
	private static final String WHEEL_METERDATA = "wheel_meterdata";
	private static final String WHEEL_AUTOCHECK = "wheel_autocheck";
	
	public static void setWheelEventClink(Context context, int id){
		String eventId;
		// Only positions 2 to 6 have their own event. For example, id 4 sends "wheel_realtime".
		switch (id) {
		case 2:
			eventId = WHEEL_TRAVELNOTES;
			break;
		case 3:
			eventId = WHEEL_CONSUMPTION;
			break;
		case 4:
			eventId = WHEEL_REALTIME;
			break;
		case 5:
			eventId = WHEEL_METERDATA;
			break;
		case 6:
			eventId = WHEEL_AUTOCHECK;
			break;

		// Any other id, including 0, 1, 7 or a negative number, is counted under the one default
		// event.
		default:
			eventId = WHEEL_DEFAULT;
			break;
		}
		// The event is sent before it is logged.
		MobclickAgent.onEvent(context, eventId);
		DebugLog.logd(TAG, "setWheelEventClink ---"+eventId);
	}
	
	/**
	 * 在需要的位置调用 setonEvent(context, eventid)
	 */
	public static void setonEvent(Context context, String eventid){
		// The id is passed on as given, so a mistyped string becomes a new, separate event.
		MobclickAgent.onEvent(context, eventid);
		DebugLog.logd(TAG, "setonEvent ---"+eventid);
	}
	
	/**
	 * Declared after the methods but still a compile-time constant, so the methods above can use
	 * it.
	 */
	private static final String TAG = "MobclickAgentTool";
	
	/**
	 * 以下为各个功能点的ID
	 */
	public static final String TAB_CHECK = "0001_detect";
	/**
	 * Each id starts with four digits, then a short name.
	 */
	public static final String CHECK_NOW = "0306_experience";
	public static final String SET_PRICE = "0307_setprice";
	public static final String RESCUE_CALL_CONSULTANT = "0501_callCounselor";
	public static final String COMMON_AVOID_RISK = "0703_avoidRisk";
	public static final String TAB_SERVICE = "0002_service";
	public static final String SERVICE_CONSULTANT = "0402_counselor";
	/**
	 * Holds the same string as APPOINT_BE_CALLED, so events sent with either constant are counted
	 * as one.
	 */
	public static final String COMMON_LOCATION = "0603_calledbyCounselor";
	public static final String CHAT_PHOTO = "1002_uploadPhoto";
	public static final String CHAT_LOCATION = "1003_uploadLocation";
	public static final String SERVICE_NOTIFICATION = "0404_notification";
	public static final String SERVICE_RESCUE = "0403_rescue";
	public static final String COMMON_CALL_INDANGER = "0704_callInDanger";
	public static final String TAB_COMMON = "0003_common";
	public static final String REGISTER = "1101_register";
	public static final String TRAFFIC_QUERY = "1201_query";
	public static final String TRAFFIC_MODIFY_CAR = "1301_modify";
	public static final String QUERY_VIOLATIONS = "0802_queryViolation";
	public static final String LOGIN_LOGIN = "0101_login";
	public static final String LOGIN_REGISTER = "0102_register";
	public static final String TAB_SETTING = "0004_setting";
	public static final String SET_PERSONAL = "0901_personalSetting";
	public static final String SET_EXIT = "0908_logout";
	public static final String ADD_CAR = "0801_addCar";
	public static final String REGISTER_VERCODE = "0201_authcode";
	public static final String SERVICE_MY_ORDER = "0401_myOrder";
	public static final String CHAT_CONSULTANT = "1001_counselorInfo";
	public static final String SERVICE_MAKE_ORDER = "0406_makeOrder";
	public static final String COMMON_CLAIMS = "0705_claims";
	public static final String SET_FEED_BACK = "0905_feedback";
	public static final String REGISTER_NEXT = "0202_next";
	public static final String COMMON_TRAFFIC_INFO = "0707_trafficInfo";
	public static final String SET_UPGRADE = "0906_update";
	public static final String SET_ABOUT = "0907_about";
	public static final String APPOINT_CALL_CONSULTANT = "0601_callCounselor";
	public static final String APPOINT_CALL_4S = "0602_call4s";
	public static final String  APPOINT_BE_CALLED = "0603_calledbyCounselor";
	public static final String RESCUE_CALL_4S = "0502_call4s";
	public static final String RESCUE_SEND_LOCATION = "0503_sendLocation";
	public static final String CALL_HOTLINE = "1501_callHotline";
	public static final String SERVICE_COMMENT = "0405_comment";
	public static final String COMMON_QUERY = "0702_violationQuery";
	public static final String CONTACT_SERVICE = "1502_contactSevice";
	public static final String RESCUE_EDIT_RESCUE = "0504_editRescue";
	public static final String TRAFFIC_SAVE_CAR = "1401_saveCar";
	public static final String COMMON_TRAFFIC_LAWS = "0706_trafficLaws";
	public static final String MODIFY_SHOP = "1601_save4s";
	public static final String BUY_PRODUCT= "1503_buyProduct";
	public static final String SET_CHANGE_PWD= "0903_changePwd";
	public static final String SET_CHANGE_4S= "0902_chagne4s";
	public static final String SET_CONSULTANT_INFO = "0904_counselorInfo";
}
