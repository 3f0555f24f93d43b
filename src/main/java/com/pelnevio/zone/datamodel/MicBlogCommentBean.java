/*
 * Micro-blog comment bean that inherits every field and accessor from PhotoCommentBean and adds
 * none.
 */
package com.pelnevio.zone.datamodel;

/**
 * 微博的评论，与照片的评论字段相同
 */
public class MicBlogCommentBean extends PhotoCommentBean {

	private static final long serialVersionUID = 1L;
}
