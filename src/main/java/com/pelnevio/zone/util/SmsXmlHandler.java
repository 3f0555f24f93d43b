/*
 * Builds one SmsModel per sms_record element and adds each finished record to listObject,
 * inherited from BaseXmlHandler. startElement notes the current tag in tempString, characters
 * writes text into the matching field, and endElement clears the tag so whitespace between
 * elements is ignored.
 */
package com.pelnevio.zone.util;

import com.pelnevio.zone.datamodel.SmsModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SmsXmlHandler extends BaseXmlHandler{
	private final String address = "address";
	private final String person = "person";
	private final String body = "body";
    private final String date = "date";
    private final String type = "type";
    private SmsModel smsModel = null;
    private String bodyText = "";
	
	public SmsXmlHandler(){
		super();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(smsModel!=null){
			String valueString = new String(ch, start, length);
			// Turns each two-character backslash-n sequence into a real newline.
			valueString = valueString.replace("\\n", "\n");
			if (this.address.equals(tempString))
			{
				smsModel.setAddress(valueString);
			}else if (this.person.equals(tempString))
			{
			    smsModel.setPerson(valueString);
			}else if (this.body.equals(tempString))
			{
			    // A parser may split one element's text across several calls. The body field
			    // appends to bodyText so the pieces join, while the other fields keep only the
			    // last piece.
			    bodyText = bodyText + valueString;
			    smsModel.setBody(bodyText);
			}else if (this.date.equals(tempString))
			{
				try{
					smsModel.setDate(Long.parseLong(valueString));
				}catch(Exception e){
					// Date text that isn't a number is stored as 0.
					smsModel.setDate(0L);
				}
			}else if (this.type.equals(tempString))
			{
			    smsModel.setType(valueString);
			}
		}
	}

	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if (ConstCls.SMS_XML_RECORD.equals(localName)) {
        	smsModel = new SmsModel();

        }
        tempString = localName;
        // Reset at every element start so one body's text doesn't carry into the next.
        bodyText = "";
    }
    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (ConstCls.SMS_XML_RECORD.equals(localName)) {
            if(smsModel != null){
                listObject.add(smsModel);
                smsModel = null;
            }
        }
        tempString = null;
    }
}
