/*
 * Walks a new user's paths through the speakers, attendees, favourites, features, store, about,
 * search and menu screens under Robolectric, against the data ContentServer serves. Most tests
 * build an activity, wait through the inherited waitFor for its adapter or progress view to
 * settle, then click and read the next started intent. One test holds a ContentServer route and
 * another sleeps on real time, to force a race between a background load and the main looper; the
 * held route is put back in finally. Favourites are seeded by posting through the app's
 * HttpClient, and the private helpers fake a long-press delete and read row text by view id.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.StartApp;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.stub.ContentServer;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.UtilityBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Speakers and items, attendees, favourites, features, store, about, search and menu items, as a new user tries them. */
public class DirectoryTest extends AppTest {

	@Test
	public void speakersFlipCoversOpenAnItemAndSwitchToTheList() throws Exception {
		Speakers speakers = Robolectric.buildActivity(Speakers.class).setup().get();
		CoverFlow covers = (CoverFlow) speakers.findViewById(R.id.coverflow);
		Gallery groups = (Gallery) speakers.findViewById(R.id.gallery);
		// Both are waited on together so the selection below acts on a filled cover adapter with
		// its group gallery shown.
		waitFor(() -> groups.getVisibility() == View.VISIBLE && covers.getAdapter().getCount() == 3);

		TextView title = (TextView) speakers.findViewById(R.id.title);
		// Selecting index 2 plays a flip with no touch; the title then changes once the looper
		// handles it.
		covers.setSelection(2); // a flip to the third cover
		waitFor(() -> "Lee Park".equals(text(title)));
		assertEquals(1, groups.getSelectedItemPosition()); // the gallery follows to the cover's group

		// Clicking cover 2 opens that speaker's item screen, carried by guid 903.
		covers.performItemClick(null, 2, 2);
		Intent open = shadowOf(speakers).getNextStartedActivity();
		assertEquals("903", open.getStringExtra("com.zalralor.application.guid"));
		ItemsPreview item = Robolectric.buildActivity(ItemsPreview.class, open).setup().get();
		// The large progress view going away marks the item's data as loaded, so the title and
		// extras are read only after it.
		waitFor(() -> item.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		assertEquals("Lee Park", text(item.findViewById(R.id.title)));
		assertEquals(1, ((LinearLayout) item.findViewById(R.id.list_wrapper)).getChildCount()); // its extras

		speakers.onCreateContextMenu(null, covers, null); // a long press
		Intent image = shadowOf(speakers).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), image.getComponent().getClassName());
		assertTrue(image.getStringExtra("com.zalralor.application.thumbnail").endsWith("speaker2.png"));

