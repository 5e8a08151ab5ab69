// Stand-in of the phone's Contacts provider (a device part Robolectric lacks): SQLite behind the
// ContactsContract URIs, columns and selections this app uses. Registered by the start command and the tests.
package com.raldaro.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.List;

public class ContactsStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
		StringBuilder cols = new StringBuilder();
		for (int i = 1; i <= 14; i++) {
			cols.append(", data").append(i).append(" TEXT");
		}
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT" + cols + ", data15 BLOB)");
		// Each raw contact is its own contact here, and the lookup key is just its id, unlike
		// Android, which can join several raw contacts into one.
		db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, CAST(r._id AS TEXT) AS lookup,"
				+ " (SELECT COALESCE(data1, TRIM(IFNULL(data3, '') || IFNULL(data2, ''))) FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/name') AS display_name,"
				+ " IFNULL((SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/photo' AND data15 IS NOT NULL), 0) AS photo_id,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
				+ " FROM raw_contacts r WHERE r.deleted = 0");
		db.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name"
				+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	/** The table and the extra condition that a URI stands for. */
	private String[] target(Uri uri) {
		List<String> seg = uri.getPathSegments();
		String first = seg.isEmpty() ? "" : seg.get(0);
		if (uri.equals(Phone.CONTENT_URI)) {
			return new String[] { "data_view", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" };
		} else if (uri.equals(Email.CONTENT_URI)) {
			return new String[] { "data_view", "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'" };
		} else if (uri.equals(StructuredPostal.CONTENT_URI)) {
			return new String[] { "data_view", "mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'" };
		} else if (first.equals("contacts") && seg.size() == 3 && seg.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
			return new String[] { "data", "_id = (SELECT photo_id FROM contacts WHERE _id = " + Long.parseLong(seg.get(1)) + ")" };
		} else if (first.equals("contacts")) {
			return new String[] { "contacts", seg.size() > 1 ? "_id = " + Long.parseLong(seg.get(1)) : null };
		} else if (first.equals("raw_contacts")) {
			return new String[] { "raw_contacts", seg.size() > 1 ? "_id = " + Long.parseLong(seg.get(1)) : null };
		} else if (first.equals("data")) {
			return new String[] { "data_view", seg.size() > 1 ? "_id = " + Long.parseLong(seg.get(1)) : null };
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String and(String a, String b) {
		if (a == null) {
			return b;
		}
		return b == null || b.length() == 0 ? a : a + " AND (" + b + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] t = target(uri);
		if (sortOrder != null) {
			// LOCALIZED becomes NOCASE, so sorting ignores ASCII case only, unlike Android's
			// locale-aware collation.
			sortOrder = sortOrder.replace("LOCALIZED", "NOCASE");
		}
		return db.query(t[0], projection, and(t[1], selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = target(uri)[0];
		if (table.equals("data_view")) {
			table = "data";
		}
		long id = db.insert(table, table.equals("raw_contacts") ? "account_name" : null, values);
		if (table.equals("raw_contacts")) {
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		if (t[0].equals("contacts") || t[0].equals("raw_contacts")) {
			String where = and(t[1], selection);
			String ids = "SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where);
			db.delete("data", "raw_contact_id IN (" + ids + ")", selectionArgs);
			// Rows are removed outright, unlike Android, which only marks raw contacts deleted
			// when an app that is not a sync adapter deletes them.
			return db.delete("raw_contacts", where, selectionArgs);
		}
		String where = and(t[1], selection);
		return db.delete("data", where == null ? null : "_id IN (SELECT _id FROM data_view WHERE " + where + ")", selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] t = target(uri);
		String where = and(t[1], selection);
		if (t[0].equals("data_view")) {
			return db.update("data", values, where == null ? null : "_id IN (SELECT _id FROM data_view WHERE " + where + ")", selectionArgs);
		}
		return db.update("raw_contacts", values, where, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike Android's Contacts provider, which returns MIME types.
		return null;
	}
}
