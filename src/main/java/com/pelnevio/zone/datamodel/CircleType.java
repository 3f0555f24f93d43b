/*
 * Describes one circle category by id, name and a circleNum string, and formats the name together
 * with that value for display.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class CircleType implements Serializable {
	private static final long serialVersionUID = 108L;

	private String id;
	private String name;
	private String circleNum;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns "" when name is null; otherwise it appends circleNum in parentheses. For example,
	 * name "Sports" with circleNum "12" gives "Sports(12)", and a null circleNum gives
	 * "Sports(null)".
	 */
	public String getName() {
		return name==null?"":(name+"("+circleNum+")");
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCircleNum() {
		return circleNum;
	}
	public void setCircleNum(String circleNum) {
		this.circleNum = circleNum;
	}
}
