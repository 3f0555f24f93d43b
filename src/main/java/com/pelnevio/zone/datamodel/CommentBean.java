/*
 * Comment bean for a news item, adding an id, the comment text and its time as strings to
 * BaseModel's fields.
 */
package com.pelnevio.zone.datamodel;

/**
 * 新鲜事的评论
 */
public class CommentBean extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String commentID;
	private String comment;
	private String commentTime;

	public String getCommentID() {
		return commentID;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
