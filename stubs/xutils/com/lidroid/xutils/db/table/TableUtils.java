// Replacement of the xUtils 2 members this app calls: how a bean class maps to a table.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A bean's table is @Table(name) or the class's simple name; its columns are its own and its
 * superclasses' non-static, non-transient fields of a stored type (String, int, long, short,
 * boolean as 0/1, float, double and their boxes), named by @Column(column) or the field name.
 * The id is the @Id field, else a field named "id" or "_id".
 */
public class TableUtils {

	public static String getTableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		// xUtils uses the full class name with dots turned into underscores, so the two give
		// different table names.
		return entityType.getSimpleName();
	}

	public static List<Field> getColumnFields(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> cls = entityType; cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| getColumnType(field) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The id field, or null when the bean has none. */
	public static Field getIdField(Class<?> entityType) {
		Field named = null;
		for (Field field : getColumnFields(entityType)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
			if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
				named = field;
			}
		}
		return named;
	}

	public static String getColumnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		if (column != null && column.column().length() > 0) {
			return column.column();
		}
		return field.getName();
	}

	/** An int or long id without @NoAutoIncrement is given by the database. */
	public static boolean isAutoIncrement(Field idField) {
		Class<?> type = idField.getType();
		return (type == int.class || type == Integer.class || type == long.class || type == Long.class)
				&& !idField.isAnnotationPresent(NoAutoIncrement.class);
	}

	/** The SQLite type of the field, or null when the field is not stored. */
	public static String getColumnType(Field field) {
		Class<?> type = field.getType();
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		// Other types are skipped. xUtils also stores Date, byte[] and char through its column
		// converters.
		return null;
	}

	/** The field's value as it is bound: booleans become 1 or 0. */
	public static Object getColumnValue(Object entity, Field field) {
		try {
			Object value = field.get(entity);
			if (value instanceof Boolean) {
				return ((Boolean) value) ? 1 : 0;
			}
			return value;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the field from the cursor's column; a NULL leaves a primitive field at its default. */
	public static void setFieldFromCursor(Object entity, Field field, Cursor cursor, int index) {
		Class<?> type = field.getType();
		Object value;
		if (cursor.isNull(index)) {
			if (type.isPrimitive()) {
				return;
			}
			value = null;
		} else if (type == String.class) {
			value = cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			value = cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			value = cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			value = cursor.getShort(index);
		} else if (type == boolean.class || type == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			value = cursor.getFloat(index);
		} else {
			value = cursor.getDouble(index);
		}
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isFrameworkClass(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("java.") || name.startsWith("android.");
	}
}
