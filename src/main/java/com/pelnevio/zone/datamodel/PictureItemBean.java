/*
 * Holds one picture entry: its id, small and large image URLs, a comment URL, a comment count, an
 * error flag string and an optional decoded Bitmap, all set and read through plain accessors.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 图片集合Bean
 *
 */
public class PictureItemBean implements Serializable{
	private static final long serialVersionUID = 109L;
	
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
		// Appends the count to the suffix "条评论", so a count of 3 gives "3条评论" and the default 0
		// gives "0条评论".
		return imgAdvice+"条评论";
	}

	public void setImgAdvice(int imgAdvice) {
		this.imgAdvice = imgAdvice;
	}
	
	private int imgAdvice=0;;//图片抱怨数
	private String photoId="";
	
	public String getBigImgUrl() {
		return bigImgUrl;
	}
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}
	
	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	public String getAdviceUrl() {
		return adviceUrl;
	}
	public void setAdviceUrl(String adviceUrl) {
		this.adviceUrl = adviceUrl;
	}

	private String smallImgUrl;
	
	private String bigImgUrl;
	
	private String adviceUrl;
	
	private String err="0";// 1 失败或发生异常  0 正常或无
	
	
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}

	/**
	 * Starts null until a caller supplies an image, so getBitmap returns null before setBitmap is
	 * called.
	 */
	private Bitmap bitmap=null;
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
