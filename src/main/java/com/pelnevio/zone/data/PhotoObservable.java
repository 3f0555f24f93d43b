/*
 * One shared Observable for photo-source data: the list and the change flag are set from outside,
 * then notifyObservers reaches the registered observers.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 相片来源观察者
 * @ClassName: PhotoObservable 
 *
 */
public class PhotoObservable extends Observable{
	private static PhotoObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	
	/**
	 * Private so all callers share the instance from getInstance.
	 */
	private PhotoObservable(){}
	
	public static PhotoObservable getInstance() {
		if (null == ins) {
			ins = new PhotoObservable();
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
