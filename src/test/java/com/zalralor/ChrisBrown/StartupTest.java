/*
 * Tests the start of the app and its navigation: StartApp.startHome lands on Home or, at
 * configuration tier 2, HomePro, each sized from the served configuration and content; the More
 * navigation item and the More grid lead to sections and their categories; and a configuration
 * that cannot be fetched ends the start. Each expected count or index is read from
 * ConfigurationManager or the ContentServer data, so the tests follow whatever those serve. One
 * test swaps the "dynamic_config" route and restores it in finally.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.StartApp;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.stub.ConfigRoutes;
import com.zalralor.stub.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

public class StartupTest extends AppTest {

	@Test
	public void mainOpensHomeWithTheServedPhotosAndMarksTheStart() throws Exception {
		Activity home = StartApp.startHome();
		assertEquals(Home.class, home.getClass());
		List<?> served = (List<?>) ContentServer.data("home_pictures").get("homephotos");
		// The home gallery shows exactly as many pictures as the home_pictures data holds under
		// "homephotos".
		assertEquals(served.size(), ((AdapterView<?>) home.findViewById(R.id.gallery)).getAdapter().getCount());
		File marker = new File(home.getCacheDir(), "cachePresent5894");
		// The marker file in the cache directory is written after the start, asynchronously, so
		// the test waits for it.
		waitFor(marker::exists);
		assertTrue(marker.exists());
	}

	@Test
	public void tierTwoOpensHomeProWithALauncherButtonPerTab() throws Exception {
		// A static setting of the config stub, read when the configuration is served during the
		// start.
		ConfigRoutes.tier = 2;
		Activity home = StartApp.startHome();
		assertEquals(HomePro.class, home.getClass());
		// One launcher button per tab in the configuration's tab data.
		assertEquals(ConfigurationManager.getConfig(home).getTabData().size(),
				((AdapterView<?>) home.findViewById(R.id.launcher)).getAdapter().getCount());
	}

	@Test
	public void navigationMoreTapOpensMoreWithTheOtherSections() throws Exception {
		Activity home = StartApp.startHome();
		ConfigurationManager confMan = ConfigurationManager.getConfig(home);
		ViewGroup nav = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation_container)).getChildAt(0);
		// The nav bar's children follow the order of the section names, so "More"'s index picks
		// its child, whose first child takes the tap.
		int more = confMan.getNavSectionNames().indexOf("More");
		((ViewGroup) nav.getChildAt(more)).getChildAt(0).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(More.class.getName(), started.getComponent().getClassName());
		Activity moreScreen = Robolectric.buildActivity(More.class, started).setup().get();
		assertEquals(confMan.getMoreSectionNames().size(),
				((AdapterView<?>) moreScreen.findViewById(R.id.grid)).getAdapter().getCount());
	}

	@Test
	public void moreTapOnACategorisedSectionOpensItsCategories() throws Exception {
		More more = Robolectric.buildActivity(More.class).setup().get();
		ConfigurationManager confMan = ConfigurationManager.getConfig(more);
		int videos = confMan.getMoreSectionNames().indexOf("Categories_Videos");
		((AdapterView<?>) more.findViewById(R.id.grid)).performItemClick(null, videos, videos);
		Intent started = shadowOf(more).getNextStartedActivity();
		assertEquals(Categories.class.getName(), started.getComponent().getClassName());
		assertEquals("Categories_Videos", started.getStringExtra("com.zalralor.application.tabType"));
		// -1 stands for a missing extra, which would fail the lookup below.
		int index = started.getIntExtra("com.zalralor.application.activityIndex", -1);
		// The index points at the tab whose display name is the one the More configuration gives
		// "Categories_Videos".
		assertEquals(confMan.getMoreSections().get("Categories_Videos"), confMan.getTabData().get(index).getValue("kTabDisplayName"));
	}

	@Test
	public void categoriesLeafOpensTheSectionWithItsCategory() throws Exception {
		// Only the tab type is given; the categories are fetched for it.
		Intent intent = new Intent().putExtra("com.zalralor.application.tabType", "Categories_Videos");
		Categories categories = Robolectric.buildActivity(Categories.class, intent).setup().get();
		ListView list = categories.getListView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		DataRow leaf = (DataRow) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(categories).getNextStartedActivity();
		assertEquals("com.zalralor.ChrisBrown.Videos", started.getComponent().getClassName());
		// The section opens filtered by the id of the tapped category row.
		assertEquals(leaf.getValue("id"), started.getStringExtra("com.zalralor.application.categoryId"));
	}

	@Test
	public void configurationThatCannotBeHadEndsTheStart() throws Exception {
		// Keeps the current route so the finally block can restore it.
		ContentServer.Route config = ContentServer.route("dynamic_config");
		// Answering every query with null makes the configuration impossible to fetch.
		ContentServer.route("dynamic_config", q -> null);
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String error = main.getString(R.string.error_loading_app);
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			// Eight seconds of main-looper time let the delayed finish run after the toast.
			runLooperFor(Duration.ofSeconds(8));
			assertTrue(main.isFinishing());
		} finally {
			ContentServer.route("dynamic_config", config);
		}
	}
}
