/*
 * Holds the current user's own detail data in one lazily built instance, so every screen observing
 * it reads the same list after a notification.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 自己详情观察者
 * @ClassName: MyInforObservable 
 *
 */
public class MyInforObservable extends Observable{
	
	private static MyInforObservable ins = null;
	private ArrayList<Object> dataList = null;

	/**
	 * Private so getInstance is the only way to obtain it.
	 */
	private MyInforObservable(){}

	public static MyInforObservable getInstance() {
		if (null == ins) {
			ins = new MyInforObservable();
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
