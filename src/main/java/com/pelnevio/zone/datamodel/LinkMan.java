/*
 * One data row of a contact as written to and read from backup XML: the MIME type, the display
 * name and the DATA1 and DATA4 column values, all as strings. It is Serializable, which lets lists
 * of it go into a Bundle as the values of the contact map.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

/**
 * 联系人的一条数据
 */
public class LinkMan implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mimetype;
	private String display_name;
	private String data1;
	private String data4;

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}
}
