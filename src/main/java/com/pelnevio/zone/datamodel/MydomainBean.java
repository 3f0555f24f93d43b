/*
 * Serializable bean for a user's own place. It holds a sign-in star, time and count, a numeric id
 * and address, and point-of-interest id, address, name, type, phone, URL, image URL, praise and
 * creation time. Every field except myDomainId is a string, and the accessors store and return
 * values unchanged.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class MydomainBean extends BaseModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String star;
	private String signtime;
	private String signNum;

	public String getSignNum() {
		return signNum;
	}

	public void setSignNum(String signNum) {
		this.signNum = signNum;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	/**
	 * An int, unlike the string ids elsewhere, so a fresh bean reports 0 until it is set.
	 */
	private int myDomainId;//用户id
	/**
	 * Separate from poiAddress and from the inherited wAddress; no setter copies between them.
	 */
	private String address;//用户地址

	public int getMyDomainId()
	{
		return myDomainId;
	}

	public void setMyDomainId(int myDomainId)
	{
		this.myDomainId = myDomainId;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * The point-of-interest fields are set one by one, and nothing ties them to myDomainId.
	 */
	private String poiId;
	private String poiAddress;
	private String poiName;
	private String poiType;
	private String poiTypeName;
	private String tel;
	private String poiUrl;
	private String poiImgUrl;
	private String poiPraise;
	private String createTime;

	public String getPoiId()
	{
		return poiId;
	}

	public void setPoiId(String poiId)
	{
		this.poiId = poiId;
	}

	public String getPoiAddress()
	{
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress)
	{
		this.poiAddress = poiAddress;
	}

	public String getPoiName()
	{
		return poiName;
	}

	public void setPoiName(String poiName)
	{
		this.poiName = poiName;
	}

	public String getPoiType()
	{
		return poiType;
	}

	public void setPoiType(String poiType)
	{
		this.poiType = poiType;
	}

	public String getPoiTypeName()
	{
		return poiTypeName;
	}

	public void setPoiTypeName(String poiTypeName)
	{
		this.poiTypeName = poiTypeName;
	}

	public String getTel()
	{
		return tel;
	}

	public void setTel(String tel)
	{
		this.tel = tel;
	}

	public String getPoiUrl()
	{
		return poiUrl;
	}

	public void setPoiUrl(String poiUrl)
	{
		this.poiUrl = poiUrl;
	}

	public void setPoiImgUrl(String poiImgUrl)
	{
		this.poiImgUrl = poiImgUrl;
	}

	public String getPoiPraise()
	{
		return poiPraise;
	}

	public void setPoiPraise(String poiPraise)
	{
		this.poiPraise = poiPraise;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

}
