/*
 * Stand-in for the outside sign-in services (Twitter, Facebook, Weibo, Renren, Foursquare): their login pages, token
 * redirects and verify answers. Also the content server's account side: user profiles, friends and invitations,
 * direct messages, the mailing list, venues and check-ins, and the push tokens of devices, keeping what the app posts.
 */
package com.zalralor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class AccountRoutes {
	/** issued token -> service */
	static final Map<String, String> tokens = new HashMap<String, String>();
	static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	static final Set<String> subscribers = new HashSet<String>();
	/** device id -> push token */
	static final Map<String, String> pushTokens = new HashMap<String, String>();

	static void register() {
		ContentServer.onReset(() -> {
			tokens.clear();
			messages.clear();
			subscribers.clear();
			pushTokens.clear();
		});
		for (String service : new String[] { "facebook", "weibo", "renren", "foursquare" }) {
			// The service's login page signs the user in and redirects with the token in the fragment.
			ContentServer.route(service + "_login", q -> {
				if (!q.parts.isEmpty())
					return ContentServer.text("signed in");
				String token = service + "-" + (tokens.size() + 1);
				tokens.put(token, service);
				return ContentServer.redirect(ContentServer.BASE + service + "_login/done#access_token=" + token + "&expires_in=86400");
			});
			// Verify answers the user id for a token the service issued, and nothing for any other.
			ContentServer.route(service + "_verify", q -> ContentServer.text(service.equals(tokens.get(q.param("token"))) ? "uid-" + q.param("token") : ""));
		}
		ContentServer.route("comments_login_twitter", q -> ContentServer.text(String.valueOf(!empty(q.param("username")) && !empty(q.param("password")))));
		ContentServer.route("messages_get", AccountRoutes::messages);
		ContentServer.route("messages_post", q -> {
			if (empty(q.param("body")))
				return ContentServer.text("false");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", String.valueOf(2000 + messages.size()));
			m.put("parent_id", empty(q.param("parent_id")) ? "0" : q.param("parent_id"));
			m.put("from_device_id", q.param("device_id"));
			m.put("to_device_id", q.param("to_device_id"));
			Map<String, Object> user = user(q.param("device_id"), null);
			m.put("nickname", user != null ? user.get("nickname") : "Guest");
			m.put("profile_image", user != null ? user.get("profile_image") : ContentServer.BASE + "img/48x48/spng/guest.png");
			m.put("body", q.param("body"));
			m.put("created", now());
			messages.add(m);
			return ContentServer.text("true");
		});
		ContentServer.route("mailing_list_post", q -> {
			String email = q.param("email");
			if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return ContentServer.text("false");
			return ContentServer.text(subscribers.add(email.toLowerCase()) ? "true" : "exists");
		});
		// A device's push token, kept until the device saves another.
		ContentServer.route("push_service_save", q -> {
			if (empty(q.param("token")))
				return ContentServer.text("false");
			pushTokens.put(String.valueOf(q.param("device_id")), q.param("token"));
			return ContentServer.text("true");
		});
		// Profiles are the app's fans (the top-users data): by device id, or on the social network by id or name.
		ContentServer.route("profile", q -> one("profile", user(q.param("user"), null)));
		ContentServer.route("profile_social", q -> one("profile", user(q.param("user"), q.param("user"))));
		ContentServer.route("friends_invite", q -> ContentServer.text(String.valueOf(!empty(q.param("friends")))));
		ContentServer.route("checkin_locations", AccountRoutes::venues);
		// A check-in needs a venue and a token that the check-in service issued.
		ContentServer.route("checkin_checkin", q -> ContentServer.text(String.valueOf(!empty(q.param("venue_id"))
				&& q.param("type") != null && q.param("type").equals(tokens.get(q.param("token"))))));
	}

	/** The push token the app saved for a device id. */
	public static String pushToken(String deviceId) {
		return pushTokens.get(deviceId);
	}

	/** The inbox (no parent_id): the threads, newest first, with their reply counts. A thread: the parent, then its replies. */
	@SuppressWarnings("unchecked")
	private static Object messages(ContentServer.Request q) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Object m : (List<?>) ContentServer.data("messages_get").get("messages"))
			all.add((Map<String, Object>) m);
		all.addAll(messages);
		String parent = q.param("parent_id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : all) {
			if (empty(parent) && "0".equals(m.get("parent_id"))) {
				int replies = 0;
				for (Map<String, Object> r : all)
					if (m.get("id").equals(r.get("parent_id")))
						replies++;
				Map<String, Object> row = new LinkedHashMap<String, Object>(m);
				row.put("reply_count", String.valueOf(replies));
				rows.add(row);
			} else if (!empty(parent) && (parent.equals(m.get("id")) || parent.equals(m.get("parent_id")))) {
				rows.add(m);
			}
		}
		if (empty(parent))
			rows.sort((a, b) -> ((String) b.get("created")).compareTo((String) a.get("created")));
		return one("messages", rows);
	}

	/** The service's venues, nearest to lat/lon first. */
	private static Object venues(ContentServer.Request q) {
		List<Map<?, ?>> venues = new ArrayList<Map<?, ?>>();
		for (Object v : (List<?>) ContentServer.data("checkin_locations").get("locations"))
			venues.add((Map<?, ?>) v);
		double lat = number(q.param("lat")), lon = number(q.param("lon"));
		venues.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
		return one("locations", venues);
	}

	private static double distance(Map<?, ?> v, double lat, double lon) {
		return Math.hypot(number((String) v.get("lat")) - lat, number((String) v.get("lon")) - lon);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> user(String id, String nickname) {
		for (Object u : (List<?>) ContentServer.data("top_users").get("users")) {
			Map<String, Object> user = (Map<String, Object>) u;
			if (user.get("device_id").equals(id) || ((String) user.get("nickname")).equalsIgnoreCase(nickname))
				return user;
		}
		return null;
	}

	/** A dictionary with the one key; null (not found) without a value. */
	private static Map<String, Object> one(String key, Object value) {
		if (value == null)
			return null;
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put(key, value);
		return root;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String now() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		return fmt.format(new Date());
	}
}
