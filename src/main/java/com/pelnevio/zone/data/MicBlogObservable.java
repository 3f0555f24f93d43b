/*
 * Carries microblog data in one shared Observable whose list and change flag callers set from
 * outside before notifying.
 */
package com.pelnevio.zone.data;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 微博相关观察者
 * @ClassName: MicBlogObservable 
 *
 */
public class MicBlogObservable extends Observable{
	
	private static MicBlogObservable ins = null;
	private ArrayList<Object> dataList = null;
	
	private MicBlogObservable(){}
	
	public static MicBlogObservable getInstance() {
		if (null == ins) {
			ins = new MicBlogObservable();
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
	 * Observable declares this protected; the public override lets the loader raise the flag that
	 * notifyObservers needs.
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
