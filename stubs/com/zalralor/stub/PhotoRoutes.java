/*
 * Stand-in for the content server's fan-wall photo feed: the fan wall's comments asked for in its photo orders (sort
 * -3 recent, -2 near me) answer only the posts that carry a picture (thumbnail and fullsize). The stand-in knows no
 * position of the device, so "near me" lists the same posts as "recent". Other sorts answer as CommunityRoutes'
 * comments, registered before this class, whose route this one wraps.
 */
package com.zalralor.stub;

import java.util.List;
import java.util.Map;

public class PhotoRoutes {

	@SuppressWarnings("unchecked")
	static void register() {
		ContentServer.Route comments = ContentServer.route("comments");
		ContentServer.route("comments", q -> {
			Object answer = comments.handle(q);
			if (Integer.parseInt(q.param("sort")) < 1) {
				Map<String, Object> root = (Map<String, Object>) answer;
				List<Map<String, Object>> rows = (List<Map<String, Object>>) root.get("comments");
				rows.removeIf(c -> c.get("fullsize") == null || c.get("fullsize").toString().isEmpty());
				root.put("total", rows.size());
			}
			return answer;
		});
	}
}
