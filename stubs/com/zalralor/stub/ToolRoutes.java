/*
 * Stand-in for the content server's tool side: the QR code links (a code's URL answers 302 to what it opens, a
 * moro:// detail link or a web page, as stubs/data/qr_codes.plist says; an unknown code answers 404), the web pages
 * they open, and the photocards posted to the gallery (kept here). Registered after ModelRoutes, whose photocards
 * feed it serves for every GET.
 */
package com.zalralor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToolRoutes {
	/** photocards posted: photocardId, body, image (the file part's bytes) */
	public static final List<Map<String, Object>> posted = new ArrayList<Map<String, Object>>();

	static void register() {
		ContentServer.onReset(posted::clear);
		ContentServer.route("qr", q -> {
			Object link = q.parts.isEmpty() ? null : ContentServer.data("qr_codes").get(q.parts.get(0));
			return link == null ? null : ContentServer.redirect((String) link);
		});
		ContentServer.route("web", q -> ContentServer.text("Page " + String.join("/", q.parts)));
		// multipart: text field body, file part image, to the postcard photocardId
		ContentServer.route("photocards", q -> {
			if (!"POST".equals(q.method))
				return ModelRoutes.select("photocards", "cards", q, r -> true);
			if (q.file == null || q.param("photocardId") == null || q.param("photocardId").isEmpty())
				return ContentServer.text("false");
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("photocardId", q.param("photocardId"));
			p.put("body", q.param("body"));
			p.put("image", q.file);
			posted.add(p);
			return ContentServer.text("true");
		});
	}
}
