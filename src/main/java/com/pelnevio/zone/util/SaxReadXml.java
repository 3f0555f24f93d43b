/*
 * Static helpers that parse XML with SAX, either from a stream or from a string, and return the
 * values the handler collected. Each call sets a content handler on an XMLReader, runs parse, and
 * then reads the handler's results. String input is first cut down to the span that runs from the
 * XML declaration to the end of the ConstCls.XML_ROOT_END marker. Stream input is decoded as UTF-8
 * through a Reader.
 */
package com.pelnevio.zone.util;

import com.pelnevio.zone.buss.ContactContentXml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SaxReadXml {
	
	/**
	 * get response from xml document
	 * @param inStream InputStream
	 * @return result ArrayList
	 * @throws Exception
	 */
	public static ArrayList<HashMap<String, String>> readXml(InputStream inStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // XMLContentHandler reads localName, which Android's parser gives and the JVM's only so
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		XMLContentHandler handler = new XMLContentHandler();
		InputStreamReader isr = new InputStreamReader(inStream,ConstCls.UTF8);
		xr.setContentHandler(handler);
		xr.parse(new InputSource(isr));
		// Each call builds a fresh XMLContentHandler, so the list returned here holds only this
		// stream's results.
		return handler.getListMap();
	}
	
	
	public static ArrayList<Object> readXml(String inStr, BaseXmlHandler handler) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // handlers read localName, which Android's parser gives and the JVM's only so
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // The input must contain "<?xml"; otherwise indexOf gives -1 and substring(-1) throws. Any
        // text before the declaration is dropped.
        String s = inStr.substring(inStr.indexOf("<?xml"));
        // Keeps the text up to the end of the first root-end marker. For example, if the marker
        // starts at index 100 and is 7 characters long, s keeps characters 0 to 106 and drops any
        // trailing text.
        s = s.substring(0, s.indexOf(ConstCls.XML_ROOT_END)+ConstCls.XML_ROOT_END.length());
        StringReader read = new StringReader(s);      
        InputSource source = new InputSource(read);
        xr.setContentHandler(handler);
        xr.parse(source);
        return handler.getList();
	}
	
	public static ArrayList<Object> readXmlFromInputStream(InputStream inStream, BaseXmlHandler handler) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // handlers read localName, which Android's parser gives and the JVM's only so
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        InputStreamReader isr = new InputStreamReader(inStream,ConstCls.UTF8);
        InputSource source = new InputSource(isr);
        xr.setContentHandler(handler);
        xr.parse(source);
        return handler.getList();
	}
	
	/**
	 * 读取联系人xml
	 */
	public static HashMap<String,ArrayList<Object>> readContactXml(String ins){
		// Declared outside the try so it can still be read after the catch.
		ContactContentXml saxContent = null;
		try {

			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// Unlike the other helpers, this factory keeps its default setting and is not
			// namespace aware.
			SAXParser parser = saxFactory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			saxContent = new ContactContentXml();
	        String s = ins.substring(ins.indexOf("<?xml"));
	        s = s.substring(0, s.indexOf(ConstCls.XML_ROOT_END)+ConstCls.XML_ROOT_END.length());
	        StringReader read = new StringReader(s);      
	        reader.setContentHandler(saxContent);
	        reader.parse(new InputSource(read));
		} catch (Exception e) {
			// Parse errors are only printed, and the method then goes on to read the map from the
			// handler.
			e.printStackTrace();
		}
        HashMap<String,ArrayList<Object>> al = saxContent.getMapList();
        return al;	
	}


}
