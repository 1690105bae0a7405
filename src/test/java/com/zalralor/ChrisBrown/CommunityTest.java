/*
 * Drives the recent activity, top users and help screens through Robolectric against the data
 * ContentServer serves. Each tab test builds the host, gets its child screen through the inherited
 * tab helper, and waits on adapter counts before clicking a row. A click is then judged by the
 * next started intent, and sometimes by building the screen that intent names. The refresh test
 * edits the served recent_activity data in place and sets that route to null in its finally block.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.stub.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Recent activity, top users and a fan's profile, as a new user tries them. */
public class CommunityTest extends AppTest {
	@Test
	public void recentActivityShowsBothTabsAndFollowsARowsLink() throws Exception {
		RecentActivity host = Robolectric.buildActivity(RecentActivity.class).setup().get();
		RecentActivityList official = tab(host, app.getString(R.string.official), RecentActivityList.class).get();
		ListView rows = official.getListView();
		waitFor(() -> rows.getAdapter().getCount() == 2);
		RecentActivityList users = tab(host, app.getString(R.string.user), RecentActivityList.class).get();
		// The users count is read from the served data rather than fixed, so the wait matches
		// whatever the feed holds.
		int fans = ((List<?>) ContentServer.data("recent_activity").get("users")).size();
		waitFor(() -> users.getListView().getAdapter().getCount() == fans);

		rows.performItemClick(null, 0, 0); // its associated content links to a news story
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("n7", open.getStringExtra("com.zalralor.application.guid"));
		assertEquals("RecentActivity", open.getStringExtra("com.zalralor.application.initiator"));
	}

	@Test
	public void aFansRowOpensThatFansProfile() throws Exception {
		RecentActivity host = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView fans = tab(host, app.getString(R.string.user), RecentActivityList.class).get().getListView();
		waitFor(() -> fans.getAdapter().getCount() > 1);
		fans.performItemClick(null, 1, 1); // moro://TopUserDetailViewController?id=d-1002
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), open.getComponent().getClassName());
		// Building the profile from the started intent checks that its extras alone are enough to
		// load the fan's nickname.
		UserProfile profile = Robolectric.buildActivity(UserProfile.class, open).setup().get();
		TextView name = (TextView) profile.findViewById(R.id.nickname);
		waitFor(() -> "Marco".equals(name.getText().toString()));
	}

	@Test
	public void refreshBringsTheNewActivityToBothTabs() throws Exception {
		RecentActivity host = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ActivityController<RecentActivityList> officialTab = tab(host, app.getString(R.string.official), RecentActivityList.class);
		RecentActivityList official = officialTab.get();
		waitFor(() -> official.getListView().getAdapter().getCount() == 2);
		ActivityController<RecentActivityList> usersTab = tab(host, app.getString(R.string.user), RecentActivityList.class);
		RecentActivityList users = usersTab.get();
		// Taken before the feed is edited, so the later wait for fans - 1 matches the one user
		// entry removed below.
		int fans = users.getListView().getAdapter().getCount();

		// The map is edited in place and then served by the route below, so both tabs see the
		// changed lists on their next load.
		Map<String, Object> feed = ContentServer.data("recent_activity");
		@SuppressWarnings("unchecked")
		List<Object> official2 = (List<Object>) feed.get("official");
		// A copy of the first official entry is appended, taking that tab from 2 rows to 3; one
		// user entry is removed next.
		official2.add(new HashMap<String, Object>((Map<String, Object>) official2.get(0)));
		((List<Object>) feed.get("users")).remove(0);
		ContentServer.route("recent_activity", q -> feed);
		try {
			usersTab.pause().resume(); // the users tab is the one on screen
			// The refresh button is a private field of UtilityBar, so it is read by reflection and
			// its button_wrapper child takes the click.
			Field refresh = com.zalralor.views.UtilityBar.class.getDeclaredField("refreshButton");
			refresh.setAccessible(true);
			((View) refresh.get(host.findViewById(R.id.header_bar))).findViewById(R.id.button_wrapper).performClick();
			waitFor(() -> users.getListView().getAdapter().getCount() == fans - 1);
			officialTab.pause().resume(); // back to the official tab
			// The official tab is checked once it is resumed again, expecting the appended third
			// row.
			waitFor(() -> official.getListView().getAdapter().getCount() == 3);
		} finally {
			// Sets the route back to null even when a wait above times out.
			ContentServer.route("recent_activity", null);
		}
	}

	@Test
	public void topUsersFiltersAndOpensAFansProfile() throws Exception {
		TopUsers host = Robolectric.buildActivity(TopUsers.class).setup().get();
		TopUsersList allTime = tab(host, app.getString(R.string.all_time), TopUsersList.class).get();
		TopUsersList daily = tab(host, app.getString(R.string.daily), TopUsersList.class).get();
		ListView all = allTime.getListView();
		waitFor(() -> all.getAdapter().getCount() > 1 && daily.getListView().getAdapter().getCount() > 0);
		assertTrue(all.getAdapter().getCount() != daily.getListView().getAdapter().getCount()); // each filter ranks its own period

		all.performItemClick(null, 0, 0);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
		// Only a non-empty userId extra is required; building the profile next just checks it sets
		// up from that intent.
		assertTrue(profile.getStringExtra("com.zalralor.application.userId").length() > 0);
		Robolectric.buildActivity(UserProfile.class, profile).setup();
	}

	@Test
	public void topUsersStillShowAfterLeavingTheirTabAndComingBackAtOnce() throws Exception {
		TopUsers host = Robolectric.buildActivity(TopUsers.class).setup().get();
		ActivityController<TopUsersList> allTime = tab(host, app.getString(R.string.all_time), TopUsersList.class);
		ListView list = allTime.get().getListView();
		waitFor(() -> list.getAdapter().getCount() > 1);
		int users = list.getAdapter().getCount();
		allTime.pause().resume(); // another tab and back, within half a second
		// Runs a full second of looper time so any work posted during the pause and resume has run
		// before the count is compared.
		runLooperFor(Duration.ofSeconds(1));
		assertEquals(users, list.getAdapter().getCount());
	}

	@Test
	public void theHelpScreensLeadToTheAccount() throws Exception {
		RecentActivityHelp help = Robolectric.buildActivity(RecentActivityHelp.class).setup().get();
		((com.zalralor.views.ImageButton) help.findViewById(R.id.invite_button)).getButton().performClick();
		assertEquals(UserAccount.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		((com.zalralor.views.ImageButton) help.findViewById(R.id.my_profile_button)).getButton().performClick();
		assertEquals(UserAccount.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		// The top users help screen is only built, with nothing asserted beyond its setup.
		Robolectric.buildActivity(TopUsersHelp.class).setup();
	}
}
