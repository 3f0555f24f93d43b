/*
 * Drives observers of the sign-in center animation through one shared instance holding a list and
 * a public flag, with the change flag raised from outside before notifying.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 签到中心动画观察者
 * @ClassName: SpAnimateObservable 
 *
 */
public class SpAnimateObservable extends Observable{
	
	private static SpAnimateObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	/**
	 * Starts false; this class never reads or sets it.
	 */
	public boolean isObject = false;
	
	private SpAnimateObservable(){}
	
	public static SpAnimateObservable getInstance() {
		if (null == ins) {
			ins = new SpAnimateObservable();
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
