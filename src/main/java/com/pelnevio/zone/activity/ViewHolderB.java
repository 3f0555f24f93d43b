/*
 * Caches one row's name, icon, star, hint and developer views for reuse without repeated lookups.
 */
package com.pelnevio.zone.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 模式B
 * 前端界面缓冲池元素
 */
 public class ViewHolderB {

	    public TextView softNameTxt;
	    public ImageView  headIcon;
	    public ImageView  starImg;
	    
	    public TextView hintTxt;
	    public TextView developerTxt;
	 }
