/*
 * Keeps one lazily created instance that carries a list for observers of the hot-app data. Callers
 * set the list, raise the change flag and then notify, because Observable skips notification while
 * the flag is clear.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 热点应用观察者
 * @ClassName: AppReviewObservable 
 *
 */
public class AppReviewObservable extends Observable{
	
	private static AppReviewObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	private AppReviewObservable(){}
	
	public static AppReviewObservable getInstance() {
		if (null == ins) {
			ins = new AppReviewObservable();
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
