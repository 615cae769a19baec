/*
 * Column names of the trip-note table, one constant per TravelNote property. TravelNoteTable uses
 * them to build insert values, read cursor columns and write selection clauses, so renaming one
 * here changes what it reads and writes.
 */
package com.nortatec.carguard.database;

/**
 * 行程记录表字段
 */
public class TravelNoteColums {
	
	/**
	 * Key column read into tnId; insert values never include it.
	 */
	public static final String TN_ID = "tn_id";
	
	public static final String TRAVELNOTE_ID = "travelnote_id";
	
	public static final String START_DATE = "start_date";
	
	public static final String START_TIME = "start_time";
	
	public static final String END_DATE = "end_date";
	
	public static final String END_TIME = "end_time";
	
	public static final String TRAVE_DISTANCE = "trave_distance";
	
	public static final String TRAVE_TIME = "trave_time";
	
	public static final String TRAVE_PETROL = "trave_petrol";
	
	public static final String IDLE_PETROL = "idle_petrol";
	
	public static final String TRAVE_SPEED_MAX = "trave_speed_max";
	
	public static final String TRAVE_SPEED_TURN = "trave_speed_turn";
	
	public static final String HEATUP_TIME = "heatup_time";
	
	public static final String SPEED_UP_NUM = "speed_up_num";
	
	public static final String SPEED_DOWN_NUM = "speed_down_num";
	
	public static final String TRAVELNOTE_USERID = "travelnote_userid";
	
	public static final String TIME_MILLIS = "time_millis";
	
}
