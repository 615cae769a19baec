/*
 * Column names of tb_consume, used by ConsumeTable for values, cursor reads and where clauses.
 */
package com.nortatec.carguard.database;

public class ConsumeColums {
	public static final String CONSUME_ID = "consumeId";
	public static final String DATE = "date";
	public static final String MILEAGE = "mileage";
	public static final String CONSUME = "consume";
}
