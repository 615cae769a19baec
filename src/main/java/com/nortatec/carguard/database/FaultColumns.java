/*
 * Column names of the tb_mobile_fault_task table built in DataBase.createFaultTable, one for each
 * Fault field.
 */
package com.nortatec.carguard.database;

public class FaultColumns {
	public static final String FAULT_ID = "fault_id";
	public static final String FAULT_USERID = "fault_userid";
	public static final String FAULT_CODE = "fault_code";
	public static final String FAULT_DEFINE = "fault_define";
	public static final String FAULT_CONTENT = "fault_content";
	public static final String FAULT_TIME = "fault_time";
	public static final String FAULT_DETAIL = "fault_detail";
}
