// Replacement egg-smashing server (eggIp/eggPort of /api/latestSetting): reads one raw JSON request {cmd, sign, pid, num},
// charges the hammer's price from the Store balance, draws a prize (coupons or a package item) and answers
// {success, getamount, stageid, stagenum, upoint}, then closes the connection.
package com.telvivex.stubs;

import com.telvivex.stubs.Store.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class EggServer {

	private final Store store;
	private final Random random = new Random();

	EggServer(Store store) {
		this.store = store;
	}

	void start() throws IOException {
		final ServerSocket server = new ServerSocket(StubServers.EGG_PORT, 50, InetAddress.getByName("127.0.0.1"));
		RoomServer.daemon(new Runnable() {
			public void run() {
				while (true) {
					try (Socket s = server.accept()) {
						s.getOutputStream().write(answer(read(s.getInputStream())).getBytes(StandardCharsets.UTF_8));
					} catch (Exception e) {
						if (server.isClosed()) {
							return;
						}
					}
				}
			}
		});
	}

	/** The request has no terminator: read until the bytes form one JSON object. */
	private static JSONObject read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[256];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
			try {
				return new JSONObject(buf.toString("UTF-8"));
			} catch (Exception notYet) {
				// wait for the rest
			}
		}
		throw new IOException("no request");
	}

	/** cmd 1003 gold hammer 5000, 1002 silver 2000, 1001 wood 1000 (the prices the egg panel checks). */
	String answer(JSONObject req) throws Exception {
		int cmd = req.optInt("cmd"), price = cmd == 1003 ? 5000 : cmd == 1002 ? 2000 : cmd == 1001 ? 1000 : 0;
		synchronized (store) {
			User u = store.userBySign(req.optString("sign"));
			if (u == null || price == 0 || u.balance < price) {
				return RoomServer.o("success", 0).toString();
			}
			u.balance -= price;
			int amount = 0, stageId = 0, stageNum = 0;
			List<Integer> items = new ArrayList<Integer>(PackageApi.CATALOG.keySet());
			if (random.nextBoolean() || items.isEmpty()) {
				amount = 1 + random.nextInt(price);
				u.balance += amount;
			} else {
				stageId = items.get(random.nextInt(items.size()));
				stageNum = 1;
				store.addPackage(u, stageId, stageNum);
			}
			return RoomServer.o("success", 1, "getamount", amount, "stageid", stageId, "stagenum", stageNum, "upoint",
					u.balance).toString();
		}
	}
}
