/*
 * Serializable base for the app's data beans. It holds the user id, nickname, avatar URL and
 * image, error code and location strings that every subclass inherits. The accessors store and
 * return values unchanged.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 数据模型基类：用户信息、头像与位置
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * transient, so it is not written when a bean is serialized, and it comes back null after
	 * passing through a Bundle or Intent.
	 */
	private transient Bitmap bitmap;//头像
	private String userCode;//用户id
	private String nickname;//昵称
	private String headImgUrl;//头像地址
	/**
	 * Starts as "0", so a new bean reports "0" until setErr is called.
	 */
	private String err = "0";//错误信息
	private String wAddress;//所在位置
	/**
	 * Latitude and longitude are kept as text; nothing here parses them.
	 */
	private String latitude;
	private String longitude;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public String getwAddress() {
		return wAddress;
	}

	public void setwAddress(String wAddress) {
		this.wAddress = wAddress;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
