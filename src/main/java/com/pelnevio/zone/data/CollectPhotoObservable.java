/*
 * Holds the collected-photo list in one shared instance, so a loader and its observers see the
 * same data through getDataList.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 相片收藏观察者
 * @ClassName: CollectPhotoObservable 
 *
 */
public class CollectPhotoObservable extends Observable{
	
	private static CollectPhotoObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	
	private CollectPhotoObservable(){}
	
	public static CollectPhotoObservable getInstance() {
		if (null == ins) {
			ins = new CollectPhotoObservable();
		}
		return ins;
	}
	
	public ArrayList<Object> getDataList(){
		return dataList;
	}
	
	/**
	 * Stores the given list itself, not a copy, so later edits the caller makes to it show through
	 * getDataList.
	 */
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
