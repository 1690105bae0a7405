/*
 * Stand-in for the content server's configuration side: this app's configuration plist (stubs/data/dynamic_config.plist,
 * tier "plus", or "pro" while tier is 2) and the launcher's version answer "downloadUrl,latestVersion,packageName".
 */
package com.zalralor.stub;

import java.util.Map;

public class ConfigRoutes {
	public static final String PACKAGE = "com.zalralor.ChrisBrown";
	public static final String VERSION = "1.0";

	/** 2 serves the configuration as tier "pro"; anything else as the data file says. */
	public static int tier;
	/** The latest version the version answer names; the app's own by default. */
	public static String latestVersion = VERSION;

	static void register() {
		ContentServer.onReset(() -> {
			tier = 0;
			latestVersion = VERSION;
		});
		ContentServer.route("dynamic_config", q -> {
			Map<String, Object> config = ContentServer.data("dynamic_config");
			if (tier == 2)
				config.put("tier", "pro");
			return config;
		});
		ContentServer.route("launcher_info",
				q -> ContentServer.text(ContentServer.BASE + "download/ChrisBrown.apk," + latestVersion + "," + PACKAGE));
	}
}
