/*
 * Looks up a contact's display name for a phone number through the contacts provider's phone
 * lookup, and fills in missing sender names on a list of SMS models one entry at a time.
 */
package com.pelnevio.zone.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelnevio.zone.datamodel.SmsModel;

import java.util.List;

public class FindPersonByPhone {
	private Context context = null;
	public FindPersonByPhone(Context con){
		this.context = con;
	}
	/**
	 * Returns "" when the query yields no cursor or no match. Otherwise it returns the name from
	 * the first matching row.
	 */
	public String findPersonByPhone(String phone) {  
	    String perName = "";
	    // Uri.encode escapes characters such as "+" so that the whole number becomes one path
	    // segment of the filter URI.
	    Uri uri = Uri.withAppendedPath(  
	            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));  
	    String[] fields = { ContactsContract.Data.DISPLAY_NAME }; 
	    
	    ContentResolver cr = context.getContentResolver();  
	    Cursor cur = cr.query(uri, fields, null, null, null);  
	    if (cur != null) {  
	        if (cur.moveToFirst()) {
	        	perName = cur.getString(0); 
	        }  
	        cur.close();  
	    }
	    return perName;  
	}
	
	/**
	 * Every element is cast to SmsModel, so any other type throws ClassCastException. Names that
	 * are already set are kept, and a failed lookup stores "".
	 */
	public void findPersonByPhone(List<Object> list){
		for(Object obj:list){
			SmsModel smsModel = (SmsModel)obj;
			if(smsModel.getPersonName()==null||"".equals(smsModel.getPersonName())){
				String address = smsModel.getAddress();
				String personName = this.findPersonByPhone(address);
				smsModel.setPersonName(personName);
			}
		}
	}

}
