// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/** A query of one bean class: SELECT * FROM its table [WHERE ...] [ORDER BY ...]. */
public class Selector {

	final Class<?> entityType;
	WhereBuilder whereBuilder;
	final List<String> orderBy = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		if (whereBuilder == null) {
			whereBuilder = new WhereBuilder();
		}
		whereBuilder.and(where);
		return this;
	}

	public Selector orderBy(String columnName) {
		orderBy.add(columnName);
		return this;
	}

	public DbModelSelector select(String... columnNames) {
		return new DbModelSelector(this, columnNames);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The query with its values; used by DbUtils. */
	public SqlInfo getSqlInfo() {
		return buildSqlInfo("*", null, null);
	}

	/**
	 * The values are kept in a list and bound as parameters. xUtils 2's Selector writes them,
	 * quoted, into the SQL text itself.
	 */
	SqlInfo buildSqlInfo(String columns, String groupBy, WhereBuilder having) {
		StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
				.append(TableUtils.getTableName(entityType)).append('"');
		List<Object> args = new ArrayList<Object>();
		if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
			sql.append(" WHERE ").append(whereBuilder.getSql());
			args.addAll(whereBuilder.getArgs());
		}
		if (groupBy != null) {
			sql.append(" GROUP BY ").append(groupBy);
			if (having != null && having.getSql().length() > 0) {
				sql.append(" HAVING ").append(having.getSql());
				args.addAll(having.getArgs());
			}
		}
		for (int i = 0; i < orderBy.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
		}
		return new SqlInfo(sql.toString(), args);
	}
}
