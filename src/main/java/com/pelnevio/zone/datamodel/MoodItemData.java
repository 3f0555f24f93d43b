/*
 * A HashMap from string keys to arbitrary values that adds nothing but its own serialVersionUID.
 */
package com.pelnevio.zone.datamodel;

import java.util.HashMap;

public class MoodItemData extends HashMap<String, Object>{

	private static final long serialVersionUID = 1885133483280085069L;

	/**
	 * 构造map
	 */
	public MoodItemData()
	{
		super();
	}
}
