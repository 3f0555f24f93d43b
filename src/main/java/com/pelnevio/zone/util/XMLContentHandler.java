/*
 * Collects one string map per updateApp element, keyed by the child tags app_name, app_package,
 * app_mainCls and app_downloadAdd. startDocument makes a new list, startElement opens a map and
 * notes the current tag, characters stores text for the four known tags, and endElement adds the
 * finished map to the list.
 */
package com.pelnevio.zone.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler{
	public static final String ROOT = "updateApp";
	
	public static final String NAME = "app_name";
	public static final String PACKAGE = "app_package";
	public static final String MAINCLS = "app_mainCls";
	public static final String ADDRESS = "app_downloadAdd";
	private ArrayList<HashMap<String, String>> listMap;
    private HashMap<String,String> map = null;
	private String tempString;
	
	public XMLContentHandler(){
		super();
	}
	
	/**
	 * Null until a parse starts; each new parse replaces the list.
	 */
	public ArrayList<HashMap<String, String>> getListMap() {
		return listMap;
	}
	
	@Override
	public void startDocument() throws SAXException {
		listMap = new ArrayList<HashMap<String, String>>();
	}
	

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(map!=null){
			String valueString = new String(ch, start, length);
			if (NAME.equals(tempString)) {
				// put replaces any earlier value, so a repeated tag keeps only its last text.
				map.put(NAME,valueString);
			}else if (PACKAGE.equals(tempString)) {
				map.put(PACKAGE,valueString);
			}else if (MAINCLS.equals(tempString)) {
				map.put(MAINCLS,valueString);
			}else if(ADDRESS.equals(tempString)){
				map.put(ADDRESS,valueString);
			}
		}
	}

	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (ROOT.equals(localName)) {
        	map = new HashMap<String,String>();
        }
        tempString = localName;
    }
    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (ROOT.equals(localName)) {
            if(map != null){
                listMap.add(map);
                map = null;
            }
        }
        // Clearing the tag stops whitespace after an element from being stored under it.
        tempString = null;
    }
}
