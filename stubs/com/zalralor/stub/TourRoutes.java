/*
 * Stand-in for the content server's show side: "I am going" (a device once a show; the reply is the new count) and a
 * show's photo uploads, keeping them so that the going-users and show-photos feeds then list them. Registered after
 * ModelRoutes, whose stateless feeds these two extend.
 */
package com.zalralor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TourRoutes {
	/** show id -> devices that said they are going */
	static final Map<String, Set<String>> going = new LinkedHashMap<String, Set<String>>();
	/** uploaded show photos, newest first */
	static final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();

	static void register() {
		ContentServer.onReset(() -> {
			going.clear();
			photos.clear();
		});
		ContentServer.route("tours_going_users", TourRoutes::goingUsers);
		ContentServer.route("post_going", q -> {
			if (q.param("showId") == null || q.param("device") == null || q.param("device").isEmpty())
				return ContentServer.text("0");
			going.computeIfAbsent(q.param("showId"), s -> new LinkedHashSet<String>()).add(q.param("device"));
			return ContentServer.text(String.valueOf(ModelRoutes.rows(goingUsers(q), "users").size()));
		});
		ContentServer.route("show_photos", q -> {
			Map<String, Object> root = ModelRoutes.select("show_photos", "photos", q, r -> r.get("show_id").equals(q.param("showId")));
			List<Map<String, Object>> rows = ModelRoutes.rows(root, "photos");
			for (int i = photos.size() - 1; i >= 0; i--)
				if (photos.get(i).get("show_id").equals(q.param("showId")))
					rows.add(0, photos.get(i));
			return root;
		});
		// multipart: text field body (the caption), file part image
		ContentServer.route("post_show_photos", q -> {
			if (q.file == null || q.param("showId") == null)
				return ContentServer.text("false");
			String id = "sp" + (photos.size() + 1);
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("show_id", q.param("showId"));
			p.put("id", id);
			p.put("guid", id);
			p.put("caption", q.param("body") == null ? "" : q.param("body"));
			p.put("thumbnail", ContentServer.BASE + "img/100x100/spng/" + id + ".png");
			p.put("fullsize", ContentServer.BASE + "img/320x480/spng/" + id + ".png");
			p.put("hidden", "0");
			photos.add(0, p);
			return ContentServer.text("true");
		});
	}

	/** The show's fans from the data, then the devices that said they are going (as fans when known). */
	private static Map<String, Object> goingUsers(ContentServer.Request q) {
		Map<String, Object> root = ModelRoutes.select("tours_going_users", "users", q, r -> r.get("show_id").equals(q.param("showId")));
		List<Map<String, Object>> rows = ModelRoutes.rows(root, "users");
		for (String device : going.getOrDefault(q.param("showId"), new LinkedHashSet<String>())) {
			if (rows.stream().anyMatch(r -> device.equals(r.get("id"))))
				continue;
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("show_id", q.param("showId"));
			u.put("id", device);
			u.put("nickname", "Guest");
			u.put("profile_image", ContentServer.BASE + "img/48x48/spng/guest.png");
			for (Object f : (List<?>) ContentServer.data("top_users").get("users")) {
				if (device.equals(((Map<?, ?>) f).get("device_id"))) {
					u.put("nickname", ((Map<?, ?>) f).get("nickname"));
					u.put("profile_image", ((Map<?, ?>) f).get("profile_image"));
				}
			}
			rows.add(u);
		}
		return root;
	}
}
