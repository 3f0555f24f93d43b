/*
 * Holds an information id and a large photo link and converts them into a SimpleBean whose owner
 * is the user code inherited from BaseModel.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class HotspotPhotoBean extends BaseModel implements Serializable {

	private static final long serialVersionUID = -2436881207969855106L;
	private String inforId;
	private String photoBigUrl;
	private SimpleBean sb;
	public String getInforId() {
		return inforId;
	}
	public void setInforId(String inforId) {
		this.inforId = inforId;
	}
	public String getPhotoBigUrl() {
		return photoBigUrl;
	}
	public void setPhotoBigUrl(String photoBigUrl) {
		this.photoBigUrl = photoBigUrl;
	}
	/**
	 * Builds the SimpleBean once and returns the cached copy after that, so later setter calls are
	 * not reflected in it.
	 */
	public SimpleBean toSerial()
	{
		if (null == sb)
		{
			sb = new SimpleBean();
			sb.setBigImgUrl(photoBigUrl);
			sb.setOwner(getUserCode());
			sb.setId(inforId);
		}
		return sb;
	}
}
