/*
 * Stand-in for the content server's menu feed: the menu items, or the one item a guid names. Stateless: each request
 * reads stubs/data/menus.plist.
 */
package com.zalralor.stub;

public class DirectoryRoutes {

	static void register() {
		ContentServer.route("menus", q -> ModelRoutes.select("menus", "items", q,
				r -> q.param("guid") == null || q.param("guid").isEmpty() || q.param("guid").equals(r.get("guid"))));
	}
}
