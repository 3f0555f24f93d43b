/*
 * Serializable friend-request bean with id, type, body, status and time strings added to
 * BaseModel's user and location fields. The accessors store and return values as given and do no
 * checking, so type and status remain plain strings that no code here validates.
 */
package com.pelnevio.zone.datamodel;

/**
 * 好友请求
 */
public class AskBean extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String requestId;
	private String requestType;
	private String requestBody;
	private String askStatus;
	private String leaveTime;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getAskStatus() {
		return askStatus;
	}

	public void setAskStatus(String askStatus) {
		this.askStatus = askStatus;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}
}
