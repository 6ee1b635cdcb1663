// Starts the in-process stub servers for the app's *.example hosts (HTTP on 127.0.0.1:80) and holds their shared Store.
package com.telvivex.stubs;

public final class StubServers {

	/** Port of the egg server that /api/latestSetting hands out with eggIp 127.0.0.1. */
	public static final int EGG_PORT = 9908;
	private static final Store STORE = new Store();
	private static ApiServer api;
	static ImStubServer im;

	private StubServers() {
	}

	public static synchronized void start() {
		if (api == null) {
			api = new ApiServer(STORE);
			UserApi.register(api);
			PackageApi.register(api);
			StatsApi.register(api);
			PictureApi.register(api);
			RoomApi.register(api);
			HomeApi.register(api);
			UserPagesApi.register(api);
			ImFilesApi.register(api);
			ShareApi.register(api);
			PayApi.register(api);
			GameApi.register(api);
			FamilyApi.register(api);
		}
		if (api.running()) {
			return;
		}
		try {
			api.start();
			im = new ImStubServer(STORE);
			im.start();
			new RoomServer(STORE).start();
			new EggServer(STORE).start();
		} catch (Exception e) {
			throw new IllegalStateException("stub servers did not start (is 127.0.0.1:80 taken by another run?)", e);
		}
	}

	public static Store store() {
		return STORE;
	}
}
