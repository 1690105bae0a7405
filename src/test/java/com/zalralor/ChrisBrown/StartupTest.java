package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalralor.StartApp;
import com.zalralor.framework.AbstractHome;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.stub.ConfigRoutes;
import com.zalralor.stub.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void freshStart() throws Exception {
		ContentServer.start();
		ContentServer.reset();
		AbstractHome.APPLICATION_CONTEXT = null;
		Field instance = ConfigurationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void mainOpensHomeWithTheServedPhotosAndMarksTheStart() throws Exception {
		Activity home = StartApp.startHome();
		assertEquals(Home.class, home.getClass());
		List<?> served = (List<?>) ContentServer.data("home_pictures").get("homephotos");
		assertEquals(served.size(), ((AdapterView<?>) home.findViewById(R.id.gallery)).getAdapter().getCount());
		File marker = new File(home.getCacheDir(), "cachePresent5894");
		for (int i = 0; i < 50 && !marker.exists(); i++)
			Thread.sleep(100);
		assertTrue(marker.exists());
	}

	@Test
	public void tierTwoOpensHomeProWithALauncherButtonPerTab() throws Exception {
		ConfigRoutes.tier = 2;
		Activity home = StartApp.startHome();
		assertEquals(HomePro.class, home.getClass());
		assertEquals(ConfigurationManager.getConfig(home).getTabData().size(),
				((AdapterView<?>) home.findViewById(R.id.launcher)).getAdapter().getCount());
	}

	@Test
	public void navigationMoreTapOpensMoreWithTheOtherSections() throws Exception {
		Activity home = StartApp.startHome();
		ConfigurationManager confMan = ConfigurationManager.getConfig(home);
		ViewGroup nav = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation_container)).getChildAt(0);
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
		int index = started.getIntExtra("com.zalralor.application.activityIndex", -1);
		assertEquals(confMan.getMoreSections().get("Categories_Videos"), confMan.getTabData().get(index).getValue("kTabDisplayName"));
	}

	@Test
	public void categoriesLeafOpensTheSectionWithItsCategory() throws Exception {
		Intent intent = new Intent().putExtra("com.zalralor.application.tabType", "Categories_Videos");
		Categories categories = Robolectric.buildActivity(Categories.class, intent).setup().get();
		ListView list = categories.getListView();
		for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		DataRow leaf = (DataRow) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(categories).getNextStartedActivity();
		assertEquals("com.zalralor.ChrisBrown.Videos", started.getComponent().getClassName());
		assertEquals(leaf.getValue("id"), started.getStringExtra("com.zalralor.application.categoryId"));
	}

	@Test
	public void configurationThatCannotBeHadEndsTheStart() throws Exception {
		ContentServer.Route config = ContentServer.route("dynamic_config");
		ContentServer.route("dynamic_config", q -> null);
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String error = main.getString(R.string.error_loading_app);
			for (int i = 0; i < 100 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			assertTrue(main.isFinishing());
		} finally {
			ContentServer.route("dynamic_config", config);
		}
	}
}
