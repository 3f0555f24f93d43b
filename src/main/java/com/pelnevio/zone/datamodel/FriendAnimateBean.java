/*
 * Holds one feed entry (id, text, time, image links, source and photo-box id) as strings plus an
 * optional decoded image, and turns it on demand into an SPhotoItemBean for code that works with
 * photo items. Values arrive through the setters. toSPISerial then copies them into a cached
 * SPhotoItemBean, together with the user code and address inherited from BaseModel. The copy is
 * built only once, so setters called after the first conversion do not reach it.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FriendAnimateBean extends BaseModel implements Serializable{
	private static final long serialVersionUID = 105L;
	private String mainId;
	private String contentUrl;//主题内容的url
	private String msgNum;//相关信息的条目数（好友时为回复的数量）
	/**
	 * Both error markers start as "0" rather than null, so a bean whose markers were never set
	 * still reads back a value.
	 */
	private String err1 = "0";
	private String from = "";//消息来源（朋友圈信息就两种：自己和好友）
	private String pbId = "";//关联的图片盒
	private String smImgUrl = "";//头像图片
	private String content;
	private String imgUrl1;
	private String time;
	private String type;
	/**
	 * Marked transient, so default serialization skips the Bitmap; a deserialized copy comes back
	 * with this null, and the image must be loaded again from imgUrl1.
	 */
	private transient Bitmap img1 = null;
	private String err = "0";
	private String dataUrl;
	
	/**
	 * Filled by the first call to toSPISerial. Unlike img1 it is not transient, so it is written
	 * out with the bean.
	 */
	private SPhotoItemBean spi;
	
	public String getSmImgUrl()
	{
		return smImgUrl;
	}

	public void setSmImgUrl(String smImgUrl)
	{
		this.smImgUrl = smImgUrl;
	}

	public String getPbId()
	{
		return pbId;
	}
	
	public void setPbId(String pbId)
	{
		this.pbId = pbId;
	}
	
	public String getFrom()
	{
		return from;
	}
	
	public void setFrom(String from)
	{
		this.from = from;
	}
	
	public String getMainId()
	{
		return mainId;
	}
	
	public void setMainId(String subjectId)
	{
		this.mainId = subjectId;
	}
	
	public String getContentUrl()
	{
		return contentUrl;
	}
	
	public void setContentUrl(String contentUrl)
	{
		this.contentUrl = contentUrl;
	}
	
	public String getMsgNum()
	{
		return msgNum;
	}
	
	public void setMsgNum(String msgNum)
	{
		this.msgNum = msgNum;
	}
	
	public String getErr1()
	{
		return err1;
	}
	
	public void setErr1(String err1)
	{
		this.err1 = err1;
	}
	
	public String getErr()
	{
		return err;
	}
	
	public void setErr(String err)
	{
		this.err = err;
	}
	
	public String getDataUrl()
	{
		return dataUrl;
	}
	
	public void setDataUrl(String dataUrl)
	{
		this.dataUrl = dataUrl;
	}
	
	public String getImgUrl1()
	{
		return imgUrl1;
	}
	
	public void setImgUrl1(String imgUrl1)
	{
		this.imgUrl1 = imgUrl1;
	}
	
	public Bitmap getImg1()
	{
		return img1;
	}
	
	public void setImg1(Bitmap img1)
	{
		this.img1 = img1;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public void setTime(String time)
	{
		this.time = time;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * Builds the SPhotoItemBean on the first call and returns that same instance afterwards; the
	 * content text becomes the photo name, imgUrl1 the large image and smImgUrl the head image.
	 */
	public SPhotoItemBean toSPISerial()
	{
		if (null == spi)
		{
			spi = new SPhotoItemBean();
			spi.setUserCode(getUserCode());
			spi.setPhotoId(mainId);
			spi.setPhotoName(content);
			spi.setUploadTime(this.time);
			spi.setwAddress(getwAddress());
			spi.setPbId(this.pbId);
			spi.setFrom(from);
			// Always 1 here, whatever msgNum holds, unlike the parsed count used by NewThingBean.
			spi.setImgAdvice(1);
			spi.setBigImgUrl(this.imgUrl1);
			spi.setHeadImgUrl(smImgUrl);
		}
		
		return spi;
	}
}
