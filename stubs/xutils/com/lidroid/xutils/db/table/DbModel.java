// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

/** One row of a column query, read by column name. */
public class DbModel {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public void add(String columnName, String value) {
		values.put(columnName, value);
	}

	/**
	 * Only strings here; xUtils also reads ints, longs, booleans and dates.
	 */
	public String getString(String columnName) {
		return values.get(columnName);
	}
}
