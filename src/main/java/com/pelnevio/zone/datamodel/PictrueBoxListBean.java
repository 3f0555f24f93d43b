/*
 * Holds one entry in a list of photo boxes: box id, cover image link and optional decoded image,
 * name, description, photo count, last update time, a photo name, a sub link and an error marker,
 * on top of the fields inherited from BaseModel.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PictrueBoxListBean extends BaseModel
								implements Serializable
{
	
	private static final long serialVersionUID = 107L;

	private String pbId;
	private String imageUrl;
	private String picBoxName;
	private String picBoxInfo;
	/**
	 * The photo count is kept as a string exactly as set, so it must be parsed before any
	 * arithmetic.
	 */
	private String count;
	private Bitmap bitmap = null;
	/**
	 * Defaults to "0", and the bitmap defaults to null; the other fields stay null until set.
	 */
	private String err = "0";
	private String lastTime;
	private String photoName;
	
	public String getPhotoName()
	{
		return photoName;
	}

	public void setPhotoName(String photoName)
	{
		this.photoName = photoName;
	}

	public String getPbId()
	{
		return pbId;
	}
	
	public void setPbId(String pbId)
	{
		this.pbId = pbId;
	}
	
	public String getImageUrl()
	{
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	public String getPicBoxName()
	{
		return picBoxName;
	}
	
	public void setPicBoxName(String picBoxName)
	{
		this.picBoxName = picBoxName;
	}
	
	public String getCount()
	{
		return count;
	}
	
	public void setCount(String count)
	{
		this.count = count;
	}
	
	public String getLastTime()
	{
		return lastTime;
	}
	
	public void setLastTime(String lastTime)
	{
		this.lastTime = lastTime;
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
	
	public String getPicBoxInfo()
	{
		return picBoxInfo;
	}
	
	public void setPicBoxInfo(String picBoxInfo)
	{
		this.picBoxInfo = picBoxInfo;
	}
	
	public String getErr()
	{
		return err;
	}
	
	public void setErr(String err)
	{
		this.err = err;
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
	 * Declared after its accessors, which Java allows. It has no default, so getSubUrl returns
	 * null until set.
	 */
	private String subUrl;

}
