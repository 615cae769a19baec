/*
 * Plain holder for one fault record: its id, user, time, code, define, content and detail, all
 * kept as strings. FaultColumns names the matching columns of tb_mobile_fault_task.
 */
package com.nortatec.carguard.database;

public class Fault {
	private String faultId;
	private String faultUserId;
	private String faultTime;
	private String faultCode;
	private String faultDefine;
	private String faultContent;
	private String faultDetail;

	/**
	 * Every field starts as an empty string, so a getter returns null only after its setter was
	 * passed null.
	 */
	public Fault() {
		faultId = "";
		faultUserId = "";
		faultTime = "";
		faultCode = "";
		faultDefine = "";
		faultContent = "";
		faultDetail = "";
	}

	public String getFaultCode() {
		return faultCode;
	}

	public String getFaultDefine() {
		return faultDefine;
	}

	public String getFaultContent() {
		return faultContent;
	}

	public String getFaultDetail() {
		return faultDetail;
	}

	public String getFaultId() {
		return faultId;
	}

	public String getFaultTime() {
		return faultTime;
	}

	public String getFaultUserId() {
		return faultUserId;
	}

	public void setFaultCode(String faultCode) {
		this.faultCode = faultCode;
	}

	public void setFaultDefine(String faultDefine) {
		this.faultDefine = faultDefine;
	}
	public void setFaultContent(String faultContent) {
		this.faultContent = faultContent;
	}
	public void setFaultDetail(String faultDetail) {
		this.faultDetail = faultDetail;
	}
	/**
	 * The id is held as a string, although the table's fault_id column is an integer key.
	 */
	public void setFaultId(String faultId) {
		this.faultId = faultId;
	}
	public void setFaultTime(String faultTime) {
		this.faultTime = faultTime;
	}
	public void setFaultUserId(String faultUserId) {
		this.faultUserId = faultUserId;
	}

}
