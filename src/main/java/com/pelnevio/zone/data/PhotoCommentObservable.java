/*
 * Carries photo comments as a typed list of PhotoCommentBean in one shared instance, so observers
 * get beans without casting after a setChanged and notifyObservers pair.
 */
package com.pelnevio.zone.data;

import com.pelnevio.zone.datamodel.PhotoCommentBean;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 图片评论信息观察者
 * @ClassName: PhotoCommentObservable 
 *
 */
public class PhotoCommentObservable extends Observable{
	private static PhotoCommentObservable ins = null;
	
	private ArrayList<PhotoCommentBean> dataList = null;
	
	/**
	 * Public flag that starts false; nothing in this class reads or changes it.
	 */
	public boolean isaddObject = false;
	
	private PhotoCommentObservable(){}
	
	public static PhotoCommentObservable getInstance() {
		if (null == ins) {
			ins = new PhotoCommentObservable();
		}
		return ins;
	}
	
	/**
	 * 设置评论信息
	 * @param beanList
	 */
	public void setDataList(ArrayList<PhotoCommentBean> beanList) {
		// Keeps the caller's list itself, so later changes to it are seen by observers.
		this.dataList = beanList;
	}
	
	/**
	 * 获取评论信息
	 * @return
	 */
	public ArrayList<PhotoCommentBean> getDataList(){
		return dataList;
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
