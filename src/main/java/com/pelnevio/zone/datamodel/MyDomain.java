package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class MyDomain extends BaseModel implements Serializable {
	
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

	private int myDomainId;//用户id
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

}
