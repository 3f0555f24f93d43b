/*
 * Base SAX handler: subclasses add parsed records to listObject, and getList returns that same
 * list.
 */
package com.pelnevio.zone.util;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析基类：子类把每条记录放入listObject
 */
public class BaseXmlHandler extends DefaultHandler {

	protected ArrayList<Object> listObject = new ArrayList<Object>();
	protected String tempString;

	public ArrayList<Object> getList() {
		return listObject;
	}
}
