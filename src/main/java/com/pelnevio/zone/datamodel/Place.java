/*
 * Carries a place record on top of BaseModel's shared fields: a numeric place id, plus sign time,
 * sign count and star values kept as raw strings, set and read through plain accessors with no
 * checks.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class Place extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int placeId;
	private String signtime;
	private String signNum;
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
	public String getSignNum() {
		return signNum;
	}
	public void setSignNum(String signNum) {
		this.signNum = signNum;
	}
	public String getStar() {
		return star;
	}
	public void setStar(String star) {
		this.star = star;
	}
}
