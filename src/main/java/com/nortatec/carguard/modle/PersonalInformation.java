package com.nortatec.carguard.modle;

public class PersonalInformation implements java.io.Serializable {
	private String name;
	private String userId;
	private String brand;
	private String cardpwd;
	private String carnumber;
	private String inginenum;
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

	public String getCardpwd() {
		return cardpwd;
	}

	public void setCardpwd(String cardpwd) {
		this.cardpwd = cardpwd;
	}

	public String getCarnumber() {
		return carnumber;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getInginenum() {
		return inginenum;
	}

	public void setInginenum(String inginenum) {
		this.inginenum = inginenum;
	}

	public String getMaintendate() {
		return maintendate;
	}

	public void setMaintendate(String maintendate) {
		this.maintendate = maintendate;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMaintenkm() {
		return maintenkm;
	}

	public void setMaintenkm(String maintenkm) {
		this.maintenkm = maintenkm;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
