/*
 * A car saved for traffic queries. It holds display names for city, province and car type, codes
 * for city and car type, frame, engine, plate and register numbers, and the same six int settings
 * as City. TrafficCarAdapter shows its plate, province and city. Everything else is plain getters
 * and setters with no checks.
 */
package com.nortatec.carguard.modle;

public class TrafficQueryCar extends Entity {
	/**
	 * Display name; cityCode holds the matching code.
	 */
	private String city;
	private String province;
	private String carFrame;
	/**
	 * Display name; carTypeCode holds the matching code.
	 */
	private String carType;
	private String engineNum;
	/**
	 * Shown as the row title in TrafficCarAdapter.
	 */
	private String plateNum;
	private String registerNum;
	private String cityCode;
	private String carTypeCode;
	/**
	 * Paired ints as on City: classa with classNo, engine with engineNo, regist with registNo.
	 */
	private int classa;
	private int classNo;
	private int engine;
	private int engineNo;
	private int regist;
	private int registNo;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCarFrame() {
		return carFrame;
	}

	public void setCarFrame(String carFrame) {
		this.carFrame = carFrame;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getEngineNum() {
		return engineNum;
	}

	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public String getRegisterNum() {
		return registerNum;
	}

	public void setRegisterNum(String registerNum) {
		this.registerNum = registerNum;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCarTypeCode() {
		return carTypeCode;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public int getClassa() {
		return classa;
	}

	public void setClassa(int classa) {
		this.classa = classa;
	}

	public int getClassNo() {
		return classNo;
	}

	public void setClassNo(int classNo) {
		this.classNo = classNo;
	}

	public int getEngine() {
		return engine;
	}

	public void setEngine(int engine) {
		this.engine = engine;
	}

	public int getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(int engineNo) {
		this.engineNo = engineNo;
	}

	public int getRegist() {
		return regist;
	}

	public void setRegist(int regist) {
		this.regist = regist;
	}

	public int getRegistNo() {
		return registNo;
	}

	public void setRegistNo(int registNo) {
		this.registNo = registNo;
	}
}
