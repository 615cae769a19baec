/*
 * Public constants that hold shared preferences key strings, so the code that writes a value and
 * the code that reads it use one spelling.
 */
package com.nortatec.carguard.tool;

public class SharedPreferencesKey {
	/**
	 * The city chosen at registration (RegisterActivity2 writes it).
	 */
	public static final String SHOP_CITY = "shop_city";
	public static final String SHOP_PHONE = "shop_phone";
	public static final String ISDIRECTOR = "isdirector";
	public static final String CONSULTANTID = "consultantid";
	public static final String NAME = "name";
	public static final String SEX = "sex";
	public static final String MOBILE = "mobile";
	public static final String SHOP = "shop";
	/**
	 * The XMPP_ keys store the user id, password, domain, server host and client-to-server port.
	 */
	public static final String XMPP_USERID = "xmpp_userid";
	public static final String XMPP_PASSWORD = "xmpp_password";
	public static final String XMPP_DOMAIN = "xmpp_domain";
	public static final String XMPP_SERVER_HOST = "xmpp_server_host";
	public static final String XMPP_C2S_PORT = "xmpp_c2s_port";
	public static final String CITYID = "cityid";
	public static final String PHONE = "phone";
	public static final String PASSWORD = "password";
	public static final String BOOK_FALLOW_UNREAD = "book_fallow_unread";
	public static final String BOOK_DONE_UNREAD = "book_done_unread";
	public static final String CAR_NOTIFICATION_UNREAD = "car_notification_unread";
	/**
	 * The key string has a capital C ("chat_unCount"), and keys match case exactly, so always use
	 * this constant instead of typing the key.
	 */
	public static final String CHAT_UNCOUNT = "chat_unCount";
	/**
	 * The stored key is "on_msg_activity", without the "is" of the constant name.
	 */
	public static final String IS_ON_MSG_ACTIVITY = "on_msg_activity";

}
