/*
 * Holds a channel node parsed from JSON in one of two shapes: with its child channels, built
 * recursively, or with its rooms as Room objects. Each JSON constructor fills one list and leaves
 * the other null, and the (id, name) and no-arg constructors leave both lists null, so callers
 * must know which shape they hold.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道对象.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 4467805861757916144L;
	private int chnlid;
	private String chnlname;
	private int chnllevel;
	private String iconUrl;
	private List<Channel> childList; // 子频道
	private List<Room> roomList; // 频道内房间

	public Channel() {
	}

	public Channel(int chnlid, String chnlname) {
		this.chnlid = chnlid;
		this.chnlname = chnlname;
	}

	/**
	 * Recurses for each child object, so nested "childList" arrays build a whole tree. roomList
	 * stays null on this path.
	 */
	public Channel(JSONObject obj) {
		chnlid = obj.optInt("chnlid");
		chnlname = obj.optString("chnlname", null);
		chnllevel = obj.optInt("chnllevel");
		iconUrl = obj.optString("iconUrl", null);
		childList = new ArrayList<Channel>();
		JSONArray jsons = obj.optJSONArray("childList");
		// A missing array ends the loop at once, leaving childList empty rather than null.
		for (int i = 0; jsons != null && i < jsons.length(); i++) {
			childList.add(new Channel(jsons.optJSONObject(i)));
		}
	}

	// 频道及其房间列表
	public Channel(JSONObject obj, int kind) {
		// On this path childList stays null and only roomList is filled, from the "roomList"
		// array.
		chnlid = obj.optInt("chnlid");
		chnlname = obj.optString("chnlname", null);
		chnllevel = obj.optInt("chnllevel");
		iconUrl = obj.optString("iconUrl", null);
		roomList = new ArrayList<Room>();
		JSONArray jsons = obj.optJSONArray("roomList");
		for (int i = 0; jsons != null && i < jsons.length(); i++) {
			roomList.add(new Room(jsons.optJSONObject(i)));
		}
	}

	public int getChnlid() {
		return chnlid;
	}

	public String getChnlname() {
		return chnlname;
	}

	public int getChnllevel() {
		return chnllevel;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public List<Channel> getChildList() {
		return childList;
	}

	public List<Room> getRoomList() {
		return roomList;
	}

	/**
	 * This setter is the only way to attach rooms to a channel built without the room-list JSON
	 * constructor.
	 */
	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}

}
