/*
 * Shares one instance and one list of nearby-information items between the code that loads them
 * and the observers registered on it.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 周边信息观察者
 * @ClassName: AroundInforObservable 
 *
 */
public class AroundInforObservable extends Observable{
	
	private static AroundInforObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	private AroundInforObservable(){}
	
	public static AroundInforObservable getInstance() {
		if (null == ins) {
			ins = new AroundInforObservable();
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
	 * Made public so outside code can mark a change, since Observable.notifyObservers returns
	 * without calling observers unless this was set.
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
