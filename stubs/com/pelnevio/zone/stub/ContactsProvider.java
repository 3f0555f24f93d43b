package com.pelnevio.zone.stub;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the phone's contacts (com.android.contacts), which Robolectric (the host here) does not run: raw
 * contacts and their data rows, each data row showing its contact's name as display_name, and the look-up of a name
 * by telephone number.
 */
public class ContactsProvider extends StandInProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data4 TEXT)");
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
				+ " AND n.mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM data d");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			return db.query("view_data", projection, "mimetype = ? AND data1 = ?",
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment() }, null, null, null);
		}
		return db.query("view_data", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getPathSegments().get(0);
		return ContentUris.withAppendedId(uri, db.insert(table, "_id", values));
	}
}
