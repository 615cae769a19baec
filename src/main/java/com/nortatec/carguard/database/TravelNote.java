/*
 * Plain mutable record of one recorded trip, carried between code and storage by TravelNoteTable,
 * which copies each property to and from the column named in TravelNoteColums. Date, time,
 * distance, fuel and top-speed values are held as strings exactly as given, with no parsing or
 * unit checks. The event counters are ints and timeMillis is a long. Nothing is validated or
 * defaulted beyond Java's own zero and null.
 */
package com.nortatec.carguard.database;

/**
 * 行程单记录
 */
public class TravelNote {

	/**
	 * Row key read from the TN_ID column when a note is built from a query row. getContentValues
	 * never writes it, so a note built in code keeps 0 until it is set, and deleting by note
	 * matches on this value.
	 */
	private int tnId;
	/** 唯一笔记Id **/
	private String noteId;
	/** 开始日期 **/
	private String startDate;
	/** 开始时间 **/
	private String startTime;

	/** 结束日期 **/
	private String endDate;
	/** 结束时间 **/
	private String endTime;
	/** 行程里程数 **/
	private String traveDistance;

	/** 行程时间 **/
	private String traveTime;
	/** 行程耗油量 **/
	private String travePetrol;
	/** 怠速耗油量 **/
	private String idlePetrol;
	/** 最高速度 **/
	private String traveSpeedMax;
	/** 转速超过3000 转/分钟的次数 **/
	private int traveSpeedTurn;
	/** 预热时间超过6分钟的次数 **/
	private int heatupTime;
	/** 急加速次数 **/
	private int speedUpNum;
	/** 急减速次数 **/
	private int speedDownNum;

	/** 行程记录用户id **/
	private String travelNoteUserId;
	/** 时间戳unix时间戳 **/
	private long timeMillis;

	public String getNoteId() {
		return noteId;
	}

	/**
	 * The note id is stored in the TRAVELNOTE_ID column; nothing here checks that it is unique.
	 */
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTraveDistance() {
		return traveDistance;
	}

	public void setTraveDistance(String traveDistance) {
		this.traveDistance = traveDistance;
	}

	public String getTravelNoteUserId() {
		return travelNoteUserId;
	}

	public void setTravelNoteUserId(String travelNoteUserId) {
		this.travelNoteUserId = travelNoteUserId;
	}

	public String getTraveTime() {
		return traveTime;
	}

	public void setTraveTime(String traveTime) {
		this.traveTime = traveTime;
	}

	public String getTravePetrol() {
		return travePetrol;
	}

	public void setTravePetrol(String travePetrol) {
		this.travePetrol = travePetrol;
	}

	public String getIdlePetrol() {
		return idlePetrol;
	}

	public void setIdlePetrol(String idlePetrol) {
		this.idlePetrol = idlePetrol;
	}

	public String getTraveSpeedMax() {
		return traveSpeedMax;
	}

	public void setTraveSpeedMax(String traveSpeedMax) {
		this.traveSpeedMax = traveSpeedMax;
	}

	public int getTraveSpeedTurn() {
		return traveSpeedTurn;
	}

	public void setTraveSpeedTurn(int traveSpeedTurn) {
		this.traveSpeedTurn = traveSpeedTurn;
	}

	public int getHeatupTime() {
		return heatupTime;
	}

	public void setHeatupTime(int heatupTime) {
		this.heatupTime = heatupTime;
	}

	public int getSpeedUpNum() {
		return speedUpNum;
	}

	public void setSpeedUpNum(int speedUpNum) {
		this.speedUpNum = speedUpNum;
	}

	public int getSpeedDownNum() {
		return speedDownNum;
	}

	public void setSpeedDownNum(int speedDownNum) {
		this.speedDownNum = speedDownNum;
	}

	/**
	 * TravelNoteTable orders query results by this value, newest first, and compares it against a
	 * cutoff in its time-range query and its delete.
	 */
	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public int getTnId() {
		return tnId;
	}

	public void setTnId(int tnId) {
		this.tnId = tnId;
	}

	/**
	 * Includes every field in declaration order, tnId first, so a whole record shows in one log
	 * line.
	 */
	@Override
	public String toString() {
		return "TravelNote [tnId=" + tnId + ", noteId=" + noteId
				+ ", startDate=" + startDate + ", startTime=" + startTime
				+ ", endDate=" + endDate + ", endTime=" + endTime
				+ ", traveDistance=" + traveDistance + ", traveTime="
				+ traveTime + ", travePetrol=" + travePetrol + ", idlePetrol="
				+ idlePetrol + ", traveSpeedMax=" + traveSpeedMax
				+ ", traveSpeedTurn=" + traveSpeedTurn + ", heatupTime="
				+ heatupTime + ", speedUpNum=" + speedUpNum + ", speedDownNum="
				+ speedDownNum + ", travelNoteUserId=" + travelNoteUserId
				+ ", timeMillis=" + timeMillis + "]";
	}

}
