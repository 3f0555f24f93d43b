/*
 * Comment on a photo in an album, with exactly the fields of PhotoCommentBean.
 */
package com.pelnevio.zone.datamodel;

/**
 * 相册中照片的评论，与照片的评论字段相同
 */
public class PictureCommentBean extends PhotoCommentBean {

	private static final long serialVersionUID = 1L;
}
