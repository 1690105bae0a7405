/*
 * Stand-in for the content server's video side: the play counter (video_click, by the video's id; the reply is the new
 * count), whose counts the videos feeds add to each video's plays, and the Brightcove lookup that the Brightcove
 * player stand-in asks (a Brightcove video id and its token -> the video's playable URL as text; empty when unknown).
 * Registered after ModelRoutes, whose stateless videos feeds these extend.
 */
package com.zalralor.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoRoutes {
	/** video id -> plays counted since the start */
	static final Map<String, Integer> plays = new ConcurrentHashMap<String, Integer>();

	static void register() {
		ContentServer.onReset(plays::clear);
		ContentServer.route("video_click", q -> ContentServer.text(String.valueOf(plays.merge(String.valueOf(q.param("videoId")), 1, Integer::sum))));
		ContentServer.route("videos_page", q -> counted(ModelRoutes.select("videos_page", "videos", q, r -> true)));
		ContentServer.route("videos_detail", q -> counted(ModelRoutes.select("videos_page", "videos", q, r -> r.get("guid").equals(q.param("guid")))));
		ContentServer.route("brightcove", q -> {
			for (Map<String, Object> r : ModelRoutes.rows(ContentServer.data("videos_page"), "videos"))
				if (!"".equals(r.get("bc_video_id")) && r.get("bc_video_id").equals(q.param("video_id")) && r.get("bc_token").equals(q.param("token")))
					return ContentServer.text((String) r.get("url"));
			return ContentServer.text("");
		});
	}

	private static Map<String, Object> counted(Map<String, Object> root) {
		for (Map<String, Object> r : ModelRoutes.rows(root, "videos"))
			r.put("plays", String.valueOf(Long.parseLong((String) r.get("plays")) + plays.getOrDefault(r.get("id"), 0)));
		return root;
	}
}
