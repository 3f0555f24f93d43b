/*
 * One shared instance carries sign-in data between the code that fetches it and its observers; the
 * list stays null until setDataList is first called.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 签到观察者
 * @ClassName: DoSignObservable 
 *
 */
public class DoSignObservable extends Observable{
	
	
	private static DoSignObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	private DoSignObservable(){}
	
	public static DoSignObservable getInstance() {
		if (null == ins) {
			ins = new DoSignObservable();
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

	/**
	 * Public so callers can drop a pending change without notifying anyone.
	 */
	@Override
	public void clearChanged() {
		super.clearChanged();
	}
}
