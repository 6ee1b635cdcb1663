// Stand-in for the statistics service on www.stats.example: keeps the last (encoded) device report posted to it.
package com.telvivex.stubs;

import java.nio.charset.StandardCharsets;

public class StatsApi {

	public static void register(ApiServer api) {
		api.route("www.stats.example/SaveDataMsg_j.ss", r -> {
			StubServers.store().lastStatsReport = new String(r.body, StandardCharsets.UTF_8);
			return "ok";
		});
	}
}
