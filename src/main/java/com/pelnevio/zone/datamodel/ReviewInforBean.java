/*
 * Bean for a review of an information item, adding a review id, content, time and source, all
 * strings, to BaseModel's fields. The accessors store and return values unchanged.
 */
package com.pelnevio.zone.datamodel;

/**
 * 信息的评论
 */
public class ReviewInforBean extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String reviewId;
	private String reviewContent;
	private String reviewTime;
	private String reviewSources;

	public String getReviewId() {
		return reviewId;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getReviewContent() {
		return reviewContent;
	}

	public void setReviewContent(String reviewContent) {
		this.reviewContent = reviewContent;
	}

	public String getReviewTime() {
		return reviewTime;
	}

	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}

	public String getReviewSources() {
		return reviewSources;
	}

	public void setReviewSources(String reviewSources) {
		this.reviewSources = reviewSources;
	}
}
