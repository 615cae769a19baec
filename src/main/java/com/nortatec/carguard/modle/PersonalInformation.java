/*
 * Holds the current user's profile as plain strings and is serializable directly. Name, user id
 * and brand have getters; the other fields are written through setters.
 */
package com.nortatec.carguard.modle;

/**
 * 当前用户的资料 (登录或注册后填入).
 */
public class PersonalInformation implements java.io.Serializable {
	/**
	 * Every value, including dates, mileage and sex, is kept as the text it was given; nothing
	 * here parses or checks it.
	 */
	private String name;
	private String userId;
	private String brand;
	private String cardpwd;
	private String carnumber;
	private String enginenum;
	private String maintendate;
	private String mobile;
	private String maintenkm;
	private String model;
	private String paytime;
	private String sex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCardpwd(String cardpwd) {
		this.cardpwd = cardpwd;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public void setEnginenum(String enginenum) {
		this.enginenum = enginenum;
	}

	public void setMaintendate(String maintendate) {
		this.maintendate = maintendate;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMaintenkm(String maintenkm) {
		this.maintenkm = maintenkm;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
