package com.pelnevio.zone.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** What the phone's stand-in providers leave unanswered: the app asks none of them for types, deletions or updates. */
public abstract class StandInProvider extends ContentProvider {

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
