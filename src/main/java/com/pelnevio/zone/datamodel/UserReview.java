/*
 * Carries one user review record with four string fields (review id, appraise, voice time and
 * review content) plus BaseModel's fields; all are stored and returned as given, with no parsing
 * or defaults, so unset fields read as null.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 拍照与婆婆说的实体
 *
 */
public class UserReview extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userReviewID;//语音条数
	private String appraise;//语音点赞数
	private String userVoiceTime;//语音时长
	private String userReviewContent;//语音内容Url

	public String getUserReviewID() {
		return userReviewID;
	}
	public void setUserReviewID(String userReviewID) {
		this.userReviewID = userReviewID;
	}
	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
	public String getUserVoiceTime() {
		return userVoiceTime;
	}
	public void setUserVoiceTime(String userVoiceTime) {
		this.userVoiceTime = userVoiceTime;
	}
	public String getUserReviewContent() {
		return userReviewContent;
	}
	public void setUserReviewContent(String userReviewContent) {
		this.userReviewContent = userReviewContent;
	}

}
