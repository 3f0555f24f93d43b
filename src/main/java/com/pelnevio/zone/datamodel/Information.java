/*
 * Serializable bean for a point-of-interest information item. It holds an id, name, content, time,
 * type code and type name, page URL, phone, city code, distance, review class, sign count, source
 * and image URL, all as strings beside BaseModel's location fields. The accessors store and return
 * values unchanged.
 */
package com.pelnevio.zone.datamodel;

/**
 * 热点信息
 */
public class Information extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String inforId;
	private String inforName;
	private String inforContent;
	private String infortime;
	/**
	 * The type and its name are set independently, and nothing keeps them consistent.
	 */
	private String poiType;
	private String poiTypeName;
	private String poiUrl;
	private String tel;
	private String cityCode;
	/**
	 * Kept as received text, with no unit or parsing applied here.
	 */
	private String distance;
	private String reviewClass;
	/**
	 * A count held as a string; callers must parse it themselves.
	 */
	private String signCount;
	private String source;
	private String poiImgUrl;

	public String getInforId() {
		return inforId;
	}

	public void setInforId(String inforId) {
		this.inforId = inforId;
	}

	public String getInforName() {
		return inforName;
	}

	public void setInforName(String inforName) {
		this.inforName = inforName;
	}

	public String getInforContent() {
		return inforContent;
	}

	public void setInforContent(String inforContent) {
		this.inforContent = inforContent;
	}

	public String getInfortime() {
		return infortime;
	}

	public void setInfortime(String infortime) {
		this.infortime = infortime;
	}

	public String getPoiType() {
		return poiType;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	public String getPoiTypeName() {
		return poiTypeName;
	}

	public void setPoiTypeName(String poiTypeName) {
		this.poiTypeName = poiTypeName;
	}

	public String getPoiUrl() {
		return poiUrl;
	}

	public void setPoiUrl(String poiUrl) {
		this.poiUrl = poiUrl;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getReviewClass() {
		return reviewClass;
	}

	public void setReviewClass(String reviewClass) {
		this.reviewClass = reviewClass;
	}

	public String getSignCount() {
		return signCount;
	}

	public void setSignCount(String signCount) {
		this.signCount = signCount;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setPoiImgUrl(String poiImgUrl) {
		this.poiImgUrl = poiImgUrl;
	}
}
