/*
 * One traffic violation record: act, area, code, date, fen, handled and money, all held as
 * strings.
 */
package com.nortatec.carguard.modle;

public class TrafficViolations extends Entity {
	private String act;
	private String area;
	private String code;
	private String date;
	/**
	 * fen, money, date and handled stay text; nothing here turns them into numbers, dates or
	 * flags.
	 */
	private String fen;
	private String handled;
	private String money;

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public String getHandled() {
		return handled;
	}

	public void setHandled(String handled) {
		this.handled = handled;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
