/*
 * Holds a saved point of interest: the collection record (id and time) and the place's id, name,
 * type, phone, address, links and praise count, all as strings. toInformation maps these onto an
 * Information object, adding the longitude and latitude inherited from BaseModel. That object is
 * built on the first call and cached in infoObj.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class POICollectBean extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * collectId and poiId start as empty strings rather than null, while the other fields stay
	 * null until set.
	 */
	private String collectId = "";//收藏ID
	private String collectTime;//收藏时间
	private String poiId = "";//POI的ID
	private String poiAddress;//地址
	private String poiName;//名称
	private String poiTypeName;//类型名称
	private String poiType;//类型编码
	private String poiTel;//电话
	private String poiUrl;//信息URL
	private String poiImgUrl;//POI图片
	private String poiPraise;//好评数
	private Information infoObj;

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiTypeName() {
		return poiTypeName;
	}

	public void setPoiTypeName(String poiTypeName) {
		this.poiTypeName = poiTypeName;
	}

	public String getPoiType() {
		return poiType;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	public String getPoiTel() {
		return poiTel;
	}

	public void setPoiTel(String poiTel) {
		this.poiTel = poiTel;
	}

	public String getPoiUrl() {
		return poiUrl;
	}

	public void setPoiUrl(String poiUrl) {
		this.poiUrl = poiUrl;
	}

	public String getPoiImgUrl() {
		return poiImgUrl;
	}

	public void setPoiImgUrl(String poiImgUrl) {
		this.poiImgUrl = poiImgUrl;
	}

	public String getPoiPraise() {
		return poiPraise;
	}

	public void setPoiPraise(String poiPraise) {
		this.poiPraise = poiPraise;
	}
	
	/**
	 * Returns the same Information on every call after the first, so setter changes made later are
	 * not copied across. The address goes to setwAddress and the praise count to setReviewClass.
	 * The city code is always set to an empty string, since this bean holds no city.
	 */
	public Information toInformation()
	{
		if (null == this.infoObj)
		{
			this.infoObj = new Information();
			this.infoObj.setCityCode("");
			this.infoObj.setInforId(this.poiId);
			this.infoObj.setInforName(this.poiName);
			this.infoObj.setTel(this.poiTel);
			this.infoObj.setwAddress(this.poiAddress);
			this.infoObj.setPoiType(this.poiType);
			this.infoObj.setPoiTypeName(this.poiTypeName);
			this.infoObj.setLongitude(this.getLongitude());
			this.infoObj.setLatitude(this.getLatitude());
			this.infoObj.setPoiUrl(this.poiUrl);
			this.infoObj.setPoiImgUrl(this.poiImgUrl);
			this.infoObj.setReviewClass(this.poiPraise);
		}
		
		return this.infoObj;
	}
}
