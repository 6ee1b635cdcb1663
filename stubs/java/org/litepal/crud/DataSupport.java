// Small working replacement for LitePal's DataSupport (not served): a subclass's plain non-static fields are the columns of an SQLite table named after the class (plus an id key), created on first use; rows are really stored and queried, where-clause values passed as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
	private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class,
			short.class, Short.class, boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class,
			String.class, Date.class);
	private static SQLiteDatabase db;
	private static Context dbContext;
	private static final Set<Class<?>> created = new HashSet<Class<?>>();

	private long baseObjId;

	/**
	 * This stub opens a fixed litepal.db instead of the name and version set in LitePal's
	 * litepal.xml. There is no upgrade step, so CREATE TABLE IF NOT EXISTS leaves an existing
	 * table without columns for fields added later.
	 */
	private static synchronized SQLiteDatabase db(Class<?> type) {
		Context context = LitePalApplication.getContext();
		if (context == null) {
			throw new IllegalStateException("LitePalApplication is not the application");
		}
		if (db == null || !db.isOpen() || context != dbContext) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			dbContext = context;
			created.clear();
		}
		if (created.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(type)) {
				if (isId(f)) {
					continue;
				}
				Class<?> t = f.getType();
				sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
						: t == float.class || t == Float.class || t == double.class || t == Double.class ? " REAL" : " INTEGER");
				Column column = f.getAnnotation(Column.class);
				if (column != null && column.unique()) {
					sql.append(" UNIQUE");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
		return db;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != DataSupport.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only these simple types become columns. Fields holding other models or
				// collections are skipped, unlike in LitePal, which maps them as associations.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && TYPES.contains(f.getType())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		return f.getName().equalsIgnoreCase("id");
	}

	private static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] args(String[] conditions) {
		return conditions == null || conditions.length == 0 ? new String[0] : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static <T> T newInstance(Class<T> type) throws Exception {
		Constructor<T> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private void assignId(long id) throws IllegalAccessException {
		baseObjId = id;
		for (Field f : fields(getClass())) {
			if (isId(f)) {
				f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
			}
		}
	}

	private ContentValues values(boolean changedOnly) throws Exception {
		// A field counts as changed when it differs from the same field of a fresh instance.
		// LitePal's setToDefault has no counterpart here, so a field set back to its default value
		// is never written.
		Object blank = changedOnly ? newInstance(getClass()) : null;
		ContentValues cv = new ContentValues();
		for (Field f : fields(getClass())) {
			Object v = f.get(this);
			String n = f.getName();
			if (isId(f) || changedOnly && (v == null ? f.get(blank) == null : v.equals(f.get(blank)))) {
				continue;
			}
			if (v == null) {
				cv.putNull(n);
			} else if (v instanceof Boolean) {
				cv.put(n, (Boolean) v ? 1 : 0);
			} else if (v instanceof Float || v instanceof Double) {
				cv.put(n, ((Number) v).doubleValue());
			} else if (v instanceof Date) {
				cv.put(n, ((Date) v).getTime());
			} else if (v instanceof Number) {
				cv.put(n, ((Number) v).longValue());
			} else {
				cv.put(n, (String) v);
			}
		}
		return cv;
	}

	static <T> List<T> query(Class<T> type, String[] conditions, String orderBy, String limit) {
		String where = clause(conditions);
		Cursor c = db(type).rawQuery("SELECT * FROM " + type.getSimpleName() + (where != null ? " WHERE " + where : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "") + (limit != null ? " LIMIT " + limit : ""), args(conditions));
		try {
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				T o = newInstance(type);
				for (Field f : fields(type)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					f.set(o, t == String.class ? c.getString(i)
							: t == boolean.class || t == Boolean.class ? (Object) (c.getInt(i) != 0)
							: t == int.class || t == Integer.class ? (Object) c.getInt(i)
							: t == long.class || t == Long.class ? (Object) c.getLong(i)
							: t == short.class || t == Short.class ? (Object) c.getShort(i)
							: t == Date.class ? new Date(c.getLong(i))
							: t == float.class || t == Float.class ? (Object) c.getFloat(i) : (Object) c.getDouble(i));
				}
				((DataSupport) o).assignId(c.getLong(c.getColumnIndex("id")));
				list.add(o);
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
	}

	static int count(Class<?> type, String[] conditions) {
		String where = clause(conditions);
		Cursor c = db(type).rawQuery("SELECT COUNT(*) FROM " + type.getSimpleName() + (where != null ? " WHERE " + where : ""),
				args(conditions));
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static <T> T findLast(Class<T> modelClass) {
		List<T> list = query(modelClass, null, "id DESC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * This deletes rows of this table only; LitePal's deleteAll also clears associated rows in
	 * other tables.
	 */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return db(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		for (T o : collection) {
			o.save();
		}
	}

	public synchronized boolean save() {
		try {
			SQLiteDatabase d = db(getClass());
			if (baseObjId > 0) {
				return d.update(getClass().getSimpleName(), values(false), "id = ?", new String[] { String.valueOf(baseObjId) }) > 0;
			}
			assignId(d.insertOrThrow(getClass().getSimpleName(), null, values(false)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int updateAll(String... conditions) {
		try {
			ContentValues cv = values(true);
			return cv.size() == 0 ? 0 : db(getClass()).update(getClass().getSimpleName(), cv, clause(conditions), args(conditions));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
