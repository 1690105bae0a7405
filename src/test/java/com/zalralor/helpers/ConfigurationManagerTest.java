/*
 * Checks that ConfigurationManager loads the app's configuration from the content server once,
 * keeps a copy, and falls back to that copy when the server is down. setUp and tearDown both start
 * the server and clear the singleton through reflection, so each test begins with a fresh load
 * against a running server.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalralor.stub.ContentServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ContentServer.start();
		forget();
	}

	@After
	public void tearDown() throws Exception {
		// A test may stop the server, so it is started again for whatever runs next.
		ContentServer.start();
		forget();
	}

	/** The singleton outlives a test; each test loads its own. */
	private static void forget() throws Exception {
		// Reflection writes null into the private static field, and the next getConfig loads
		// again.
		Field instance = ConfigurationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void loadsThisAppsConfigurationOnceFromTheServer() {
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);

		// Once an instance is loaded, getConfig returns it even for a null context.
		assertSame(confMan, ConfigurationManager.getConfig(null));
		assertEquals(1, confMan.getTier());
		assertEquals(Arrays.asList("Home", "News", "Photos", "Music", "More"), confMan.getNavSectionNames());
		assertEquals("Categories_Videos", confMan.getMoreSectionNames().get(0));
		assertEquals("Fan Wall", confMan.getMoreSections().get("FanWall"));
		assertTrue(confMan.isSectionMore("FanWall"));
		// The tab data holds every nav section but one, plus every More section.
		assertEquals(confMan.getNavSections().size() - 1 + confMan.getMoreSections().size(), confMan.getTabData().size());
		assertEquals("Fan Wall", confMan.getAllSections().get("FanWallViewController"));
		assertTrue(ConfigurationManager.activity_icons.containsKey(confMan.getAndroidToIPhoneSectionMap().get("Categories_Videos")));
		assertEquals(Arrays.asList("Facebook", "Twitter"), confMan.getShareServices());
		// The news URL puts band 1234, page 2 and category "0" into the query.
		assertEquals("http://127.0.0.1:18089/news_page?band=1234&page=2&category=0", confMan.getNewsUrl(2, "0"));
		// The space in the query becomes %20, and a null section becomes an empty value.
		assertEquals("http://127.0.0.1:18089/search?band=1234&query=chris%20brown&section=", confMan.getSearchUrl("chris brown", null));
	}

	@Test
	public void usesTheKeptCopyWhenTheServerCannotBeReached() throws Exception {
		// This first load, with the server up, writes the copy that the next load falls back on.
		ConfigurationManager.getConfig(context);
		forget();
		ContentServer.stop();

		ConfigurationManager confMan = ConfigurationManager.getConfig(context);

		assertNotNull(confMan);
		assertEquals("Chris Brown", confMan.getAppName());
		assertEquals(5, confMan.getNavSectionNames().size());
	}

	@Test
	public void isNullWithoutServerOrKeptCopy() {
		ContentServer.stop();
		// Deleting the "dynamic_config" file removes the kept copy, so neither source is left.
		context.deleteFile("dynamic_config");

		assertNull(ConfigurationManager.getConfig(context));
	}
}
