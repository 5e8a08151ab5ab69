// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Beans stored in a SQLite database under the app's database path. One open instance per
 * database name; it may be used from any thread.
 */
public class DbUtils {

	private static final String TAG = "DbUtils";
	private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final DaoConfig daoConfig;
	private boolean debug = false;
	private boolean allowTransaction = false;

	private DbUtils(DaoConfig config) {
		this.daoConfig = config;
		this.database = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
		// A changed version only overwrites the stored number here and keeps every table. In
		// xUtils 2, when a different nonzero version is already stored, the config's upgrade
		// listener is called, or all tables are dropped when there is none, before the new version
		// is set.
		if (database.getVersion() != config.getDbVersion()) {
			database.setVersion(config.getDbVersion());
		}
	}

	public static synchronized DbUtils create(DaoConfig daoConfig) {
		String path = daoConfig.getContext().getDatabasePath(daoConfig.getDbName()).getPath();
		DbUtils dao = daoMap.get(path);
		if (dao == null || !dao.database.isOpen()) {
			dao = new DbUtils(daoConfig);
			daoMap.put(path, dao);
		}
		return dao;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/**
	 * In this stub the flag only affects saveOrUpdateAll, which then runs in one transaction. In
	 * xUtils 2, each write, including a single save or delete, runs in a transaction when the flag
	 * is set.
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(entityType));
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new Object[] { TableUtils.getTableName(entityType) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public void execNonQuery(SqlInfo sqlInfo) throws DbException {
		debugSql(sqlInfo.getSql());
		try {
			database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** The first row, or null when there is none or the table is missing. */
	public <T> T findFirst(Selector selector) throws DbException {
		if (!tableIsExist(selector.getEntityType())) {
			return null;
		}
		SqlInfo sqlInfo = selector.getSqlInfo();
		List<T> list = findAll(selector.getEntityType(), sqlInfo.getSql() + " LIMIT 1", sqlInfo.getBindArgsAsArray());
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every row that matches; an empty list when the table is missing. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		if (!tableIsExist(selector.getEntityType())) {
			return new ArrayList<T>();
		}
		SqlInfo sqlInfo = selector.getSqlInfo();
		return findAll(selector.getEntityType(), sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Field id = TableUtils.getIdField(entityType);
		if (id == null) {
			throw new DbException("no id field in " + entityType);
		}
		return findFirst(Selector.from(entityType).where('"' + TableUtils.getColumnName(id) + '"', "=", idValue));
	}

	public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
		List<DbModel> result = new ArrayList<DbModel>();
		if (!tableIsExist(selector.getEntityType())) {
			return result;
		}
		SqlInfo sqlInfo = selector.getSqlInfo();
		Cursor cursor = query(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					model.add(cursor.getColumnName(i), cursor.getString(i));
				}
				result.add(model);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Creates the table if needed. A bean whose auto-increment id is 0 is inserted and gets the
	 * new id; any other bean replaces the row with its id (or is inserted).
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		saveOrUpdateWithoutCreate(entity);
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		createTableIfNotExist(entities.get(0).getClass());
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				saveOrUpdateWithoutCreate(entity);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	/** Deletes the row with the bean's id; nothing when the table is missing. */
	public void delete(Object entity) throws DbException {
		if (!tableIsExist(entity.getClass())) {
			return;
		}
		execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(this, entity));
	}

	public void close() {
		synchronized (DbUtils.class) {
			daoMap.remove(database.getPath());
		}
		database.close();
	}

	private void saveOrUpdateWithoutCreate(Object entity) throws DbException {
		Field id = TableUtils.getIdField(entity.getClass());
		Object idValue = id == null ? null : TableUtils.getColumnValue(entity, id);
		if (id != null && TableUtils.isAutoIncrement(id) && (idValue == null || ((Number) idValue).longValue() == 0)) {
			SqlInfo sqlInfo = SqlInfoBuilder.buildInsert("INSERT", entity, false);
			debugSql(sqlInfo.getSql());
			long rowId;
			try {
				SQLiteStatement statement = database.compileStatement(sqlInfo.getSql());
				try {
					Object[] args = sqlInfo.getBindArgsAsArray();
					for (int i = 0; i < args.length; i++) {
						DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
					}
					rowId = statement.executeInsert();
				} finally {
					statement.close();
				}
				if (rowId == -1) {
					throw new DbException("insert into " + TableUtils.getTableName(entity.getClass()) + " failed");
				}
				Class<?> type = id.getType();
				id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
			} catch (DbException e) {
				throw e;
			} catch (Exception e) {
				throw new DbException(e);
			}
		} else {
			// Here a bean with a nonzero auto-increment id goes through REPLACE, so a missing row
			// is inserted. xUtils 2 sends an UPDATE for it instead, which changes nothing when the
			// row is absent.
			execNonQuery(SqlInfoBuilder.buildInsert(id == null ? "INSERT" : "REPLACE", entity, true));
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> findAll(Class<?> entityType, String sql, Object[] args) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor cursor = query(sql, args);
		try {
			List<Field> fields = TableUtils.getColumnFields(entityType);
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(TableUtils.getColumnName(field));
					if (index >= 0) {
						TableUtils.setFieldFromCursor(entity, field, cursor, index);
					}
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/** Runs a query with its values bound as typed parameters. */
	private Cursor query(String sql, final Object[] args) throws DbException {
		debugSql(sql);
		try {
			return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
					for (int i = 0; i < args.length; i++) {
						DatabaseUtils.bindObjectToProgram(query, i + 1, args[i]);
					}
					return new SQLiteCursor(driver, editTable, query);
				}
			}, sql, null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	public static class DaoConfig {

		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Context getContext() {
			return context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			if (dbName != null && dbName.length() > 0) {
				this.dbName = dbName;
			}
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}
}
