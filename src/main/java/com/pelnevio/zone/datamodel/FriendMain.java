/*
 * Carries a friend-list entry's type, time, record count, last message body and read flag as
 * strings, on top of the fields inherited from BaseModel.
 */
package com.pelnevio.zone.datamodel;

import java.io.Serializable;

public class FriendMain extends BaseModel implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * None of the five fields has a default, so each stays null until its setter runs; callers
	 * must allow for null, for example when showing the count or the last body.
	 */
	private String friendType;
	private String friendTime;
	private String recordCount;
	private String lastbody;
	private String read;
	
	public String getFriendType()
	{
		return friendType;
	}
	
	public void setFriendType(String friendType)
	{
		this.friendType = friendType;
	}
	
	public String getFriendTime()
	{
		return friendTime;
	}
	
	public void setFriendTime(String friendTime)
	{
		this.friendTime = friendTime;
	}
	
	public String getRecordCount()
	{
		return recordCount;
	}
	
	public void setRecordCount(String recordCount)
	{
		this.recordCount = recordCount;
	}
	
	public String getLastbody()
	{
		return lastbody;
	}
	
	public void setLastbody(String lastbody)
	{
		this.lastbody = lastbody;
	}
	
	public String getRead()
	{
		return read;
	}
	
	public void setRead(String read)
	{
		this.read = read;
	}
	
}
