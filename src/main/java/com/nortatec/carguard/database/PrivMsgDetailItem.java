/*
 * Holds one chat or notification message in memory, together with the integer codes for its type,
 * read state and send state. PrivmsgDetailTable fills it from cursor rows and turns it into
 * ContentValues; timeStr, filePath and readStatus are neither written nor read there. Every field
 * starts with a non-null default, so an item built by the empty constructor can be stored as is.
 */
package com.nortatec.carguard.database;

import java.util.Arrays;

public final class PrivMsgDetailItem {
	
	/**
	 * These are the type codes stored in the type column. TYPE_SEND_MSG and TYPE_RECEIVE_IAMGE
	 * below reuse the values of TYPE_BOOK_CANCLE and IMG_TYPE_HE, so the column value alone does
	 * not tell those pairs apart.
	 */
	public static final int MSG_TYPE_ADMIN = 0;
	public static final int MSG_TYPE_HE = 1;
	public static final int MSG_TYPE_ME = 2;
	public static final int IMG_TYPE_HE = 3;	
	
	public static final int MSG_TYPE_MANYCHAT_HE = 4;
	public static final int MSG_TYPE_MANYCHAT_ME = 5;
	public static final int IMG_TYPE_ME = 6;
	
	public static final int TYPE_MESSAGE_PUSH = 7;	//消息推送
	
	public static final int TYPE_CAR_NOTIFICATION = 8;	//车检通知
	
	public static final int IMG_TYPE_MANYCHAT_HE = 9;
	public static final int IMG_TYPE_MANYCHAT_ME = 10;
	
	public static final int TYPE_BOOK_UNHANDLE = 11;	//保存车辆信息已支付,待处理
	
	public static final int TYPE_BOOK_FALLOW = 12;	//保存车辆信息已支付,已跟进
	public static final int TYPE_BOOK_CANCLE = 13;	//保存车辆信息已支付,取消预约
	
	public static final int TYPE_BOOK_DONE = 14;	//保存车辆信息已支付,订单完成

	public static final int TYPE_IMG_COORDINATE_ME = 15;//发送坐标图片
	public static final int TYPE_IMG_COORDINATE_HE = 16;//接收坐标图片
	public static final int TYPE_RECEIVE_CONSULTANT = 17;//接收顾问信息
	
	/**
	 * 消息已读
	 */
	public static final int STATUS_READ = 0x0c;
	/**
	 * Read-state codes for readStatus, which starts as STATUS_READ.
	 */
	public static final int STATUS_UNREAD = 0x0b;
	
    /**
     * 数据库里的发送状态
     */
    public final static  int STATUS_SEND_OK =  0x00000000;
    public final static  int STATUS_SEND_ERR =0x00000001;
    /**
     * STATUS_SEND_ING sets bit 1 as well as bit 0, so masking it with STATUS_SEND_ERR_MASK gives
     * 1, the same value as STATUS_SEND_ERR, while STATUS_SEND_OK stays 0.
     */
    public final static  int STATUS_SEND_ING =0x00000003;
    
    public final static int TYPE_SEND_MSG = 13;
    
    public final static int TYPE_RECEIVE_IAMGE = 3;
	
	   /**
     * 读取status时使用的掩码位
     */
    public static final int STATUS_SEND_ERR_MASK = 0x00000001;

	private int msgId;
	private String content = "";
	private long timeMillis = 0;
	private String timeStr = "";
	/**
	 * Starts at 0, the value of STATUS_SEND_OK.
	 */
	private int sendStatus = 0;
	private int type = MSG_TYPE_ADMIN;
	private String sendId = "";
	private String sreqId = "";
	private String fileUrl = "";
	private String filePath="";
	/**
	 * Latitude sits at index 0 and longitude at index 1, matching how PrivmsgDetailTable writes
	 * and reads them. The array must keep at least two elements, because those indexes are read
	 * without a check.
	 */
	private double[] coordinate = new double[2];
	private String addressString = "";
	private int readStatus = STATUS_READ;
	
	public PrivMsgDetailItem(){}
	
	/**
	 * Leaves fileUrl, coordinate, address and both status fields at their defaults.
	 */
	public PrivMsgDetailItem(int msgId, String content, long timeMillis, int type) {
		super();
		this.msgId = msgId;
		this.content = content;
		this.timeMillis = timeMillis;
		this.type = type;
	}
	
	public PrivMsgDetailItem(int msgId, String content, String fileUrl, long timeMillis, int type) {
		super();
		this.msgId = msgId;
		this.content = content;
		this.timeMillis = timeMillis;
		this.type = type;
		this.fileUrl = fileUrl;
	}
	
	/**
	 * Stores the coordinate array itself rather than a copy, so later changes the caller makes to
	 * that array show up in this item.
	 */
	public PrivMsgDetailItem(int msgId, String content, String fileUrl, double[] coordinate,
			String addressString, long timeMillis, int type) {
		super();
		this.msgId = msgId;
		this.content = content;
		this.coordinate = coordinate;
		this.timeMillis = timeMillis;
		this.type = type;
		this.fileUrl = fileUrl;
		this.addressString=addressString;
	}
	
	public PrivMsgDetailItem(int msgId, String content, String fileUrl, double[] coordinate,
			long timeMillis, int type) {
		// Delegates to the full constructor with an empty address string.
		this(msgId, content, fileUrl, coordinate, "", timeMillis, type);
	}
	
	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public double[] getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(double[] coordinate) {
		this.coordinate = coordinate;
	}
	
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public long getTimeMillis() {
		return timeMillis;
	}
	
	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
	
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public int getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(int status) {
		this.sendStatus = status;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getSendId() {
		return sendId;
	}
	
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	
	public String getSreqId() {
		return sreqId;
	}

	public void setSreqId(String sreqId) {
		this.sreqId = sreqId;
	}
	

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}	
	
	public String getAddressString() {
		return addressString;
	}

	public void setAddressString(String addressString) {
		this.addressString = addressString;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the values of the coordinate pair rather than the array's
		// identity.
		return "PrivMsgDetailItem [msgId=" + msgId + ", content=" + content
				+ ", timeMillis=" + timeMillis + ", timeStr=" + timeStr
				+ ", sendStatus=" + sendStatus + ", type=" + type + ", sendId="
				+ sendId + ", sreqId=" + sreqId +", fileUrl="+fileUrl + ", filePath=" + filePath
				+ ", coordinate=" + Arrays.toString(coordinate) + ", addressString=" + addressString
				+ ", readStatus=" + readStatus + "]";
	}
	
	
}
