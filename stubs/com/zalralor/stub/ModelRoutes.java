/*
 * Stand-in for the content server's feeds that select from their data: a category, a page of news with the totals
 * per news type, an item by guid, a show's photos and fans, tracks without locks, a playlist's videos, the top fans of
 * a period, and a search over the data files. Stateless: each request reads the files in stubs/data.
 */
package com.zalralor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class ModelRoutes {
	static final int NEWS_PAGE = 30;
	/** data file, list, type, controller, group, text key, image key of each source the search reads */
	static final String[][] SEARCHED = {
			{ "news_page", "news", "news", "NewsDetailViewController", "News", "title", "thumbnail" },
			{ "videos_page", "videos", "videos", "VideoDetailViewController", "Videos", "title", "thumbnail" },
			{ "music", "music", "music", "MusicDetailViewController", "Music", "title", "thumbnail" },
			{ "photos_page", "photos", "photos", "PhotoViewController", "Photos", "caption", "thumbnail" },
			{ "tours", "tours", "shows", "TourBusDetailViewController", "Tour", "address", "" } };

	static void register() {
		ContentServer.route("music", q -> select("music", "music", q, r -> !"nolock".equals(q.param("lock")) || "0".equals(r.get("hidden"))));
		ContentServer.route("news_page", ModelRoutes::news);
		ContentServer.route("news_detail", q -> select("news_page", "news", q, r -> r.get("guid").equals(q.param("guid"))));
		ContentServer.route("photos_page", q -> select("photos_page", "photos", q, r -> true));
		ContentServer.route("show_photos", q -> select("show_photos", "photos", q, r -> r.get("show_id").equals(q.param("showId"))));
		ContentServer.route("photocards", q -> select("photocards", "cards", q, r -> true));
		ContentServer.route("videos_page", q -> select("videos_page", "videos", q, r -> true));
		ContentServer.route("videos_detail", q -> select("videos_page", "videos", q, r -> r.get("guid").equals(q.param("guid"))));
		ContentServer.route("playlist", q -> playlist());
		ContentServer.route("tours", q -> select("tours", "tours", q, r -> true));
		ContentServer.route("tours_going_users", q -> select("tours_going_users", "users", q, r -> r.get("show_id").equals(q.param("showId"))));
		ContentServer.route("items", q -> select("items", "items", q, r -> every(q.param("itemType")) || r.get("type_id").equals(q.param("itemType"))));
		ContentServer.route("categories", q -> select("categories", "categories", q,
				r -> r.get("section").equals(q.param("section")) && r.get("parent_id").equals(q.param("parent"))));
		ContentServer.route("top_users", ModelRoutes::topUsers);
		ContentServer.route("search", ModelRoutes::search);
	}

	/**
	 * The data file with its list cut to the rows that keep and whose category_id is the category asked for (every
	 * row when none is asked for).
	 */
	static Map<String, Object> select(String name, String list, ContentServer.Request q, Predicate<Map<String, Object>> keep) {
		Map<String, Object> root = ContentServer.data(name);
		String category = q.param("category");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> r : rows(root, list)) {
			if ((every(category) || category.equals(r.get("category_id"))) && keep.test(r))
				rows.add(r);
		}
		root.put(list, rows);
		return root;
	}

	/** No value, "" or "0" asks for every row. */
	static boolean every(String param) {
		return param == null || param.isEmpty() || "0".equals(param);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(Map<String, Object> root, String list) {
		return (List<Map<String, Object>>) root.get(list);
	}

	/** Page "page" (from 1) of each news type, 30 a type, with each type's total in counts. */
	private static Object news(ContentServer.Request q) {
		Map<String, Object> root = select("news_page", "news", q, r -> true);
		Map<String, List<Map<String, Object>>> byType = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> r : rows(root, "news"))
			byType.computeIfAbsent((String) r.get("type"), t -> new ArrayList<Map<String, Object>>()).add(r);
		int page = q.param("page") == null ? 1 : Math.max(1, Integer.parseInt(q.param("page")));
		List<Object> news = new ArrayList<Object>(), counts = new ArrayList<Object>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byType.entrySet()) {
			List<Map<String, Object>> all = e.getValue();
			news.addAll(all.subList(Math.min(all.size(), (page - 1) * NEWS_PAGE), Math.min(all.size(), page * NEWS_PAGE)));
			Map<String, Object> count = new LinkedHashMap<String, Object>();
			count.put("type", e.getKey());
			count.put("total", all.size());
			counts.add(count);
		}
		root.put("news", news);
		root.put("counts", counts);
		return root;
	}

	/** Each playlist with the videos_page rows of the guids it lists. */
	private static Object playlist() {
		Map<String, Object> root = ContentServer.data("playlist");
		List<Map<String, Object>> videos = rows(ContentServer.data("videos_page"), "videos");
		for (Map<String, Object> p : rows(root, "playlists")) {
			List<Object> rows = new ArrayList<Object>();
			for (Object guid : (List<?>) p.get("videos"))
				for (Map<String, Object> v : videos)
					if (v.get("guid").equals(guid))
						rows.add(v);
			p.put("videos", rows);
		}
		return root;
	}

	/** The fans with points in the period (all, monthly, weekly, daily), most points first, as total. */
	private static Object topUsers(ContentServer.Request q) {
		String key = "points_" + (q.param("filter") == null || q.param("filter").isEmpty() ? "all" : q.param("filter"));
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : rows(ContentServer.data("top_users"), "users")) {
			if (u.get(key) != null && Integer.parseInt((String) u.get(key)) > 0) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "device_id", "nickname", "profile_image" })
					row.put(k, u.get(k));
				row.put("total", u.get(key));
				users.add(row);
			}
		}
		users.sort((a, b) -> Integer.parseInt((String) b.get("total")) - Integer.parseInt((String) a.get("total")));
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("users", users);
		return root;
	}

	/**
	 * The items whose text holds the query (any case), grouped by source; section, when given, keeps one type
	 * (news, videos, music, photos, shows).
	 */
	private static Object search(ContentServer.Request q) {
		String query = q.param("query") == null ? "" : q.param("query").trim().toLowerCase(Locale.US);
		String section = q.param("section");
		List<Object> results = new ArrayList<Object>();
		for (String[] s : SEARCHED) {
			if (query.isEmpty() || (section != null && !section.isEmpty() && !section.equals(s[2])))
				continue;
			for (Map<String, Object> r : rows(ContentServer.data(s[0]), s[1])) {
				String text = (String) r.get(s[5]);
				if (text != null && text.toLowerCase(Locale.US).contains(query)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("guid", r.get("guid"));
					row.put("type", s[2]);
					row.put("controller", s[3]);
					row.put("grouping", s[4]);
					row.put("body", text);
					row.put("imgurl", s[6].isEmpty() ? "" : r.get(s[6]));
					results.add(row);
				}
			}
		}
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("results", results);
		return root;
	}
}
