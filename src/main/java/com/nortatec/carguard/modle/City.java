/*
 * City entry from the city list: a code, a name and three pairs of int settings, classa with
 * classNo, engine with engineNo and regist with registNo. TrafficQueryCar carries the same six
 * ints.
 */
package com.nortatec.carguard.modle;

public class City extends Entity {
	/**
	 * Kept as a string, so leading zeros and letters survive unchanged.
	 */
	private String cityCode;
	private String name;
	private int classa;
	private int classNo;
	private int engine;
	private int engineNo;
	private int regist;
	private int registNo;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
