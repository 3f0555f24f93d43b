/*
 * Holds one collected photo: collection id, pbId, photo id and name, big and small image URLs,
 * device string, upload time, a validity string, a comment count and an error flag. getAdviceUrl
 * and setAdviceUrl are a second name for photoName. toSerial builds and caches a second
 * CollectPhotoItemBean that carries a chosen set of these values and several values read through
 * BaseModel accessors.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class CollectPhotoItemBean extends BaseModel implements Serializable {

	private static final long serialVersionUID = 109L;
	
	/**
	 * Cache for toSerial; it is null until the first call and then holds the same copy for the
	 * life of this object, while the copy's own pi stays null.
	 */
	private CollectPhotoItemBean pi;

	private String pbId = "";
	
	private String collectId;//收藏id
	
	private String err= "0";//是否有错
	private String bigImgUrl;
	private String smallImgUrl;// 图片地址
	private String from;// 手机型号
	private String uploadTime;
	private String isValid;
	private String photoId="";
	private String photoName;
	
	private int imgAdvice = 0; // 图片点评数
	
	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}


	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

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

	public String getPbId() {
		return pbId;
	}
	
	public void setPbId(String pbId) {
		this.pbId = pbId;
	}

	public String getPhotoId() {
		return photoId;
	}
	
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	
	public int getImgAdvice() {
		return imgAdvice;
	}
	
	/**
	 * Formats the count with the fixed suffix: imgAdvice 3 gives "3条评论", and a new object gives
	 * "0条评论".
	 */
	public String getStrImgAdvice() {
		return imgAdvice + "条评论";
	}
	
	public void setImgAdvice(int imgAdvice) {
		this.imgAdvice = imgAdvice;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	/**
	 * Reads and writes the same photoName field as getPhotoName and setPhotoName, so setting
	 * either one changes what both getters return.
	 */
	public String getAdviceUrl() {
		return photoName;
	}
	
	public void setAdviceUrl(String adviceUrl) {
		this.photoName = adviceUrl;
	}

	
	@Override
	public String getErr() {
		return err;
	}

	@Override
	public void setErr(String err) {
		this.err = err;
	}

	/**
	 * 返回缓存的精简副本(首次调用时创建)
	 * @return 副本对象
	 */
	public CollectPhotoItemBean toSerial(){
		// The copy is built only on the first call. Values changed on this object afterwards do
		// not reach it, and later calls return the copy as it was filled then.
		if(null == pi ){
			pi = new CollectPhotoItemBean();
			
			pi.setCollectId(this.collectId);
			pi.setPbId(this.pbId);
			pi.setBigImgUrl(this.bigImgUrl);
			pi.setErr(this.err);
			pi.setFrom(this.from);
			// These values come through BaseModel accessors rather than fields declared here, so
			// the copy also carries the head image URL, nickname, user code and wAddress.
			pi.setHeadImgUrl(this.getHeadImgUrl());
			pi.setNickname(this.getNickname());
			pi.setPhotoId(this.photoId);
			pi.setImgAdvice(this.imgAdvice);
			pi.setPhotoName(this.photoName);
			pi.setUploadTime(this.uploadTime);
			pi.setUserCode(this.getUserCode());
			pi.setwAddress(this.getwAddress());
			pi.setIsValid(isValid);
		}
		return pi;
		
	}
	
}
