// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A statement with its values, bound as parameters when it runs. */
public class SqlInfo {

	private final String sql;
	private final List<Object> bindArgs;

	public SqlInfo(String sql, List<Object> bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs != null ? bindArgs : new ArrayList<Object>();
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgsAsArray() {
		return bindArgs.toArray();
	}
}
