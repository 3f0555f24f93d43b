/*
 * Bean for the logged-in user: account id, name, password, access token, protocol, profile fields
 * and head URL, on top of BaseModel. toLine gives a one-line location, and toSerialPerson wraps
 * the person in a SerialPerson.
 */
package com.pelnevio.zone.datamodel;

/**
 * 登录用户
 */
public class Person extends BaseModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Separate from the inherited userCode; setting one does not change the other.
	 */
	private String userID;
	private String userName;
	private String userPassword;
	private String accessToken;
	private String dataProtocol;
	private String mbId;
	private String sex;
	private String birthday;
	private String address;
	private String graduateFrom;
	private String workUnit;
	private String email;
	private String headUrl;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getDataProtocol() {
		return dataProtocol;
	}

	public void setDataProtocol(String dataProtocol) {
		this.dataProtocol = dataProtocol;
	}

	public String getMbId() {
		return mbId;
	}

	public void setMbId(String mbId) {
		this.mbId = mbId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGraduateFrom() {
		return graduateFrom;
	}

	public void setGraduateFrom(String graduateFrom) {
		this.graduateFrom = graduateFrom;
	}

	public String getWorkUnit() {
		return workUnit;
	}

	public void setWorkUnit(String workUnit) {
		this.workUnit = workUnit;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/** 一行简介：所在位置 */
	public String toLine() {
		// Prefers the inherited wAddress and falls back to address only when wAddress is null or
		// empty. For example, wAddress "" and address "X" give "X", and both null give "".
		String line = getwAddress();
		if (line == null || "".equals(line)) {
			line = address;
		}
		return line == null ? "" : line;
	}

	public SerialPerson toSerialPerson() {
		// Wraps this same object rather than a copy, so later changes to this Person show through
		// the wrapper.
		return new SerialPerson(this);
	}
}
