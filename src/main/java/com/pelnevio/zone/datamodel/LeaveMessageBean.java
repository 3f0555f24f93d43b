/*
 * Message-board entry bean with no fields of its own; it carries only BaseModel's data.
 */
package com.pelnevio.zone.datamodel;

/**
 * 留言
 */
public class LeaveMessageBean extends BaseModel {

	private static final long serialVersionUID = 1L;
}
