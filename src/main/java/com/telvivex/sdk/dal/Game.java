/*
 * Holds a game entry parsed from JSON with its id, URL and orientation value; only the orientation
 * can change afterwards.
 */
package com.telvivex.sdk.dal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 游戏对象.
 */
public class Game implements Serializable {

	private static final long serialVersionUID = 4467805861757916150L;
	private int gameId;
	private String gameUrl;
	private int orientation; // 屏幕方向

	public Game() {
	}

	public Game(JSONObject obj) {
		gameId = obj.optInt("gameId");
		gameUrl = obj.optString("gameUrl", null);
		// A missing "orientation" key reads as 0.
		orientation = obj.optInt("orientation");
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameUrl() {
		return gameUrl;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

}
