/*
 * Holds one row of tb_consume: its autoincrement consumeId, a date string, and mileage and consume
 * as floats; ConsumeTable maps it to and from ContentValues and cursors.
 */
package com.nortatec.carguard.database;

public class Consume {
	private int consumeId;
	private String date;
	private float mileage;
	private float consume;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getConsumeId() {
		return consumeId;
	}

	public void setConsumeId(int consumeId) {
		this.consumeId = consumeId;
	}

	public float getMileage() {
		return mileage;
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	public float getConsume() {
		return consume;
	}

	public void setConsume(float consume) {
		this.consume = consume;
	}
}
