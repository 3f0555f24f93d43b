/*
 * Micro-blog post bean adding an id, content, release time, count and source string to BaseModel.
 * The count is a string, and the accessors store and return values unchanged.
 */
package com.pelnevio.zone.datamodel;

/**
 * 微博
 */
public class MicroBlogging extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String mId;
	private String content;
	private String releaseTime;
	private String mCount;
	private String from;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getmCount() {
		return mCount;
	}

	public void setmCount(String mCount) {
		this.mCount = mCount;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
