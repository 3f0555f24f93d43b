/*
 * Personal-information data passes through this single instance: a loader sets the list and raises
 * the change flag, then notifyObservers hands control to each registered observer.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 个人信息观察者
 * @ClassName: InforObservable 
 *
 */
public class InforObservable extends Observable{
	private static InforObservable ins = null;
	private ArrayList<Object> dataList = null;

	private InforObservable(){}

	public static InforObservable getInstance() {
		if (null == ins) {
			ins = new InforObservable();
		}
		return ins;
	}

	public ArrayList<Object> getDataList(){
		return dataList;
	}

	/**
	 * Replaces the reference, so passing null clears the shared list.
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
