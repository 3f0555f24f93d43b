/*
 * Keeps the nearby-collection list in one instance reached through getInstance, so loaders and
 * observers share it; the list is null until it is first set.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 附近收藏观察者
 * @ClassName: PoiCollectObservable 
 *
 */
public class PoiCollectObservable extends Observable{
	
	private static PoiCollectObservable ins = null;
	
	private ArrayList<Object> dataList = null;
	
	private PoiCollectObservable(){}
	
	public static PoiCollectObservable getInstance() {
		if (null == ins) {
			ins = new PoiCollectObservable();
		}
		return ins;
	}
	
	public ArrayList<Object> getDataList(){
		return dataList;
	}
	
	public void setDataList(ArrayList<Object> ls) {
		this.dataList = ls;
	}

	/**
	 * Public so callers can set the flag that lets notifyObservers go ahead.
	 */
	@Override
	public void setChanged() {
		super.setChanged();
	}

	@Override
	public void clearChanged() {
		super.clearChanged();
	}
}
