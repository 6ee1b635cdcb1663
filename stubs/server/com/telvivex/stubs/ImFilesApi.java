// Stub IM files part: multipart uploads of voice (/m/im/sound) and pictures (/m/im/pic) stored in memory and served by
// id to a logged-in user (/m/im/file); the gif face catalog (/m/emo/list, /m/emo/detail) and its gifs (/m/emo/gif).
package com.telvivex.stubs;

import static com.telvivex.stubs.ApiServer.fail;
import static com.telvivex.stubs.ApiServer.map;
import static com.telvivex.stubs.ApiServer.ok;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImFilesApi {

	/** Face packs: emoId -> {name, gif count}; gif detailId = emoId * 100 + index. */
	static final Object[][] EMO = { { 1, "萌兔", 4 }, { 2, "熊猫", 6 } };

	private static final List<byte[]> files = new ArrayList<byte[]>();

	public static void register(ApiServer api) {
		Store s = StubServers.store();
		api.route("/m/im/sound", r -> {
			Map<String, byte[]> parts = multipart(r);
			if (s.user(r.intParam("userId")) == null || !parts.containsKey("sound")) {
				return fail("上传失败!");
			}
			files.add(parts.get("sound"));
			return ok(map("id", files.size(), "length", r.intParam("soundLength")));
		});
		api.route("/m/im/pic", r -> {
			Map<String, byte[]> parts = multipart(r);
			if (s.user(r.intParam("userId")) == null || !parts.containsKey("image")) {
				return fail("上传失败!");
			}
			files.add(parts.get("image"));
			return ok(map("id", files.size()));
		});
		api.route("/m/im/file", r -> {
			Store.User u = s.user(r.intParam("userId"));
			int id = r.intParam("fileId");
			if (u == null || !u.token.equals(r.param("imKey")) || id < 1 || id > files.size()) {
				r.exchange.sendResponseHeaders(404, -1);
				return new byte[0];
			}
			return files.get(id - 1);
		});
		api.route("/m/emo/list", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Object[] e : EMO) {
				list.add(map("emoId", e[0], "emoName", e[1]));
			}
			return ok(list);
		});
		api.route("/m/emo/detail", r -> {
			for (Object[] e : EMO) {
				if ((Integer) e[0] == r.intParam("emoId")) {
					List<Object> list = new ArrayList<Object>();
					for (int i = 1; i <= (Integer) e[2]; i++) {
						int id = (Integer) e[0] * 100 + i;
						list.add(map("detailId", id, "emoId", e[0], "emoName", e[1], "url",
								"http://mobile.videoportal.example/m/emo/gif?detailId=" + id));
					}
					return ok(list);
				}
			}
			return fail("表情不存在!");
		});
		api.route("/m/emo/gif", r -> {
			int id = r.intParam("detailId");
			BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(Color.getHSBColor((id % 100) / 8f, 0.6f, 0.9f));
			g.fillOval(0, 0, 32, 32);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "gif", out);
			return out.toByteArray();
		});
	}

	/** Parts of a multipart/form-data body: file parts by name; text parts go into r.params. */
	static Map<String, byte[]> multipart(ApiServer.Request r) {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return files;
		}
		byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.body;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=") || head.contains("application/octet-stream")) {
				files.put(name, content);
			} else {
				r.params.put(name, new String(content, StandardCharsets.UTF_8).trim());
			}
			at = next;
		}
		return files;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int k = 0; k < pattern.length; k++) {
				if (data[i + k] != pattern[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
