/*
 * Keeps a history of entered rooms in the room_history table, one row per room id. Each row holds
 * the serialized Room and the time of its last write. insert overwrites an existing row. The two
 * readers return every stored room, either in SQLite's default order or newest first.
 */
package com.telvivex.sdk.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivex.sdk.dal.Room;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 进入过的房间(历史记录), 每个房间一行, 记最后进入时间
 */
public class RoomTableManager {

	private static RoomTableManager instance;

	/**
	 * Initialises TelvivexDbManager with the context first, because db() asks for it with null.
	 */
	private RoomTableManager(Context context) {
		TelvivexDbManager.getInstance(context);
		db().execSQL("CREATE TABLE IF NOT EXISTS room_history (roomid INTEGER PRIMARY KEY, room BLOB, time INTEGER)");
	}

	public static synchronized RoomTableManager getInstance(Context context) {
		if (instance == null) {
			instance = new RoomTableManager(context);
		}
		return instance;
	}

	private SQLiteDatabase db() {
		return TelvivexDbManager.getInstance(null).getDb();
	}

	public void insert(Room room) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(room);
			out.close();
			ContentValues values = new ContentValues();
			values.put("roomid", room.getRoomid());
			values.put("room", bytes.toByteArray());
			values.put("time", System.currentTimeMillis());
			// replace uses the roomid primary key, so entering the same room again overwrites its
			// row and refreshes its time. Any exception from serialization or the write is
			// dropped, and nothing is stored.
			db().replace("room_history", null, values);
		} catch (Exception e) {
		}
	}

	/**
	 * No ORDER BY is given, so the order is whatever SQLite returns.
	 */
	public List<Room> getHistoryRoom() {
		return query(null);
	}

	/**
	 * 最近进入的在前
	 */
	public List<Room> getHistoryRoomByTime() {
		return query("time DESC");
	}

	/**
	 * A blob that fails to deserialize ends the loop through the catch, so the rooms read before
	 * it are still returned.
	 */
	private List<Room> query(String orderBy) {
		List<Room> roomList = new ArrayList<Room>();
		Cursor c = db().query("room_history", new String[] { "room" }, null, null, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
				roomList.add((Room) in.readObject());
				in.close();
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		return roomList;
	}
}
