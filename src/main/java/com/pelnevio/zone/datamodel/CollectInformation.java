/*
 * Holds one item of information that comments refer to. It keeps the hotspot id and name the item
 * belongs to, the item's id, content, release time, comment count and source, two image URLs with
 * a Bitmap slot for each, and two error flags. Values pass through plain accessors unchanged. The
 * only behaviour beyond that is how Java serialization treats the bitmap fields.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 点评需要实体类
 */
public class CollectInformation extends BaseModel implements Serializable {
	
	private static final long serialVersionUID = 3L;
	
	/**
	 * Both flags default to "0"; err backs the overridden BaseModel accessors, while err1 is
	 * reachable only through getErr1 and setErr1.
	 */
	private String err = "0";  //是否有错
	private String err1="0";
	private String hotspotId; // 热点Id
	private String hotspotName;
	/**
	 * Marked transient, so Java serialization skips both bitmaps. A deserialized copy keeps
	 * picBigImgUrl and picsmallImgUrl, but bigBitmap and smallBitmap come back null until set
	 * again.
	 */
	private transient Bitmap bigBitmap;//此对象不存在实体寿中
	private transient Bitmap smallBitmap;//此对象不存在实体寿中
	private String inforId;//资讯Id
	private String inforContent;//资讯内容
	private String releInfortime;//发布时间
	private String commentCount;//点评数量
	private String inforFrom;// 资讯来自哪里
	private String picBigImgUrl;
	private String picsmallImgUrl;
	
	
	@Override
	public String getErr() {
		return err;
	}
	
	@Override
	public void setErr(String err) {
		this.err = err;
	}

	public String getErr1() {
		return err1;
	}

	public void setErr1(String err1) {
		this.err1 = err1;
	}

	public String getHotspotId() {
		return hotspotId;
	}

	public void setHotspotId(String hotspotId) {
		this.hotspotId = hotspotId;
	}

	public String getHotspotName() {
		return hotspotName;
	}

	public void setHotspotName(String hotspotName) {
		this.hotspotName = hotspotName;
	}

	public Bitmap getBigBitmap() {
		return bigBitmap;
	}

	public void setBigBitmap(Bitmap bigBitmap) {
		this.bigBitmap = bigBitmap;
	}

	public Bitmap getSmallBitmap() {
		return smallBitmap;
	}

	public void setSmallBitmap(Bitmap smallBitmap) {
		this.smallBitmap = smallBitmap;
	}

	public String getInforId() {
		return inforId;
	}

	public void setInforId(String inforId) {
		this.inforId = inforId;
	}

	public String getInforContent() {
		return inforContent;
	}

	public void setInforContent(String inforContent) {
		this.inforContent = inforContent;
	}

	public String getReleInfortime() {
		return releInfortime;
	}

	public void setReleInfortime(String releInfortime) {
		this.releInfortime = releInfortime;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getInforFrom() {
		return inforFrom;
	}

	public void setInforFrom(String inforFrom) {
		this.inforFrom = inforFrom;
	}

	public String getPicBigImgUrl() {
		return picBigImgUrl;
	}

	public void setPicBigImgUrl(String picBigImgUrl) {
		this.picBigImgUrl = picBigImgUrl;
	}

	public String getPicsmallImgUrl() {
		return picsmallImgUrl;
	}

	public void setPicsmallImgUrl(String picsmallImgUrl) {
		this.picsmallImgUrl = picsmallImgUrl;
	}
	
}
