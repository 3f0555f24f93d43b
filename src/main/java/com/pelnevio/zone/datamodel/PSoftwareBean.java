/*
 * Holds one saved software or game entry: its id, name, favorite record id, free flag, save time,
 * area, level, availability, author, and cost type and amount. Every value is a string stored
 * exactly as passed in, with no parsing or checking, so converting the level or cost to numbers is
 * left to the caller. It extends BaseModel, so it also carries the inherited fields.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class PSoftwareBean extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * No field has an initializer, so each getter returns null until its setter has been called.
	 */
	private String softwareId;
	private String softwareName;
	private String favoriteId;
	private String typeFree;
	private String stowTime;
	private String areaName;
	private String softwarelevel;
	private String availability;
	private String author;
	private String gameCostType;
	private String gameCostNum;
	public String getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
	public String getStowTime() {
		return stowTime;
	}
	public void setStowTime(String stowTime) {
		this.stowTime = stowTime;
	}
	public String getAvailability() {
		return availability;
	}
	public void setAvailability(String availability) {
		this.availability = availability;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getSoftwareId() {
		return softwareId;
	}
	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}
	public String getSoftwarelevel() {
		return softwarelevel;
	}
	public void setSoftwarelevel(String softwarelevel) {
		this.softwarelevel = softwarelevel;
	}
	public String getSoftwareName() {
		return softwareName;
	}
	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}
	public String getTypeFree() {
		return typeFree;
	}
	public void setTypeFree(String typeFree) {
		this.typeFree = typeFree;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getGameCostType() {
		return gameCostType;
	}
	public void setGameCostType(String gameCostType) {
		this.gameCostType = gameCostType;
	}
	public String getGameCostNum() {
		return gameCostNum;
	}
	public void setGameCostNum(String gameCostNum) {
		this.gameCostNum = gameCostNum;
	}
}
