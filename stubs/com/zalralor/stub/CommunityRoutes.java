/*
 * Stand-in for the content server's community side: the comments of an item and the replies to a comment (paged,
 * newest first), posting them with or without a picture, flagging them, likes and favourites, keeping what the app
 * posts so that the next GET shows it.
 */
package com.zalralor.stub;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class CommunityRoutes {
	static final int PAGE = 30;
	/** posted comments and replies, newest first */
	static final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();
	static final Set<String> flagged = new HashSet<String>();
	/** guid -> devices that like it */
	static final Map<String, Set<String>> likes = new LinkedHashMap<String, Set<String>>();
	static final List<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
	private static int lastId = 0;

	static void register() {
		ContentServer.onReset(() -> {
			posted.clear();
			flagged.clear();
			likes.clear();
			favorites.clear();
		});
		ContentServer.route("comments", CommunityRoutes::comments);
		ContentServer.route("comments_post", CommunityRoutes::post);
		ContentServer.route("flag_comment", q -> {
			flagged.add(q.param("commentId"));
			return ContentServer.text("true");
		});
		ContentServer.route("likes", CommunityRoutes::likes);
		ContentServer.route("favorites", CommunityRoutes::favorites);
	}

	/**
	 * The comments of an item of a type that answer parentId ("0": the item itself), 30 a page, with the total and,
	 * for replies, the comment they answer. A sort below 1 (the fan wall's orders) gives the first page.
	 */
	private static Object comments(ContentServer.Request q) {
		String parent = q.param("parentId");
		List<Object> rows = new ArrayList<Object>();
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		for (Map<String, Object> c : all()) {
			if (c.get("id").equals(parent))
				root.put("comment", c);
			else if (c.get("parent_id").equals(parent) && !flagged.contains(c.get("id"))
					&& String.valueOf(c.get("type_id")).equalsIgnoreCase(q.param("type"))
					&& (!"0".equals(parent) || c.get("item_id").equals(q.param("itemId"))))
				rows.add(c);
		}
		int page = Math.max(1, Integer.parseInt(q.param("sort")));
		root.put("total", rows.size());
		root.put("comments", rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE)));
		return root;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> all() {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(posted);
		for (Object c : (List<?>) ContentServer.data("comments").get("comments"))
			all.add((Map<String, Object>) c);
		return all;
	}

	/** Refuses a comment with neither text nor picture; a picture gets image URLs of its own. */
	private static Object post(ContentServer.Request q) {
		String body = q.param("body") == null ? "" : q.param("body").trim();
		if (body.length() == 0 && q.file == null)
			return ContentServer.text("false");
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		String id = "p" + (++lastId);
		c.put("id", id);
		c.put("guid", id);
		c.put("item_id", q.param("item_id"));
		c.put("parent_id", q.param("parent_id") == null ? "0" : q.param("parent_id"));
		c.put("type_id", q.param("type_id"));
		c.put("device_id", q.param("device_id"));
		c.put("nickname", "Guest");
		c.put("profile_image", ContentServer.BASE + "img/48x48/spng/guest.png");
		for (Object u : (List<?>) ContentServer.data("top_users").get("users")) {
			Map<?, ?> user = (Map<?, ?>) u;
			if (user.get("device_id").equals(q.param("device_id"))) {
				c.put("nickname", user.get("nickname"));
				c.put("profile_image", user.get("profile_image"));
			}
		}
		c.put("body", body);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		c.put("created", fmt.format(new Date()));
		if (q.file != null) {
			c.put("thumbnail", ContentServer.BASE + "img/80x80/spng/" + id + ".png");
			c.put("fullsize", ContentServer.BASE + "img/320x480/spng/" + id + ".png");
		}
		posted.add(0, c);
		return ContentServer.text("true");
	}

	/** index: the count and whether this device likes the item; add: once a device, "true" when counted. */
	private static Object likes(ContentServer.Request q) {
		Set<String> who = likes.get(q.param("guid"));
		if (who == null)
			likes.put(q.param("guid"), who = new HashSet<String>());
		if ("add".equals(q.param("action")))
			return ContentServer.text(String.valueOf(who.add(q.param("device"))));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("likes", who.size());
		answer.put("liked", who.contains(q.param("device")) ? "1" : "0");
		return answer;
	}

	/** index: this device's favourites; add: the item as a favourite row; remove: by the row's id. */
	private static Object favorites(ContentServer.Request q) {
		String action = q.param("action"), device = q.param("device");
		if ("add".equals(action)) {
			Map<?, ?> item = find(q.param("guid"));
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("id", "f" + (++lastId));
			f.put("content_guid", q.param("guid"));
			f.put("controller", q.param("controller"));
			f.put("type", item != null && item.get("type") != null ? item.get("type") : "");
			f.put("imgurl", item != null && item.get("thumbnail") != null ? item.get("thumbnail") : "");
			f.put("body", item != null && item.get("title") != null ? item.get("title") : "");
			f.put("device", device);
			favorites.add(f);
			return ContentServer.text("true");
		}
		List<Object> mine = new ArrayList<Object>();
		for (Map<String, Object> f : new ArrayList<Map<String, Object>>(favorites)) {
			if ("remove".equals(action) && f.get("id").equals(q.param("id")))
				favorites.remove(f);
			else if (f.get("device").equals(device))
				mine.add(f);
		}
		if ("remove".equals(action))
			return ContentServer.text("true");
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("favorites", mine);
		return root;
	}

	/** The first item with this guid in any data file. */
	private static Map<?, ?> find(String guid) {
		for (File f : new File("stubs/data").listFiles()) {
			if (f.getName().endsWith(".plist")) {
				Map<?, ?> item = find(ContentServer.data(f.getName().replace(".plist", "")), guid);
				if (item != null)
					return item;
			}
		}
		return null;
	}

	private static Map<?, ?> find(Object node, String guid) {
		if (node instanceof Map && guid != null && guid.equals(((Map<?, ?>) node).get("guid")))
			return (Map<?, ?>) node;
		Iterable<?> children = node instanceof Map ? ((Map<?, ?>) node).values() : node instanceof List ? (List<?>) node : new ArrayList<Object>();
		for (Object child : children) {
			Map<?, ?> item = find(child, guid);
			if (item != null)
				return item;
		}
		return null;
	}
}
