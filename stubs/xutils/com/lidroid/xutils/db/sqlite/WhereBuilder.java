// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A where (or having) clause. Column names go in as written, so expressions such as
 * count(name) work; values become parameters. "==" means "=", "!=" means "<>"; a null value
 * makes "IS NULL" ("IS NOT NULL" for "!="); a collection value makes a list such as IN (?, ?).
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(null, columnName, op, value);
		return builder;
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		append("AND", columnName, op, value);
		return this;
	}

	void and(WhereBuilder other) {
		if (other == null || other.sql.length() == 0) {
			return;
		}
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('(').append(other.sql).append(')');
		args.addAll(other.args);
	}

	String getSql() {
		return sql.toString();
	}

	List<Object> getArgs() {
		return args;
	}

	private void append(String conj, String columnName, String op, Object value) {
		if (conj != null && sql.length() > 0) {
			sql.append(' ').append(conj).append(' ');
		}
		String sqlOp = op.trim();
		if ("==".equals(sqlOp)) {
			sqlOp = "=";
		} else if ("!=".equals(sqlOp)) {
			sqlOp = "<>";
		}
		sql.append(columnName);
		if (value == null) {
			sql.append("<>".equals(sqlOp) ? " IS NOT NULL" : " IS NULL");
		} else if (value instanceof Iterable) {
			sql.append(' ').append(sqlOp).append(" (");
			boolean first = true;
			for (Object item : (Iterable<?>) value) {
				sql.append(first ? "?" : ", ?");
				args.add(item);
				first = false;
			}
			sql.append(')');
		} else {
			sql.append(' ').append(sqlOp).append(" ?");
			args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
		}
	}
}
