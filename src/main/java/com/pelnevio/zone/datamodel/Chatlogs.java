/*
 * Serializable chat-record bean holding the chat id, the other party's id, the content, time,
 * message type, read flag and record count, all as strings, on top of BaseModel. The accessors
 * store and return values unchanged, and nothing here parses the time or the count.
 */
package com.pelnevio.zone.datamodel;

/**
 * 聊天记录
 */
public class Chatlogs extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String chatId;
	private String oId;
	private String chatContent;
	private String chatTime;
	private String msgType;
	/**
	 * The read flag is a string, not a boolean.
	 */
	private String read;
	private String recordCount;

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(String recordCount) {
		this.recordCount = recordCount;
	}
}
