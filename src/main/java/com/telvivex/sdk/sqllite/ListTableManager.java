/*
 * Generic store for a downloaded list. Each element is Java-serialized into a BLOB row stamped
 * with its write time. Subclasses give the table name and push getAll results into Utility. insert
 * replaces the whole list inside one transaction, and isNeedRefresh decides when to download
 * again.
 */
package com.telvivex.sdk.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动时下载的列表(座驾、主播星、活动)存成一张表, 每行一个对象和下载时间; 表空或存了超过一天时重新下载
 */
public abstract class ListTableManager<T extends Serializable> {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long REFRESH_TIME = 24 * 60 * 60 * 1000L;
	private String table;

	protected ListTableManager(String table) {
		this.table = table;
		// The AUTOINCREMENT id keeps rows in insertion order for getAll.
		db().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, time INTEGER)");
	}

	/**
	 * 把表中的数据放进 Utility 里房间用的列表
	 */
	public abstract void setUtilityMap();

	static SQLiteDatabase db() {
		return TelvivexDbManager.getInstance(null).getDb();
	}

	/**
	 * Uses the oldest row's time. For example, a list written at time T reports true from T plus
	 * 24 hours and 1 ms onward. The empty-table check comes first because MIN(time) is NULL when
	 * there are no rows.
	 */
	public boolean isNeedRefresh() {
		Cursor c = db().rawQuery("SELECT COUNT(*), MIN(time) FROM " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0) == 0 || c.getLong(1) < System.currentTimeMillis() - REFRESH_TIME;
		} finally {
			c.close();
		}
	}

	/**
	 * 用新下载的列表替换整张表
	 */
	public synchronized void insert(List<T> list) {
		// A serialization failure in toBytes throws out of the loop. The transaction then rolls
		// back, leaving the previous list intact.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (T item : list) {
				ContentValues values = new ContentValues();
				values.put("data", toBytes(item));
				// Each row gets its own timestamp, so the rows in one list may differ by a few
				// milliseconds.
				values.put("time", System.currentTimeMillis());
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> getAll() {
		List<T> list = new ArrayList<T>();
		Cursor c = db().query(table, new String[] { "data" }, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				list.add((T) fromBytes(c.getBlob(0)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Wraps any serialization error, such as a non-Serializable nested field, in
	 * IllegalStateException.
	 */
	static byte[] toBytes(Serializable item) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(item);
			oos.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Object fromBytes(byte[] data) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
