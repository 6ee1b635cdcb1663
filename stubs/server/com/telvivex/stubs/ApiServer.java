// Stub HTTP server on 127.0.0.1:80 (and HTTPS on 443) for every *.example host: a route table by path or "host/path", query and urlencoded form params, JSON helpers.
package com.telvivex.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

	public interface Handler {
		/** Returns the reply body: a String (sent as UTF-8 JSON/text) or a byte[]. */
		Object handle(Request req) throws Exception;
	}

	public static class Request {
		public final HttpExchange exchange;
		public final String method, host, path;
		public final byte[] body;
		public final Map<String, String> params = new HashMap<String, String>();

		Request(HttpExchange ex) throws IOException {
			exchange = ex;
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			path = ex.getRequestURI().getPath();
			body = ex.getRequestBody().readAllBytes();
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) {
					continue;
				}
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		public int intParam(String name) {
			try {
				return Integer.parseInt(param(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Object lock;
	private HttpServer server;

	public ApiServer(Object lock) {
		this.lock = lock;
	}

	/**
	 * path "/api/user/login" serves every host; "www.stats.example/x" serves one host only; "host/*" the rest of a host.
	 */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Robolectric gives each sandbox its own copy of these classes: the newest copy takes port 80 over. */
	private static final String OWNER = "com.telvivex.stubs.http";

	boolean running() {
		return server != null && System.getProperties().get(OWNER) == server;
	}

	void start() throws Exception {
		server = listen(OWNER, 80, null);
		// HTTPS on 443 for the pay hosts, with the key in the trust store file the JVM is given (so clients trust it)
		String keys = System.getProperty("javax.net.ssl.trustStore");
		if (keys != null) {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			listen(OWNER + ".tls", 443, new HttpsConfigurator(tls));
		}
	}

	private HttpServer listen(String owner, int port, HttpsConfigurator tls) throws Exception {
		Object old = System.getProperties().get(owner);
		if (old instanceof HttpServer) {
			((HttpServer) old).stop(0);
		}
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer s = tls == null ? HttpServer.create(address, 50) : HttpsServer.create(address, 50);
		if (tls != null) {
			((HttpsServer) s).setHttpsConfigurator(tls);
		}
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		}));
		s.createContext("/", this::serve);
		// the dispatcher thread inherits daemon state from the thread that starts it
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		System.getProperties().put(owner, s);
		return s;
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		Object reply;
		try {
			Request req = new Request(ex);
			Handler h = routes.get(req.host + req.path);
			if (h == null) {
				h = routes.get(req.path);
			}
			if (h == null) {
				h = routes.get(req.host + "/*");
			}
			if (h == null) {
				status = 404;
				reply = "no stub route for " + req.host + req.path;
				System.err.println(reply);
			} else {
				synchronized (lock) {
					reply = h.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] out = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	public static String json(Object o) {
		return GSON.toJson(o);
	}

	/** {"code":0,"info":info} */
	public static String ok(Object info) {
		return json(map("code", 0, "info", info));
	}

	/** {"code":1,"message":message} */
	public static String fail(String message) {
		return json(map("code", 1, "message", message));
	}
}
