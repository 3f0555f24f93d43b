/*
 * Photo comment bean adding a comment id, text, time and source, all strings, to BaseModel.
 * MicBlogCommentBean and PictureCommentBean extend it without adding fields.
 */
package com.pelnevio.zone.datamodel;

/**
 * 照片的评论
 */
public class PhotoCommentBean extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String commentId;
	private String comment;
	private String time;
	private String from;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
