/*
 * Caches one row's count, type label and two image views for reuse without repeated lookups.
 */
package com.pelnevio.zone.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
	 * 模式C
	 * 前端界面缓冲池元素
	 */
    public class ViewHolderC {
        public TextView softwareAmount;
        public TextView softwareType;
        public ImageView softwareFolderImage;
        public ImageView softwareComeImage;
     }
