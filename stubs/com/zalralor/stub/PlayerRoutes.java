/*
 * Stand-in for the content server's unlock side: the e-mail submitted to unlock a track (answered with the plist
 * status/message the app reads) and the shares posted to Facebook or Twitter, keeping what the app posts.
 */
package com.zalralor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerRoutes {
	static final List<String> emails = new ArrayList<String>();
	static final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();

	static void register() {
		ContentServer.onReset(() -> {
			emails.clear();
			shares.clear();
		});
		// Accepts an address with a name, an @ and a dotted domain; refuses anything else with a message.
		ContentServer.route("submit_email", q -> {
			String email = q.param("email");
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			boolean valid = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
			answer.put("status", valid);
			if (valid)
				emails.add(email);
			else
				answer.put("message", "This e-mail address is not valid.");
			return answer;
		});
		ContentServer.route("share", PlayerRoutes::share);
		ContentServer.route("share_picture", PlayerRoutes::share);
	}

	private static Object share(ContentServer.Request q) {
		shares.add(new LinkedHashMap<String, String>(q.params));
		return ContentServer.text("true");
	}

	/** The e-mail addresses accepted so far. */
	public static List<String> emails() {
		return emails;
	}

	/** The shares posted so far, each with the fields the app sent. */
	public static List<Map<String, String>> shares() {
		return shares;
	}
}
