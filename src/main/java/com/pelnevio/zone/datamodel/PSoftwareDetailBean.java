/*
 * Holds the detail view of one piece of software: id, name, author, free flag, cost type and
 * amount, class, description, count, version, size, developer remark, and the links for user
 * reviews and download. Unlike PSoftwareBean it does not extend BaseModel, so it has no inherited
 * user or location fields. Its names also differ (softwareAuthor against author,
 * softwareCostAmount against gameCostNum), so copying between the two must go field by field. All
 * values are plain strings kept as set.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class PSoftwareDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * None of the fourteen fields has a default, so each stays null until set; display code should
	 * guard against a null size, version or cost.
	 */
	private String softwareId;
	private String softwareName;
	private String softwareAuthor;
	private String softwareFree;
	private String softwareCostType;
	private String softwareCostAmount;
	private String softwareClass;
	private String softwareDescribe;
	private String softwareNum;
	private String softwareVersion;
	private String softwareSize;
	private String developerRemark;
	/**
	 * These two hold link text only; nothing here fetches or checks them.
	 */
	private String userReviewUrl;
	private String downloadSBUrl;
	public String getSoftwareId() {
		return softwareId;
	}
	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}
	public String getSoftwareName() {
		return softwareName;
	}
	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}
	public String getSoftwareAuthor() {
		return softwareAuthor;
	}
	public void setSoftwareAuthor(String softwareAuthor) {
		this.softwareAuthor = softwareAuthor;
	}
	public String getSoftwareFree() {
		return softwareFree;
	}
	public void setSoftwareFree(String softwareFree) {
		this.softwareFree = softwareFree;
	}
	public String getSoftwareCostType() {
		return softwareCostType;
	}
	public void setSoftwareCostType(String softwareCostType) {
		this.softwareCostType = softwareCostType;
	}
	public String getSoftwareCostAmount() {
		return softwareCostAmount;
	}
	public void setSoftwareCostAmount(String softwareCostAmount) {
		this.softwareCostAmount = softwareCostAmount;
	}
	public String getSoftwareClass() {
		return softwareClass;
	}
	public void setSoftwareClass(String softwareClass) {
		this.softwareClass = softwareClass;
	}
	public String getSoftwareDescribe() {
		return softwareDescribe;
	}
	public void setSoftwareDescribe(String softwareDescribe) {
		this.softwareDescribe = softwareDescribe;
	}
	public String getSoftwareNum() {
		return softwareNum;
	}
	public void setSoftwareNum(String softwareNum) {
		this.softwareNum = softwareNum;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public String getSoftwareSize() {
		return softwareSize;
	}
	public void setSoftwareSize(String softwareSize) {
		this.softwareSize = softwareSize;
	}
	public String getDeveloperRemark() {
		return developerRemark;
	}
	public void setDeveloperRemark(String developerRemark) {
		this.developerRemark = developerRemark;
	}
	public String getUserReviewUrl() {
		return userReviewUrl;
	}
	public void setUserReviewUrl(String userReviewUrl) {
		this.userReviewUrl = userReviewUrl;
	}
	public String getDownloadSBUrl() {
		return downloadSBUrl;
	}
	public void setDownloadSBUrl(String downloadSBUrl) {
		this.downloadSBUrl = downloadSBUrl;
	}
}
