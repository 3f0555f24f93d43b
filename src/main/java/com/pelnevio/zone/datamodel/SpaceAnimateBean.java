/*
 * Holds one activity entry in a personal space feed: title, subject id, circle, content and data
 * URLs, reply count, time, content, type, message id, image URLs, source, album id and two error
 * flags. toSPISerial converts the entry into an SPhotoItemBean so it can be handled as a photo,
 * and caches the result in spi.
 */
package com.pelnevio.zone.datamodel;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 空间动态内容Bean
 */
public class SpaceAnimateBean extends BaseModel implements Serializable{
	private static final long serialVersionUID = 105L;
	
	/**
	 * Cache for toSPISerial; null until its first call, and not transient, so once built it is
	 * serialized along with the bean.
	 */
	private SPhotoItemBean spi; //图片内容
	private String title;//标题
	private String subjectId;//主题id
	private String belongCircle;//所属圈子
	private String contentUrl;//访问URL
	private String msgNum;//回复数
	private String imgUrl1;//图片Url
	/**
	 * Transient, so Java serialization skips it and a deserialized instance has img1 null until it
	 * is set again.
	 */
	private transient Bitmap img1=null;//小图片
	private String err="0";//发生异常 1 正常或无 0
	private String err1="0";//发生异常 1 正常或无 0

	/**
	 * Returns this class's err field in place of BaseModel's accessor; err1 is not wired to the
	 * inherited accessors.
	 */
	@Override
	public String getErr() {
		return err;
	}

	@Override
	public void setErr(String err) {
		this.err = err;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getImgUrl1() {
		return imgUrl1;
	}

	public void setImgUrl1(String imgUrl1) {
		this.imgUrl1 = imgUrl1;
	}

	public Bitmap getImg1() {
		return img1;
	}

	public void setImg1(Bitmap img1) {
		this.img1 = img1;
	}

	private String time;//时间
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	private String content;//内容
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String type;//类型
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String trendsId;//留言ID
	
	public String getTrendsId() {
		return trendsId;
	}

	public void setTrendsId(String trendsId) {
		this.trendsId = trendsId;
	}
	
	private String dataUrl;
	
	public String getErr1() {
		return err1;
	}

	public void setErr1(String err1) {
		this.err1 = err1;
	}
	
	/**
	 * These four default to "" rather than null; pbId, from and smImgUrl feed toSPISerial, while
	 * instruct is only stored.
	 */
	private String instruct="";
	private String from="";
	private String pbId="";
	private String smImgUrl="";
	
	public String getSmImgUrl() {
		return smImgUrl;
	}

	public void setSmImgUrl(String smImgUrl) {
		this.smImgUrl = smImgUrl;
	}

	public String getPbId() {
		return pbId;
	}

	public void setPbId(String pbId) {
		this.pbId = pbId;
	}
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getInstruct() {
		return instruct;
	}

	public void setInstruct(String instruct) {
		this.instruct = instruct;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getBelongCircle() {
		return belongCircle;
	}

	public void setBelongCircle(String belongCircle) {
		this.belongCircle = belongCircle;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}
	
	/**
	 * Builds the photo only while spi is null, so later calls return the same object even if
	 * fields have changed. It maps subjectId to photoId, title to photoName, time to uploadTime,
	 * imgUrl1 to bigImgUrl and smImgUrl to the head image URL, with the comment count fixed at 1;
	 * fields not set here keep the values a new SPhotoItemBean starts with.
	 */
	public SPhotoItemBean toSPISerial(){
		if(spi==null){
			spi=new SPhotoItemBean();
			spi.setPhotoId(subjectId);
			spi.setPhotoName(title);
			spi.setUploadTime(time);
			spi.setwAddress(getwAddress());
			spi.setPbId(pbId);
			spi.setFrom(from);
			spi.setImgAdvice(1);
			spi.setBigImgUrl(imgUrl1);
			spi.setHeadImgUrl(smImgUrl);
		}
		return spi;
	}
}
