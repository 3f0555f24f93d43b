/*
 * Shares the friend list through one lazily made instance; observers added to it are called only
 * after setChanged and then notifyObservers run, in that order.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 好友的观察者
 * @ClassName: FriendObservable 
 *
 */
public class FriendObservable extends Observable{
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static FriendObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	
	private FriendObservable(){}
	
	public static FriendObservable getInstance() {
		if (null == ins) {
			ins = new FriendObservable();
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
