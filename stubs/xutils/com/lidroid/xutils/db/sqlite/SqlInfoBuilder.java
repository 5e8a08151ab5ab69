// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds the INSERT, UPDATE, DELETE and CREATE TABLE statements of a bean, its values as parameters. */
public class SqlInfoBuilder {

	/** INSERT of every column; an auto-increment id is left for the database to give. */
	public static SqlInfo buildInsertSqlInfo(DbUtils db, Object entity) throws DbException {
		// Each builder here ignores its db argument. xUtils 2 uses it to fetch the cached table
		// mapping of the bean class.
		return buildInsert("INSERT", entity, false);
	}

	public static SqlInfo buildDeleteSqlInfo(DbUtils db, Object entity) throws DbException {
		Field id = requireIdField(entity.getClass());
		Object idValue = TableUtils.getColumnValue(entity, id);
		if (idValue == null) {
			throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
		}
		return buildDeleteSqlInfo(db, entity.getClass(), WhereBuilder.b(quote(TableUtils.getColumnName(id)), "=", idValue));
	}

	public static SqlInfo buildDeleteSqlInfo(DbUtils db, Class<?> entityType, Object idValue) throws DbException {
		Field id = requireIdField(entityType);
		if (idValue == null) {
			throw new DbException("this entity[" + entityType + "]'s id value is null");
		}
		return buildDeleteSqlInfo(db, entityType, WhereBuilder.b(quote(TableUtils.getColumnName(id)), "=", idValue));
	}

	/** DELETE of the rows that match; all rows when whereBuilder is null. */
	public static SqlInfo buildDeleteSqlInfo(DbUtils db, Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(TableUtils.getTableName(entityType)));
		List<Object> args = new ArrayList<Object>();
		if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
			sql.append(" WHERE ").append(whereBuilder.getSql());
			args.addAll(whereBuilder.getArgs());
		}
		return new SqlInfo(sql.toString(), args);
	}

	/** UPDATE of the named columns (all but the id when none are named) of the row with the entity's id. */
	public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, String... updateColumnNames) throws DbException {
		Field id = requireIdField(entity.getClass());
		Object idValue = TableUtils.getColumnValue(entity, id);
		if (idValue == null || (TableUtils.isAutoIncrement(id) && ((Number) idValue).longValue() == 0)) {
			throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
		}
		return buildUpdateSqlInfo(db, entity, WhereBuilder.b(quote(TableUtils.getColumnName(id)), "=", idValue), updateColumnNames);
	}

	/** UPDATE of the named columns (all but the id when none are named) of the rows that match. */
	public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		Class<?> entityType = entity.getClass();
		Field id = TableUtils.getIdField(entityType);
		List<String> names = updateColumnNames == null || updateColumnNames.length == 0 ? null : Arrays.asList(updateColumnNames);
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(TableUtils.getTableName(entityType))).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field field : TableUtils.getColumnFields(entityType)) {
			String column = TableUtils.getColumnName(field);
			if (names == null ? field.equals(id) : !names.contains(column)) {
				continue;
			}
			sql.append(args.isEmpty() ? "" : ", ").append(quote(column)).append(" = ?");
			args.add(TableUtils.getColumnValue(entity, field));
		}
		if (args.isEmpty()) {
			throw new DbException("no column to update in " + entityType);
		}
		if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
			sql.append(" WHERE ").append(whereBuilder.getSql());
			args.addAll(whereBuilder.getArgs());
		}
		return new SqlInfo(sql.toString(), args);
	}

	/** CREATE TABLE IF NOT EXISTS; used by DbUtils. */
	public static SqlInfo buildCreateTableSqlInfo(Class<?> entityType) throws DbException {
		List<Field> fields = TableUtils.getColumnFields(entityType);
		if (fields.isEmpty()) {
			throw new DbException("no column in " + entityType);
		}
		Field id = TableUtils.getIdField(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(TableUtils.getTableName(entityType))).append(" (");
		boolean first = true;
		for (Field field : fields) {
			sql.append(first ? "" : ", ").append(quote(TableUtils.getColumnName(field))).append(' ')
					.append(TableUtils.getColumnType(field));
			if (field.equals(id)) {
				sql.append(TableUtils.isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			first = false;
		}
		return new SqlInfo(sql.append(')').toString(), null);
	}

	/** INSERT (verb "INSERT") or REPLACE (verb "REPLACE") of a bean; used by DbUtils. */
	public static SqlInfo buildInsert(String verb, Object entity, boolean withAutoIncrementId) throws DbException {
		Class<?> entityType = entity.getClass();
		Field id = TableUtils.getIdField(entityType);
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : TableUtils.getColumnFields(entityType)) {
			if (field.equals(id) && !withAutoIncrementId && TableUtils.isAutoIncrement(id)) {
				continue;
			}
			columns.append(args.isEmpty() ? "" : ", ").append(quote(TableUtils.getColumnName(field)));
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(TableUtils.getColumnValue(entity, field));
		}
		if (args.isEmpty()) {
			throw new DbException("no column to insert in " + entityType);
		}
		String sql = verb + " INTO " + quote(TableUtils.getTableName(entityType)) + " (" + columns + ") VALUES (" + marks + ")";
		return new SqlInfo(sql, args);
	}

	private static Field requireIdField(Class<?> entityType) throws DbException {
		Field id = TableUtils.getIdField(entityType);
		if (id == null) {
			throw new DbException("no id field in " + entityType);
		}
		return id;
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}
}
