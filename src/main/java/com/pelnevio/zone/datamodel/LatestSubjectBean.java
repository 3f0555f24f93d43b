/*
 * Holds one recent discussion subject: title, time, author nickname and head image, reply and read
 * counts, owning circle, links and an optional decoded image. It keeps its own userCode rather
 * than extending BaseModel. Two getters build display text by joining a Chinese label to a count.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LatestSubjectBean implements Serializable {
	
	private static final long serialVersionUID = 114L;

	private String subject;
	
	private String time;
	
	public String getBelongCircle()
	{
		return belongCircle;
	}

	public void setBelongCircle(String belongCircle)
	{
		this.belongCircle = belongCircle;
	}

	/**
	 * Puts the label before the number, so readTimes 3 gives "阅读次数3" and the untouched default
	 * gives "阅读次数0".
	 */
	public String getStrReadTimes()
	{
		return "阅读次数" + readTimes;
	}
	
	public int getReadTimes()
	{
		return readTimes;
	}

	public void setReadTimes(int readTimes)
	{
		this.readTimes = readTimes;
	}

	public String getSubUrl()
	{
		return subUrl;
	}

	public void setSubUrl(String subUrl)
	{
		this.subUrl = subUrl;
	}

	/**
	 * Puts the label after the count: msgNum "5" gives "5回贴" and the default gives "0回贴". A msgNum
	 * set to null gives "null回贴", because string concatenation prints null as text.
	 */
	public String getStrMsgNum()
	{
		return this.msgNum + "回贴";
	}
	
	public String getMsgNum()
	{
		return msgNum;
	}

	public void setMsgNum(String msgNum)
	{
		this.msgNum = msgNum;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * These fields are declared below the methods that use them, which Java allows. Defaults are
	 * "0" for msgNum and err, 0 for readTimes, empty strings for subjectID and contentUrl, and
	 * null for the rest.
	 */
	private String headImgUrl;
	private String nickname;
	private Bitmap bitmap = null;
	private String userCode;
	private String subUrl;
	private String msgNum = "0";
	private String err = "0";
	private int readTimes = 0;
	public String getSubjectID()
	{
		return subjectID;
	}

	public void setSubjectID(String subjectID)
	{
		this.subjectID = subjectID;
	}

	private String subjectID = "";
	private String belongCircle;
	
	private String contentUrl = "";
	public String getContentUrl()
	{
		return contentUrl;
	}

	public void setContentUrl(String contentUrl)
	{
		this.contentUrl = contentUrl;
	}


}
