/*
 * Represents one photo: name, source, upload time, album id, photo id, comment count, big image
 * URL, comment URL and an error flag, on top of BaseModel's user fields. toSerial and toNewSerial
 * copy these values, together with the inherited head image URL, nickname, user code and address,
 * into a fresh instance. toSerial caches its copy in pi and reuses it on later calls, while
 * toNewSerial builds a new copy each time.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class SPhotoItemBean extends BaseModel implements Serializable{
	private static final long serialVersionUID = 109L;
	private String photoName; 
	private String from;
	private String uploadTime;
	/**
	 * Cache for toSerial; null until its first call.
	 */
	private SPhotoItemBean pi;
	
	public String getPhotoName() {
		return photoName;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getUploadTime() {
		return uploadTime;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
	
	private String pbId="";
	public String getPbId() {
		return pbId;
	}
	public void setPbId(String pbId) {
		this.pbId = pbId;
	}
	
	private String photoId="";
	
	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	
	public int getImgAdvice() {
		return imgAdvice;
	}

	public String getStrImgAdvice() {
		// Appends the count to "条评论", so 5 gives "5条评论".
		return imgAdvice+"条评论";
	}

	public void setImgAdvice(int imgAdvice) {
		this.imgAdvice = imgAdvice;
	}
	
	private int imgAdvice=0;;//图片抱怨数
	
	public String getBigImgUrl() {
		return bigImgUrl;
	}
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}
	public String getAdviceUrl() {
		return adviceUrl;
	}
	public void setAdviceUrl(String adviceUrl) {
		this.adviceUrl = adviceUrl;
	}

	private String adviceUrl;

	private String bigImgUrl;
	
	private String err="0";// 1 失败或发生异常  0 正常或无
	
	
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}
	
	public SPhotoItemBean() {
		
	}
	
	/**
	 * Builds the copy only while pi is null, so after the first call it returns the same object
	 * and ignores any field changed since; toNewSerial gives a current snapshot instead.
	 */
	public SPhotoItemBean toSerial(){
		if(pi==null){
			pi=new SPhotoItemBean();
			pi.setPbId(pbId);
			pi.setBigImgUrl(bigImgUrl);
			pi.setErr(err);
			pi.setFrom(from);
			pi.setHeadImgUrl(getHeadImgUrl());
			pi.setNickname(getNickname());
			pi.setPhotoId(photoId);
			pi.setImgAdvice(imgAdvice);
			pi.setPhotoName(photoName);
			pi.setAdviceUrl(adviceUrl);
			pi.setUploadTime(uploadTime);
			pi.setUserCode(getUserCode());
			pi.setwAddress(getwAddress());
		}

		return pi;
	}
	
	/**
	 * The local pi shadows the field, so this never touches the cache and each call returns a
	 * separate copy.
	 */
	public SPhotoItemBean toNewSerial(){
		SPhotoItemBean pi=new SPhotoItemBean();
		pi.setPbId(pbId);
		pi.setBigImgUrl(bigImgUrl);
		pi.setErr(err);
		pi.setFrom(from);
		pi.setHeadImgUrl(getHeadImgUrl());
		pi.setNickname(getNickname());
		pi.setPhotoId(photoId);
		pi.setImgAdvice(imgAdvice);
		pi.setPhotoName(photoName);
		pi.setAdviceUrl(adviceUrl);
		pi.setUploadTime(uploadTime);
		pi.setUserCode(getUserCode());
		pi.setwAddress(getwAddress());
		return pi;
	}
}
