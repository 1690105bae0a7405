package com.zalralor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalralor.ChrisBrown.R;
import com.zalralor.stub.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The models' rules over the feeds the stand-in server selects from stubs/data, URLs from the app's url strings.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ContentServer.start();
	}

	@Test
	public void newsPagesHoldThirtyOfATypeAndCountTheWholeFeed() throws Exception {
		// Pages 1 and 2 of the same news feed with category "0" are loaded so that the per-page
		// limit can be seen.
		NewsDataModel first = new NewsDataModel(context.getString(R.string.news_page_url, "1234", 1, "0"), context);
		NewsDataModel second = new NewsDataModel(context.getString(R.string.news_page_url, "1234", 2, "0"), context);

		assertEquals(Arrays.asList("news", "blog"), first.getTypes());
		// Page 1 is capped at 30 news rows, while the blog's 3 rows all fit on it.
		assertEquals(30, first.getNewsType("news").size());
		assertEquals(3, first.getNewsType("blog").size());
		// getCount gives the whole feed's 32 news rows, so page 2 holds the remaining 32 - 30 = 2.
		assertEquals(32, second.getCount("news"));
		assertEquals(2, second.getNewsType("news").size());
		assertEquals(0, second.getNewsType("blog").size());
		// n32 is the second of page 2's two news rows, giving index 1.
		assertEquals(1, second.getPosition("n32", second.getNewsType("news")));

		// A detail URL for id n33 loads the single item, whose fullpost keeps its HTML.
		NewsDataModel detail = new NewsDataModel(context.getString(R.string.news_detail_url, "1234", "n33"), context);
		assertEquals("<p>What goes into three hours on stage.</p>", detail.getData("n33").getValue("fullpost"));
	}

	@Test
	public void toursSplitIntoPastAndUpcomingAndGroupByDate() throws Exception {
		TourDataModel tours = new TourDataModel(context.getString(R.string.tours_url, "1234", "0"), context);

		// Argument 1 selects the upcoming shows and 0 the past ones.
		ArrayList<DataRow> upcoming = tours.getPastOrUpcomingTours(1);
		assertEquals(Arrays.asList("Atlanta", "Houston", "Miami"), values(upcoming, "city"));
		assertEquals(Arrays.asList("London", "Paris"), values(tours.getPastOrUpcomingTours(0), "city"));
		assertTrue(tours.isPastShows() && tours.isFutureShows());

		// The groups are the formatted dates of the upcoming shows, in order, and each date maps
		// to its shows.
		ArrayList<String> dates = tours.getGroups(upcoming);
		Hashtable<String, ArrayList<DataRow>> byDate = tours.getToursGroupedByDate(upcoming, dates);
		assertEquals(Arrays.asList("Tuesday, June 5, 2040", "Friday, June 8, 2040"), dates);
		// Houston and Miami fall on the same date, so the second group holds both.
		assertEquals(Arrays.asList("Houston", "Miami"), values(byDate.get(dates.get(1)), "city"));
		assertEquals(1, tours.getToursByCriteria("state", "TX").size());
	}

	@Test
	public void searchGroupsWhatTheDataFilesHoldBySource() throws Exception {
		// The search is for "London" with an empty section.
		SearchDataModel search = new SearchDataModel(context.getString(R.string.search_url, "1234", "London", ""), context);

		ArrayList<String> groups = search.getGroups();
		Hashtable<String, ArrayList<DataRow>> children = search.getChildren(groups);
		// The groups come out in this fixed source order.
		assertEquals(Arrays.asList("News", "Videos", "Photos", "Tour"), groups);
		assertEquals(Arrays.asList("Tour stop announced: London", "Photos from the London show"), values(children.get("News"), "body"));
		assertEquals("VideoDetailViewController", children.get("Videos").get(0).getValue("controller"));

		SearchDataModel none = new SearchDataModel(context.getString(R.string.search_url, "1234", "Nowhere", ""), context);
		// A query that matches nothing gives no groups.
		assertTrue(none.getGroups().isEmpty());
	}

	@Test
	public void recentActivityMergesBothListsNewestFirst() throws Exception {
		RecentActivityDataModel activity = new RecentActivityDataModel(context.getString(R.string.recent_activity_url, "1234"), context);

		// Both lists are merged newest first and cut to 3 entries.
		ArrayList<HashMap<String, Object>> merged = activity.getMergedRecentActivity(3);
		assertEquals(3, merged.size());
		assertEquals("New tour dates for Europe", merged.get(0).get("summary"));
		assertEquals("Jess", ((HashMap<?, ?>) merged.get(1).get("creator")).get("name"));
		assertEquals("60", ((HashMap<?, ?>) activity.getRecentActivity("official").get(0).get("associatedContent")).get("width"));
		// The second official entry is older than the three kept, so it drops out of the merge.
		assertFalse(merged.contains(activity.getRecentActivity("official").get(1)));
	}

	/**
	 * Collects one column of the rows in row order, so lists can be compared in a single
	 * assertion.
	 */
	private static ArrayList<String> values(ArrayList<DataRow> rows, String key) {
		ArrayList<String> values = new ArrayList<String>();
		for (DataRow row : rows) {
			values.add(row.getValue(key));
		}
		return values;
	}
}
