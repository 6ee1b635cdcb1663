/*
 * Stores one partner's gift catalogue in its own SQLite table, with one row per gift keyed by
 * stageid. Subclasses supply the table name and the server's latest version number. Callers check
 * isNeedRefresh, replace the table's contents with insert after downloading, then read back
 * through getAllGiftList, getGiftListByType or setUtilityMap. Every read is sorted by ordernum.
 */
package com.telvivex.sdk.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivex.sdk.dal.Gift;
import com.telvivex.sdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个合作方的礼物表(Gift11/51/55/98TableManager)
 */
public abstract class GiftTableManager {

	private String table;

	/**
	 * The table name is concatenated into SQL, so it must be a fixed identifier. The constructor
	 * reaches the database through TelvivexDbManager.getInstance(null).
	 */
	protected GiftTableManager(String table) {
		this.table = table;
		db().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (stageid INTEGER PRIMARY KEY, stagename TEXT, "
				+ "stagetype INTEGER, price INTEGER, imageurl TEXT, imageurl2 TEXT, unit TEXT, ordernum INTEGER, version INTEGER)");
	}

	/**
	 * 服务器上这个合作方礼物的最新版本
	 */
	protected abstract int latestVersion();

	private SQLiteDatabase db() {
		return TelvivexDbManager.getInstance(null).getDb();
	}

	/**
	 * 表为空或表中礼物版本低于最新版本时需要重新下载
	 */
	public boolean isNeedRefresh() {
		// COUNT(*) is checked first because MAX(version) is NULL on an empty table. For example, a
		// stored max of 5 with a latest version of 6 gives true, and a stored max of 6 gives
		// false.
		Cursor c = db().rawQuery("SELECT COUNT(*), MAX(version) FROM " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0) == 0 || c.getInt(1) < latestVersion();
		} finally {
			c.close();
		}
	}

	/**
	 * 用新下载的礼物列表替换整张表
	 */
	public synchronized void insert(List<Gift> giftList) {
		// The delete and all inserts share one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls everything back and the old rows remain.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (Gift gift : giftList) {
				ContentValues values = new ContentValues();
				values.put("stageid", gift.getStageid());
				values.put("stagename", gift.getStagename());
				values.put("stagetype", gift.getStagetype());
				values.put("price", gift.getPrice());
				values.put("imageurl", gift.getImageurl());
				values.put("imageurl2", gift.getImageurl2());
				values.put("unit", gift.getUnit());
				values.put("ordernum", gift.getOrdernum());
				values.put("version", gift.getVersion());
				// SQLiteDatabase.insert returns -1 instead of throwing on a conflict, so when
				// stageids repeat, the first gift is kept and the rest are skipped.
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<Gift> getGiftListByType(int type) {
		// The type is bound as a string argument and compared against the INTEGER column.
		return query("stagetype = ?", new String[] { String.valueOf(type) });
	}

	public List<Gift> getAllGiftList() {
		return query(null, null);
	}

	/**
	 * 把表中的礼物放进 Utility.giftMap
	 */
	public void setUtilityMap() {
		// Utility.giftMap is not cleared first. Calling this on several partner tables merges
		// them, and a later table overwrites any equal stageid.
		for (Gift gift : getAllGiftList()) {
			Utility.giftMap.put(gift.getStageid(), gift);
		}
	}

	private List<Gift> query(String selection, String[] args) {
		List<Gift> giftList = new ArrayList<Gift>();
		// Passing null columns selects every column. Rows come back in ascending ordernum order.
		Cursor c = db().query(table, null, selection, args, null, null, "ordernum");
		try {
			while (c.moveToNext()) {
				Gift gift = new Gift();
				gift.setStageid(c.getInt(c.getColumnIndex("stageid")));
				gift.setStagename(c.getString(c.getColumnIndex("stagename")));
				gift.setStagetype(c.getInt(c.getColumnIndex("stagetype")));
				gift.setPrice(c.getInt(c.getColumnIndex("price")));
				gift.setImageurl(c.getString(c.getColumnIndex("imageurl")));
				gift.setImageurl2(c.getString(c.getColumnIndex("imageurl2")));
				gift.setUnit(c.getString(c.getColumnIndex("unit")));
				gift.setOrdernum(c.getInt(c.getColumnIndex("ordernum")));
				gift.setVersion(c.getInt(c.getColumnIndex("version")));
				giftList.add(gift);
			}
		} finally {
			c.close();
		}
		return giftList;
	}
}
