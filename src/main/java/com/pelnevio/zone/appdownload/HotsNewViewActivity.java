/*
 * Reuses the newest-resources screen unchanged, replacing only the string resource that holds the
 * list address.
 */
package com.pelnevio.zone.appdownload;

import com.pelnevio.zone.R;

/**
 * 最热资源：与最新资源NewestViewActivity相同，只是地址不同
 */
public class HotsNewViewActivity extends NewestViewActivity
{
	@Override
	protected int resUrl()
	{
		return R.string.mzHotResUrl;
	}
}
