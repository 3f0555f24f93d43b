/*
 * Holds one post in a circle: its subject id and text, subject and content URLs, and the poster's
 * head image URL, nickname, user code and time. It also keeps a reply count, an error flag and a
 * Bitmap slot. It does not extend BaseModel, so its err accessors override nothing. Besides plain
 * accessors, it builds one display string from the reply count.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CircleTypeBean implements Serializable {

	private static final long serialVersionUID = 116L;

	/**
	 * Starts as "" rather than null, so getSubjectID does not return null on a new object.
	 */
	private String subjectID="";
	private String subject;
	private String subUrl;
	private String headImgUrl;
	/**
	 * Null until a caller stores a Bitmap with setBitmap; nothing here fills it from headImgUrl.
	 */
	private Bitmap bitmap = null;
	private String nickname;
	private String userCode;
	private String time;
	private String contentUrl;
	
	/**
	 * Kept as a string defaulting to "0", so getStrMsgNum has a number to show before any count is
	 * set.
	 */
	private String msgNum = "0";

	private String err = "0";
	
	public String getContentUrl() {
		return contentUrl;
	}
	
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public void setSubjectID(String circleID) {
		this.subjectID = circleID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	
	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Appends the fixed suffix to the raw count without parsing it: msgNum "5" gives "5条回贴", and
	 * the default gives "0条回贴".
	 */
	public String getStrMsgNum() {
		return msgNum+"条回贴";
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}
	
	public String getSubUrl() {
		return subUrl;
	}
	public void setSubUrl(String subUrl) {
		this.subUrl = subUrl;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}
}
