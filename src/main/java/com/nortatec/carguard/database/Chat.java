/*
 * Serializable value object for one chat entry: the other party (target id, names, head image,
 * company, position, card id), the kind of entry (type), its send status, time and unread count.
 * The int constants are the values used for status and type, and getAction turns a type into a
 * string by indexing PUSH_ACTIONS directly.
 */
package com.nortatec.carguard.database;

import java.io.Serializable;

public class Chat implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or sent instances readable after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 9222972813467458375L;
	
	public static final int STATUS_NOT_SENDED=0;
	public static final int STATUS_SENDED=1;
	public static final int STATUS_FRIEND=2;
	
	public static final int TYPE_TALK = 0;
	public static final int TYPE_CARD_CHANGE = 1;
	public static final int TYPE_PHOTO = 2;
	/**
	 * TYPE_RECEIVE_IAMGE and TYPE_EXCHANGE_REQ share the value 3, so code reading a type cannot
	 * tell them apart and getAction returns the same entry for both.
	 */
	public static final int TYPE_RECEIVE_IAMGE = 3;//别人发过来的图片
	public static final int TYPE_EXCHANGE_REQ = 3;
	public static final int TYPE_EXCHANGE_ACCEPTED = 4;
	public static final int TYPE_CARD_ANALYSIS_END = 5;
	public static final int TYPE_IMAGE = 6;
	public static final int TYPE_QUIT_WEB = 7;
	public static final int TYPE_EXCHANGE_REQ_AGENT = 8;
	public static final int TYPE_TO_MY_CARD = 9;//跳转到我的名片
	public static final int TYPE_TO_VIP_INTRODUCTION = 10;
	public static final int TYPE_TO_IDENIFY_CODE=11;//跳转到验证码
	public static final int TYPE_NOTICE_IDENIFY=12;//提示通知
	public static final int TYPE_SEND_MSG = 13;

	
	// indexed by chat type, see getAction
	public static final String[] PUSH_ACTIONS={"ACTION_PRIV_MSG_COME",
		"ACTION_PRIV_MSG_COME",
		"ACTION_PUSH_PHTOT",
		"ACTION_PUSH_EXCHANGE_REQ",
		"ACTION_EXCHANGE_ACCEPTED",
		"ACTION_CARD_ANALYSIS",
		"ACTION_HEADURL_UPDATE",
		"ACTION_QUIT_WEB",
		"ACTION_PUSH_EXCHANGE_REQ_AGENT",
		"TYPE_IMG_MANYCHAT_HE",
		"TYPE_TO_VIP_INTRODUCTION",
		"TYPE_TO_IDENIFY_CODE",
		"TYPE_NOTICE_IDENIFY",
		"ACTION_SEND_MSG",
		"ACTION_TYPE_BOOK_DONE",
		"ACTION_IMG_COORDINATE_ME",
		"ACTION_IMG_COORDINATE_HE"
	};
	
	/**
	 * String fields start as "" and ints as 0, so a new Chat returns no null strings unless a
	 * setter stores null.
	 */
	private String headUrl = "";
	private String targetId = "";
	private String firstname = "";
	private String lastname = "";
	private String brief = "";
	private String position="";
	private String company="";
	private String cardId="";
	/**
	 * Holds one of the STATUS_ values; the default 0 equals STATUS_NOT_SENDED.
	 */
	private int status=0;
	private long timeMillis = 0l;
	/**
	 * Both start at 0, so a Chat from the no-argument constructor has type TYPE_TALK.
	 */
	private int chatId, type;
	private int unreadCount = 0;
	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getChatId() {
		return chatId;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public Chat(){}

	/**
	 * Sets only type, target and time; every other field keeps its default.
	 */
	public Chat(int type,String targetId,long timeMillis){
		this.type = type;
		this.targetId = targetId;
		this.timeMillis = timeMillis;
	}

	/**
	 * Indexes the array directly, e.g. TYPE_CARD_ANALYSIS_END (5) gives "ACTION_CARD_ANALYSIS"; a
	 * negative type or one of 17 or more throws ArrayIndexOutOfBoundsException, and indexes 14 to
	 * 16 have no named type.
	 */
	public static String getAction(int type){
		return PUSH_ACTIONS[type];
	}

}
