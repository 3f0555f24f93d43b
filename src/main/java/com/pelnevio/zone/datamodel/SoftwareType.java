/*
 * Describes one software category: a type code, a display name, an item count held as a string and
 * the URL of its item list, plus BaseModel's fields; values are stored exactly as given, with no
 * validation.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 应用软件分类实体类
 *
 */
public class SoftwareType extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeCode; //软件分类
	private String softwareTypeName;
	/**
	 * Count kept as text; callers must parse it if they need a number.
	 */
	private String softwareAmount;
	private String softwarelistUrl;
	
	public String getSoftwarelistUrl() {
		return softwarelistUrl;
	}
	public void setSoftwarelistUrl(String softwarelistUrl) {
		this.softwarelistUrl = softwarelistUrl;
	}
	public String getSoftwareAmount() {
		return softwareAmount;
	}
	public void setSoftwareAmount(String softwareAmount) {
		this.softwareAmount = softwareAmount;
	}
	public String getSoftwareTypeName() {
		return softwareTypeName;
	}
	public void setSoftwareTypeName(String softwareTypeName) {
		this.softwareTypeName = softwareTypeName;
	}
	public String getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

}
