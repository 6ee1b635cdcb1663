// Stub pictures: one plain solid-colour placeholder per kind (stubs/img/<kind>.png) served at /img/<kind>.png on every
// host; the picture fields the stub servers hand out point here. The room user list's avatars.example/<dir>/<id>.jpg and
// the IM room picture image5.chatroom.example/<id>.jpg, which the app builds itself, get the avatar and the cover.
package com.telvivex.stubs;

import java.nio.file.Files;
import java.nio.file.Paths;

public class PictureApi {

	public static final String AVATAR = url("avatar"), GIFT = url("gift"), CAR = url("car"), PACKAGE = url("package"),
			FAMILY = url("family"), COVER = url("cover");

	private static String url(String kind) {
		return "http://image5.chatroom.example/img/" + kind + ".png";
	}

	public static void register(ApiServer api) {
		for (String kind : new String[] {"avatar", "gift", "car", "package", "family", "cover"}) {
			api.route("/img/" + kind + ".png", r -> picture(kind));
		}
		api.route("avatars.example/*", r -> picture("avatar"));
		api.route("image5.chatroom.example/*", r -> picture("cover"));
	}

	private static byte[] picture(String kind) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/img", kind + ".png"));
	}
}
