// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.db.sqlite;

/** A query of some columns: SELECT cols FROM table [WHERE ...] [GROUP BY ... [HAVING ...]]. */
public class DbModelSelector {

	private final Selector selector;
	private final String columns;
	private String groupBy;
	private WhereBuilder having;

	DbModelSelector(Selector selector, String... columnNames) {
		this.selector = selector;
		this.columns = columnNames == null || columnNames.length == 0 ? "*" : join(columnNames);
	}

	public DbModelSelector groupBy(String columnName) {
		this.groupBy = columnName;
		return this;
	}

	public DbModelSelector having(WhereBuilder whereBuilder) {
		this.having = whereBuilder;
		return this;
	}

	public Class<?> getEntityType() {
		return selector.entityType;
	}

	/** The query with its values; used by DbUtils. */
	public SqlInfo getSqlInfo() {
		return selector.buildSqlInfo(columns, groupBy, having);
	}

	private static String join(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(name);
		}
		return sb.toString();
	}
}
