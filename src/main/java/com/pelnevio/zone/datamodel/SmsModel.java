/*
 * Stores one SMS record (address, sender, body, timestamp, type and a display name) and turns it
 * into two outputs: toString builds an XML-style sms_record string, and toHashMap builds a map of
 * display strings for a list row. setDate keeps a formatted copy of the timestamp in dateStr,
 * which toHashMap reads, so a date must go through setDate for the row to show it.
 */
package com.pelnevio.zone.datamodel;

import com.pelnevio.zone.R;
import com.pelnevio.zone.util.SpecialCharacterDeal;
import com.pelnevio.zone.util.TransferCls;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * 短信历史记录model。包括：发件人、发件人姓名、短信内容、短信时间、短信类型。 1收；2发；3草稿；4发件箱；5发件失败 ；6待发送
 *
 */
public class SmsModel implements Serializable {

    private static final long serialVersionUID = -2202736259576051072L;
    private String address = "";// 发件人
    private String person = "";// 发件人姓名
    private String body = "";// 短信内容
    private long date = 0;// 短信时间
    private String type = "";// 短信类型
    private String personName = "";
    private String dateStr = "";

    public String getDateStr() {
        return dateStr;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
        // Only positive timestamps are formatted; zero or negative leaves dateStr at its previous
        // value, which is "" if never set.
        if (date > 0) {
            Date dd = new Date(date);
            dateStr = TransferCls.dateFormate.format(dd);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append("<sms_record>");
        // Each element is written only when its field is non-null and non-blank after trimming;
        // address and body pass through SpecialCharacterDeal.dealEncode, while person and type are
        // written trimmed but otherwise as is.
        if (address != null && !"".equals(address.trim())) {
            sb.append("<address>" + SpecialCharacterDeal.dealEncode(address.trim())
                    + "</address>");
        }
        if (person != null && !"".equals(person.trim())) {
            sb.append("<person>" + person.trim() + "</person>");
        }
        if (body != null && !"".equals(body.trim())) {
            sb.append("<body><![CDATA[" + SpecialCharacterDeal.dealEncode(body.trim()) + "]]></body>");
        }
        // A date of 0 leaves out the date element; a positive date is written as raw milliseconds,
        // not as dateStr.
        if (date > 0) {
            sb.append("<date>" + date + "</date>");
        }
        if (type != null && !"".equals(type.trim())) {
            sb.append("<type>" + type.trim() + "</type>");
        }
        sb.append("</sms_record>");

        return sb.toString();
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> tmp = new HashMap<String, Object>();
        // This local shadows the field and stays "" unless the display name is non-empty.
        String personName = "";
        if (this.personName != null && !"".equals(this.personName)) {
            personName = this.personName;
            // With a name the address entry reads name(address), so "Home" and "10086" give
            // "Home(10086)"; otherwise it is the bare address.
            tmp.put("address", new StringBuilder().append(this.personName)
                    .append("(").append(address).append(")").toString());
        } else {
            tmp.put("address", address);
        }
        tmp.put("person", personName);
        String sbody = body;
        // Bodies longer than 40 characters are cut to the first 36 plus "...", so a 50-character
        // body becomes 39 characters; a body of exactly 40 is kept whole.
        if (body.length() > 40) {
            sbody = body.substring(0, 36) + "...";
        }
        tmp.put("body", sbody);
        tmp.put("date", dateStr);
        // Both branches store the same drawable id, so the image entry does not vary with type
        // here.
        if ("1".equals(type)) {
            tmp.put("image", R.drawable.close_sms); // 收
        } else {
            tmp.put("image", R.drawable.close_sms); // 发
        }
        tmp.put("type", type);

        return tmp;
    }

}
