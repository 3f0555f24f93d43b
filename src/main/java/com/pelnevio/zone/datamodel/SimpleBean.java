/*
 * Serializable photo holder with an id, an owner and a big-image URL. Values are stored as given.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 可串行化的照片
 */
public class SimpleBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String owner;
	private String bigImgUrl;

	public void setId(String id) {
		this.id = id;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}
}
