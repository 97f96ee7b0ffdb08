// Small working replacement of xUtils 2's DbUtils, written from this app's calls: keeps entity objects in Android's SQLite, one table per class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The table is named after the class; its columns are the non-static, non-transient fields of
 * number, boolean and String types, its own and its superclasses', named by @Column or else by the
 * field. A field named id is the INTEGER PRIMARY KEY AUTOINCREMENT: 0 or null means not stored yet.
 */
public class DbUtils {
	private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class,
			long.class, Long.class, short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class);
	private static final List<Class<?>> REALS = Arrays.<Class<?>>asList(double.class, Double.class,
			float.class, Float.class);

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xutils.db", Context.MODE_PRIVATE, null));
	}

	public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
		if (tables.contains(type)) {
			return;
		}
		// The table takes the class's simple name. xUtils 2 instead uses the @Table name, or else
		// the full class name with its dots replaced by underscores, so two classes with one
		// simple name share a table here.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (");
		for (Field field : columns(type)) {
			Class<?> t = field.getType();
			sql.append('"').append(column(field)).append(isId(field) ? "\" INTEGER PRIMARY KEY AUTOINCREMENT, "
					: INTEGERS.contains(t) ? "\" INTEGER, " : REALS.contains(t) ? "\" REAL, " : "\" TEXT, ");
		}
		sql.setLength(sql.length() - 2);
		try {
			db.execSQL(sql.append(')').toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		tables.add(type);
	}

	/** Inserts the entity and sets its new id when its id is 0 or null, else replaces the row with that id. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		try {
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field field : columns(type)) {
				Object value = field.get(entity);
				if (isId(field)) {
					idField = field;
					if (value == null || ((Number) value).longValue() == 0) {
						continue;
					}
				}
				put(values, column(field), value);
			}
			if (idField != null && !values.containsKey(column(idField))) {
				long row = db.insertOrThrow(type.getSimpleName(), null, values);
				idField.set(entity, number(idField.getType(), row));
			} else {
				db.replaceOrThrow(type.getSimpleName(), null, values);
			}
		} catch (IllegalAccessException | SQLException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		return query(type, null, null);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query((Class<T>) selector.getEntityType(), selector.getWhere(), null);
	}

	/** The first matching row, null when none matches. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query((Class<T>) selector.getEntityType(), selector.getWhere(), "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/** Deletes every row of the class's table. */
	public void delete(Class<?> type) throws DbException {
		delete(type, null);
	}

	public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
		createTableIfNotExist(type);
		try {
			db.delete(type.getSimpleName(), where == null ? null : where.getSql(), where == null ? null : where.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private synchronized <T> List<T> query(Class<T> type, WhereBuilder where, String limit) throws DbException {
		createTableIfNotExist(type);
		List<Field> fields = columns(type);
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.query(type.getSimpleName(), null, where == null ? null : where.getSql(),
					where == null ? null : where.getArgs(), null, null, null, limit);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields) {
					int i = cursor.getColumnIndex(column(field));
					if (i >= 0 && !cursor.isNull(i)) {
						field.set(entity, read(cursor, i, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException | SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** The stored fields, superclasses' first. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				Class<?> t = field.getType();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
						&& (INTEGERS.contains(t) || REALS.contains(t) || t == String.class)) {
					field.setAccessible(true);
					own.add(field);
				}
			}
			fields.addAll(0, own);
		}
		return fields;
	}

	private static boolean isId(Field field) {
		return field.getName().equals("id");
	}

	private static String column(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.column() : field.getName();
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else {
			values.put(column, (String) value);
		}
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (INTEGERS.contains(t)) {
			return number(t, cursor.getLong(i));
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(i);
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getString(i);
	}

	private static Object number(Class<?> t, long value) {
		if (t == int.class || t == Integer.class) {
			return (int) value;
		} else if (t == short.class || t == Short.class) {
			return (short) value;
		} else if (t == byte.class || t == Byte.class) {
			return (byte) value;
		}
		return value;
	}
}
