/*
 * SAX handler that rebuilds the contact map from backup XML. Each contact element becomes one
 * LinkMan, and its mimetype, display_name, data1 and data4 children fill its fields. Finished
 * LinkMan objects are grouped in mapList under their display name, in document order. getMapList
 * is read once the parse is done.
 */
package com.pelnevio.zone.buss;

import com.pelnevio.zone.datamodel.LinkMan;
import com.pelnevio.zone.util.SpecialCharacterDeal;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析联系人xml：每个contact元素是一条LinkMan，按联系人姓名归类
 */
public class ContactContentXml extends DefaultHandler {

	public static final String RECORD = "contact";
	private HashMap<String, ArrayList<Object>> mapList = new HashMap<String, ArrayList<Object>>();
	private LinkMan linkMan = null;
	private StringBuilder value = new StringBuilder();

	public HashMap<String, ArrayList<Object>> getMapList() {
		return mapList;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (RECORD.equals(name)) {
			linkMan = new LinkMan();
		}
		// Clears the buffer at each start tag, because characters can arrive in several calls for
		// one element.
		value.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		// End tags outside a contact element are ignored.
		if (linkMan == null) {
			return;
		}
		// Text is run through SpecialCharacterDeal.dealDecode before it is stored.
		String text = SpecialCharacterDeal.dealDecode(value.toString());
		if ("mimetype".equals(name)) {
			linkMan.setMimetype(text);
		} else if ("display_name".equals(name)) {
			linkMan.setDisplay_name(text);
		} else if ("data1".equals(name)) {
			linkMan.setData1(text);
		} else if ("data4".equals(name)) {
			linkMan.setData4(text);
		} else if (RECORD.equals(name)) {
			// A contact without a display_name element is grouped under the null key.
			ArrayList<Object> ls = mapList.get(linkMan.getDisplay_name());
			if (ls == null) {
				ls = new ArrayList<Object>();
				mapList.put(linkMan.getDisplay_name(), ls);
			}
			ls.add(linkMan);
			linkMan = null;
		}
		value.setLength(0);
	}
}
