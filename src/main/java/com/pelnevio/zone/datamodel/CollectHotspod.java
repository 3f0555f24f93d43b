/*
 * Records a hotspot by integer id together with a sign-in time and a star value, both strings,
 * through plain accessors on top of BaseModel.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 热点实体类
 */
public class CollectHotspod extends BaseModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unlike the string ids in the other models, this id is an int, so it reads 0 until set.
	 */
	private int placeId;//热点id
	private String signtime;//签到时间
	private String star;
	

	public int getPlaceId() {
		return placeId;
	}

	public void setPlaceId(int placeId) {
		this.placeId = placeId;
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
}
