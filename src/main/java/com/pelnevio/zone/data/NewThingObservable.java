/*
 * Shares news-feed data through one lazily created instance; callers store the list, raise the
 * change flag and notify observers, who read it back with getDataList.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 新鲜事观察者
 * @ClassName: NewThingObservable 
 *
 */
public class NewThingObservable extends Observable{
	
	private static NewThingObservable ins = null;
	private ArrayList<Object> dataList = null;
	/**
	 * Public flag that starts false; no method in this class reads or sets it.
	 */
	public boolean isObject = false;
	
	private NewThingObservable(){}
	
	public static NewThingObservable getInstance() {
		if (null == ins) {
			ins = new NewThingObservable();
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
