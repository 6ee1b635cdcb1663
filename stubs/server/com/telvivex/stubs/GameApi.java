// Stub API games part: the stored games of each partner (/game/gameList), as dal.Game reads them.
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import java.util.ArrayList;
import java.util.List;

public class GameApi {

	/** {gameId, partnerId, gameUrl, orientation (0 landscape, 1 vertical)} */
	static final List<Object[]> GAMES = new ArrayList<Object[]>();

	public static void register(ApiServer api) {
		addGame(55, "http://game.portal.example/play/1", 0);
		addGame(55, "http://game.portal.example/play/2", 1);
		api.route("/api/game/gameList", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Object[] g : games()) {
				if ((Integer) g[1] == r.intParam("partnerId")) {
					list.add(map("gameId", g[0], "gameUrl", g[2], "orientation", g[3]));
				}
			}
			return ok(list);
		});
	}

	/** Stores a game of the partner; its id is the next free one from 1. */
	static synchronized int addGame(int partnerId, String url, int orientation) {
		GAMES.add(new Object[] {GAMES.size() + 1, partnerId, url, orientation});
		return GAMES.size();
	}

	static synchronized List<Object[]> games() {
		return new ArrayList<Object[]>(GAMES);
	}
}
