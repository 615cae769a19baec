/*
 * Serializable holder of one consultant's id, name, sex, phone, shop name and a separate XMPP user
 * id. All of these are strings, with no checks.
 */
package com.nortatec.carguard.modle;

import java.io.Serializable;

/**
 * 该实体类是车主4s店的顾问, 顾问的基本信息
 *
 */
public class Consultant implements Serializable{
	
	private String consultantid;
	
	private String consultantname;
	
	private String consultantsex;
	
	/**
	 * Kept as text, so leading zeros and signs survive.
	 */
	private String consultantphone;
	
	private String shopname;
	
	/**
	 * Chat account id, held apart from consultantid, so the two need not match.
	 */
	private String xmppUserid;

	public String getXmppUserid() {
		return xmppUserid;
	}

	public void setXmppUserid(String xmppUserid) {
		this.xmppUserid = xmppUserid;
	}

	public String getConsultantid() {
		return consultantid;
	}

	public void setConsultantid(String consultantid) {
		this.consultantid = consultantid;
	}

	public String getConsultantname() {
		return consultantname;
	}

	public void setConsultantname(String consultantname) {
		this.consultantname = consultantname;
	}

	public String getConsultantsex() {
		return consultantsex;
	}

	public void setConsultantsex(String consultantsex) {
		this.consultantsex = consultantsex;
	}

	public String getConsultantphone() {
		return consultantphone;
	}

	public void setConsultantphone(String consultantphone) {
		this.consultantphone = consultantphone;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

}
