/*
 * A single shared Observable for chat records: whoever loads records stores the list, marks the
 * change and notifies the registered observers, which then read the list back.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 聊天记录观察者
 * @ClassName: ChatRecordObservable 
 *
 */
public class ChatRecordObservable extends Observable{
	/**
	 * Created on the first getInstance call and reused by later calls.
	 */
	private static ChatRecordObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	private ChatRecordObservable(){}
	
	public static ChatRecordObservable getInstance() {
		if (null == ins) {
			ins = new ChatRecordObservable();
		}
		return ins;
	}
	
	public ArrayList<Object> getDataList(){
		return dataList;
	}
	
	public void setDataList(ArrayList<Object> ls) {
		this.dataList = ls;
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}

	@Override
	public void clearChanged() {
		super.clearChanged();
	}
}
