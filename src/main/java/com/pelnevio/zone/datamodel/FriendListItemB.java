/*
 * Friend-list entry bean that adds a head URL and a time string; headUrl is separate from the
 * inherited headImgUrl.
 */
package com.pelnevio.zone.datamodel;

/**
 * 好友列表项
 */
public class FriendListItemB extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String headUrl;
	private String time;

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
