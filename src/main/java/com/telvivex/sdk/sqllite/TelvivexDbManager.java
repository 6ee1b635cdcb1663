/*
 * SQLiteOpenHelper for telvivex.db at schema version 1 whose onCreate and onUpgrade do nothing;
 * getDb hands out one shared writable connection, reopening it after closeDB or if it was closed
 * elsewhere.
 */
package com.telvivex.sdk.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库. 程序启动时用 getInstance(context) 创建, 各表管理类再取 getDb(); 表由各管理类自己建.
 */
public class TelvivexDbManager extends SQLiteOpenHelper {

	private static TelvivexDbManager instance;
	private SQLiteDatabase db;

	private TelvivexDbManager(Context context) {
		super(context, "telvivex.db", null, 1);
	}

	public static synchronized TelvivexDbManager getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding an Activity.
			instance = new TelvivexDbManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return db;
	}

	public synchronized void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
