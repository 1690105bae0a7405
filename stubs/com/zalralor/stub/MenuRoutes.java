/*
 * Stand-in for the content server's menu feed: the whole menu (header image, sections and every item), a section's
 * items, or the one item, as the guid names. Stateless: each request reads stubs/data/menus.plist.
 */
package com.zalralor.stub;

public class MenuRoutes {

	static void register() {
		ContentServer.route("menus", q -> ModelRoutes.select("menus", "items", q,
				r -> q.param("guid") == null || q.param("guid").isEmpty() || q.param("guid").equals(r.get("guid"))
						|| q.param("guid").equals(r.get("section"))));
	}
}