		// The header bar's button_wrapper switches from covers to the list screen, which is built
		// from the intent it starts.
		speakers.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick();
		ItemsList list = Robolectric.buildActivity(ItemsList.class, shadowOf(speakers).getNextStartedActivity()).setup().get();
		ListView rows = list.getListView();
		waitFor(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 1, 1);
		assertEquals("902", shadowOf(app).getNextStartedActivity().getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aTurnedScreenShowsTheCoversGroupAgain() throws Exception {
		// The controller is kept so configurationChange can recreate the screen; views are looked
		// up again from controller.get() afterwards, since that may be a new activity.
		ActivityController<Speakers> controller = Robolectric.buildActivity(Speakers.class).setup();
		CoverFlow covers = (CoverFlow) controller.get().findViewById(R.id.coverflow);
		waitFor(() -> covers.getAdapter().getCount() == 3);
		covers.setSelection(2); // Lee Park, the second group's
		TextView title = (TextView) controller.get().findViewById(R.id.title);
		waitFor(() -> "Lee Park".equals(text(title)));

		Configuration turned = new Configuration(app.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		Speakers again = controller.get();
		Gallery groups = (Gallery) again.findViewById(R.id.gallery);
		waitFor(() -> groups.getVisibility() == View.VISIBLE);
		// A second of looper time lets the gallery's posted selection work finish; runLooperFor
		// bounds it where idle would not.
		runLooperFor(Duration.ofSeconds(1));
		assertEquals(1, groups.getSelectedItemPosition());
		assertEquals(2, ((CoverFlow) again.findViewById(R.id.coverflow)).getSelectedItemPosition()); // Lee Park again
	}

	@Test
	public void attendeesAreFilteredByANameAndTheFilterCleared() throws Exception {
		Attendees attendees = Robolectric.buildActivity(Attendees.class).setup().get();
		ListView list = attendees.getListView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Nia Adams", name(list, 0));

		((EditText) attendees.findViewById(R.id.search_text)).setText("costa");
		// Typing the filter text is enough to start the search; the count of 1 is also expected in
		// the header title.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Ana Costa", name(list, 0));
		assertTrue(((UtilityBar) attendees.findViewById(R.id.header_bar)).getHeaderTitle().contains("1"));
		list.performItemClick(null, 0, 0); // neither twitter nor url
		waitFor(() -> app.getString(R.string.no_preview_available).equals(ShadowToast.getTextOfLatestToast()));

		// The search button clears the filter, so all three rows come back in their first order.
		attendees.findViewById(R.id.search_btn).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Nia Adams", name(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals("http://www.twitter.com/nia_adams", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void attendeesFoundShowWhenTheNextLetterIsTypedAsTheyArrive() throws Exception {
		Attendees attendees = Robolectric.buildActivity(Attendees.class).setup().get();
		ListView list = attendees.getListView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		EditText search = (EditText) attendees.findViewById(R.id.search_text);
		search.setText("cost");
		// the search runs two seconds after the last letter, and posts what it found
		long typed = System.currentTimeMillis();
		// Sleeps on real time without running the looper: it leaves no sooner than 2.5 s after
		// typing, then as soon as the main looper has a task waiting, and at 10 s at most. For
		// example, a result posted at 2.1 s ends the loop at the first check past 2.5 s, still
		// unshown.
		while (System.currentTimeMillis() - typed < 10000 && (System.currentTimeMillis() - typed < 2500 || shadowOf(Looper.getMainLooper()).isIdle()))
			Thread.sleep(50);
		search.setText("costa"); // the next letter, before the found attendees show
		// Only now does the looper run, delivering the posted result and the later search for the
		// full text.
		waitFor(() -> list.getAdapter().getCount() != 3);
		assertEquals("Ana Costa", name(list, 0));
	}

	@Test
	public void aFavouriteOpensItsScreenAndIsRemoved() throws Exception {
		addFavourite("n1");
		addFavourite("n3");
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = favorites.getListView();
		// Two favourites were added, so the list waits for exactly two rows before reading row 0's
		// body.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Tour stop announced: Los Angeles", body(list, 0));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(favorites).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("n3", open.getStringExtra("com.zalralor.application.guid"));

		// Removing row 0 leaves one favourite, and its body is expected to be the other story.
		delete(favorites, 0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Tour stop announced: Atlanta", body(list, 0));
	}

	@Test
	public void aRowTappedWhileTheFavouritesReloadOpensTheFavouriteItShows() throws Exception {
		addFavourite("n1");
		addFavourite("n3");
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = favorites.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// asked counts down when the reload's index request reaches the server; answered releases
		// that request.
		CountDownLatch asked = new CountDownLatch(1), answered = new CountDownLatch(1);
		ContentServer.Route route = ContentServer.route("favorites");
		ContentServer.route("favorites", q -> {
			// Only index requests are held; the delete and any other favorites request pass
			// straight to the saved route.
			if ("index".equals(q.param("action"))) {
				asked.countDown();
				try {
					answered.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			return route.handle(q);
		});
		try {
			delete(favorites, 0); // the list reloads once the first is removed
			waitFor(() -> asked.getCount() == 0);
			// Released only after the index request is known to be waiting inside the route.
			answered.countDown();
			// Polls up to 100 times at 50 ms, 5 s in all, until the main looper has a task due,
			// without running it.
			for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
				Thread.sleep(50); // the reload is delivered, but not yet shown
			Thread.sleep(200);
			list.performItemClick(null, 1, 1); // the row still shows n3
			assertEquals("n3", shadowOf(favorites).getNextStartedActivity().getStringExtra("com.zalralor.application.guid"));
		} finally {
			// Puts back the saved route even when a wait or assertion above fails.
			ContentServer.route("favorites", route);
		}
	}

	@Test
	public void aFeatureFollowsItsLink() throws Exception {
		Features features = Robolectric.buildActivity(Features.class).setup().get();
		ListView list = features.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertEquals("com.zalralor.ChrisBrown.Tour", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStoreOpensItsLinkAndCloses() throws Exception {
		Store store = Robolectric.buildActivity(Store.class).setup().get();
		// The store screen starts its link and finishes itself, so finishing is the signal that
		// the view intent is out.
		waitFor(store::isFinishing);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.example.com/store", open.getDataString());
	}

	@Test
	public void aboutShowsTheAppAndItsPoweredByLink() throws Exception {
		Robolectric.buildActivity(About.class).create().destroy(); // left before its text was built
		About about = Robolectric.buildActivity(About.class).setup().get();
		View poweredBy = about.findViewById(R.id.app_powered_by_container);
		// The powered-by container is shown once the about text is built, and the config is read
		// only after.
		waitFor(() -> poweredBy.getVisibility() == View.VISIBLE);
		ConfigurationManager confMan = ConfigurationManager.getConfig(app);
		assertEquals(confMan.getAppName(), text(about.findViewById(R.id.app_name)));
		// A single ACTION_UP event, times and position all 0, is enough for the container to open
		// the config's base url.
		poweredBy.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(confMan.getBaseUrl(), shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSearchedWordListsGroupedResultsThatOpen() throws Exception {
		// ACTION_SEARCH with SearchManager.QUERY is the shape of intent the platform's search
		// hands a searchable activity.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "atlanta");
		SearchResults search = Robolectric.buildActivity(SearchResults.class, intent).setup().get();
		ExpandableListView list = search.getExpandableListView();
		// The adapter is null until results arrive, so it is checked before its group count.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("News", list.getExpandableListAdapter().getGroup(0));
		// onChildClick is called directly for group 0 child 0, the first News result, which is n3.
		search.onChildClick(list, null, 0, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("n3", open.getStringExtra("com.zalralor.application.guid"));
	}

	/** The row's long-press menu: delete. */
	private static void delete(Favorites favorites, int position) {
		// RoboMenuItem with id 0 is the item picked; its getMenuInfo is overridden to give the
		// AdapterContextMenuInfo a long-pressed row would carry, with position and id the same and
		// no view.
		favorites.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	private static String name(ListView list, int position) {
		return rowText(list, position, R.id.name);
	}

	private static String body(ListView list, int position) {
		return rowText(list, position, R.id.body);
	}

	/**
	 * Posts guid and the NewsDetailViewController controller to the config's favorites add url
	 * through the app's own HttpClient, not through any screen.
	 */
	private void addFavourite(String guid) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("guid", guid));
		params.add(new BasicNameValuePair("controller", "NewsDetailViewController"));
		HttpClient.getInstance(app).postRequest(ConfigurationManager.getConfig(app).getFavoritesUrl("add", guid), params);
	}

	@Test
	public void aMenuItemOpensWithItsPrice() throws Exception {
		// The model for getMenusUrl with an empty argument is fed straight into the adapter, with
		// no Menus screen built.
		String url = ConfigurationManager.getConfig(app).getMenusUrl("");
		MenusSectionListAdapter adapter = new MenusSectionListAdapter(app);
		adapter.setItems(new MenusSectionDataModel(url, app));
		// Position 0 is clicked with null parent and view, so the adapter starts the item screen
		// from its own data alone.
		adapter.onItemClick(null, null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		MenusItemPreview item = Robolectric.buildActivity(MenusItemPreview.class, open).setup().get();
		waitFor(() -> item.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		assertEquals("Tour T-shirt", text(item.findViewById(R.id.title)));
		assertTrue(text(item.findViewById(R.id.subtitle)).contains("25"));
	}

	@Test
	public void fromMainTheMenuShowsItsSectionsASectionsItemsAndAnItem() throws Exception {
		// StartApp.startHome gives the home screen that the rest of the path starts from.
		Activity home = StartApp.startHome();
		ConfigurationManager confMan = ConfigurationManager.getConfig(home);
		ViewGroup nav = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation_container)).getChildAt(0);
		((ViewGroup) nav.getChildAt(confMan.getNavSectionNames().indexOf("More"))).getChildAt(0).performClick();
		More more = Robolectric.buildActivity(More.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The Menus tile is likewise found by its name's index among the More sections.
		int tile = confMan.getMoreSectionNames().indexOf("Menus");
		((AdapterView<?>) more.findViewById(R.id.grid)).performItemClick(null, tile, tile);

		Menus menu = Robolectric.buildActivity(Menus.class, shadowOf(more).getNextStartedActivity()).setup().get();
		ListView sections = menu.getListView();
		waitFor(() -> sections.getAdapter().getCount() == 3); // the header, then two sections
		assertTrue(((ThreadedImageView) sections.getAdapter().getView(0, null, sections)).getImageUrl().endsWith("menu_header.png"));
		assertEquals("Merchandise", rowText(sections, 1, R.id.title));
		sections.performItemClick(null, 1, 1);

		// A section row opens another Menus screen, now listing that section's items.
		Menus section = Robolectric.buildActivity(Menus.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView items = section.getListView();
		waitFor(() -> items.getAdapter().getCount() == 2);
		assertEquals("Signed poster", rowText(items, 1, R.id.title));
		assertTrue(rowText(items, 1, R.id.price).contains("40"));
		items.performItemClick(null, 1, 1);

		MenusItemPreview item = Robolectric.buildActivity(MenusItemPreview.class, shadowOf(app).getNextStartedActivity()).setup().get();
		waitFor(() -> item.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		assertEquals("Signed poster", text(item.findViewById(R.id.title)));
		assertTrue(text(item.findViewById(R.id.subtitle)).contains("40"));
	}
}
