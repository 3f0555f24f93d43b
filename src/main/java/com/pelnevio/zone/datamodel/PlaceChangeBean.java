/*
 * Holds one item shown when switching places: id, type, name, time and content text, an appraise
 * string, big and small picture URLs each with a Bitmap field for the loaded image, the latest
 * comment's nickname, content and time, and two separate error flags. The err accessors override
 * BaseModel's, so code that reads the flag through a BaseModel reference gets this class's own
 * field, while err1 is an independent second flag.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 场所切换实体类
 *
 */
public class PlaceChangeBean extends BaseModel implements Serializable {
	private static final long serialVersionUID = 3L;
	private String inforId;
	private String type;
	private String inforName;
	private String infortime;
	private String inforContent;
	/**
	 * Defaults to the empty string rather than null, so reading it before it is set yields "".
	 */
	private String appraise="";
	private String picBigUrl;
	/**
	 * Null until set; the URL and the Bitmap are stored separately and nothing here keeps them in
	 * step.
	 */
	private Bitmap bigBitmap;
	private String picSmallUrl;
	private Bitmap smallBitmap;
	private String commentNickname;
	private String commentContent;
	private String commentTime;
	private String err="0";// 发生异常 1, 正常或无 0
	private String err1="0";// 发生异常 1, 正常或无 0
	
	/**
	 * Returns this class's err field, which starts as "0", in place of the inherited accessor.
	 */
	@Override
	public String getErr() {
		return err;
	}
	@Override
	public void setErr(String err) {
		this.err = err;
	}
	/**
	 * Second flag with the same "1"/"0" convention as err, but set and read independently of it.
	 */
	public String getErr1() {
		return err1;
	}
	public void setErr1(String err1) {
		this.err1 = err1;
	}
	public String getInforId() {
		return inforId;
	}
	public void setInforId(String inforId) {
		this.inforId = inforId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInforName() {
		return inforName;
	}
	public void setInforName(String inforName) {
		this.inforName = inforName;
	}
	public String getInfortime() {
		return infortime;
	}
	public void setInfortime(String infortime) {
		this.infortime = infortime;
	}
	public String getInforContent() {
		return inforContent;
	}
	public void setInforContent(String inforContent) {
		this.inforContent = inforContent;
	}
	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
	public String getPicBigUrl() {
		return picBigUrl;
	}
	public void setPicBigUrl(String picBigUrl) {
		this.picBigUrl = picBigUrl;
	}
	public Bitmap getBigBitmap() {
		return bigBitmap;
	}
	public void setBigBitmap(Bitmap bigBitmap) {
		this.bigBitmap = bigBitmap;
	}
	public String getPicSmallUrl() {
		return picSmallUrl;
	}
	public void setPicSmallUrl(String picSmallUrl) {
		this.picSmallUrl = picSmallUrl;
	}
	public Bitmap getSmallBitmap() {
		return smallBitmap;
	}
	public void setSmallBitmap(Bitmap smallBitmap) {
		this.smallBitmap = smallBitmap;
	}
	public String getCommentNickname() {
		return commentNickname;
	}
	public void setCommentNickname(String commentNickname) {
		this.commentNickname = commentNickname;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

}
