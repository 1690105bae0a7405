/*
 * Robolectric tests that drive the account screens against the stub ContentServer. Each test
 * builds an activity, clicks through it and feeds the intents it starts into the next activity by
 * hand. Results are checked through preferences, result codes, the latest toast or dialog, and
 * list adapters. Work that finishes later is awaited with waitFor conditions, not asserted at
 * once.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.stub.ContentServer;
import com.zalralor.userActions.OnCheckinClickListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The account screens as a new user tries them: sign-ins, messages, the mailing list, settings and a check-in. */
public class AccountTest extends AppTest {
	private PreferenceManager prefs;

	@Before
	public void preferences() {
		// Built per test from app, so values seeded here are the ones the screens under test read.
		prefs = new PreferenceManager(app);
	}

	@Test
	public void theAccountScreenShowsTheSignInsAndSignsOut() throws Exception {
		// Seeding the flag before setup makes the screen start signed in without running a
		// sign-in.
		prefs.setBooleanPreference("isLoggedInTwitter", true);
		ActivityController<UserAccount> account = Robolectric.buildActivity(UserAccount.class).setup();
		TextView info = (TextView) account.get().findViewById(R.id.account_login_info);
		assertEquals("Signed in to Twitter", info.getText().toString());

		account.get().findViewById(R.id.login_label).performClick();
		// Robolectric only records started activities, so the intent from the click is passed to
		// buildActivity to get the next screen.
		SocialAccounts list = Robolectric.buildActivity(SocialAccounts.class, shadowOf(account.get()).getNextStartedActivity()).setup().get();
		// Child 1 of accounts_table is taken as the Twitter row, and the text assertion confirms
		// it before the click.
		TextView twitter = (TextView) ((ViewGroup) list.findViewById(R.id.accounts_table)).getChildAt(1);
		assertEquals("Sign out of Twitter", twitter.getText().toString());
		twitter.performClick();
		// Pausing and resuming replays onResume, so the info text is read again after the click
		// signed out.
		account.pause().resume();
		assertEquals(app.getString(R.string.sign_into_account_info), info.getText().toString());
	}

	@Test
	public void anotherUsersProfileLeadsToAMessage() throws Exception {
		new OnAvatarClickListener(app, "d-1001").onClick(null);
		// The listener starts the profile through the application, so its intent is read from
		// app's shadow, not an activity's.
		UserProfile profile = Robolectric.buildActivity(UserProfile.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView nickname = (TextView) profile.findViewById(R.id.nickname);
		// The nickname fills in only after the profile loads, hence the wait.
		waitFor(() -> "Jess".equals(nickname.getText().toString()));
		profile.findViewById(R.id.message_button).performClick();
		assertEquals("d-1001", shadowOf(profile).getNextStartedActivity().getStringExtra("com.zalralor.application.userId"));
	}

	@Test
	public void chosenFriendsAreInvited() throws Exception {
		FriendsInvite invite = Robolectric.buildActivity(FriendsInvite.class).setup().get();
		ListView friends = invite.getListView();
		// Waits for all 3 friends to load, then checks only position 1.
		waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 3);
		friends.setItemChecked(1, true);
		invite.findViewById(R.id.send_invite_button).performClick();
		// Finishing is the success signal, and the toast then confirms the invite text.
		waitFor(invite::isFinishing);
		assertEquals(app.getString(R.string.additions_invite_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterSignsInByNameAndPassword() throws Exception {
		SocialAccounts accounts = open(SocialAccounts.class, "twitter");
		((EditText) accounts.findViewById(R.id.username_edit)).setText("fan");
		((EditText) accounts.findViewById(R.id.password_edit)).setText("secret");
		accounts.findViewById(R.id.submit_button).performClick();
		waitFor(accounts::isFinishing);
		assertEquals(103, shadowOf(accounts).getResultCode());
		assertTrue(prefs.getBooleanPreference("isLoggedInTwitter"));
		assertEquals("fan", prefs.getStringPreference("twitter_username"));
	}

	@Test
	public void facebookSignsInOnItsPageAndTheResultIsPassedOn() throws Exception {
		SocialAccounts accounts = open(SocialAccounts.class, "facebook");
		// The accounts screen starts the login page for a result. The same intent builds the page
		// here and later carries the page's result back.
		Intent login = shadowOf(accounts).getNextStartedActivityForResult().intent;
		FacebookLogin page = Robolectric.buildActivity(FacebookLogin.class, login).setup().get();
		followLogin(page);
		waitFor(page::isFinishing);
		assertEquals(106, shadowOf(page).getResultCode());
		assertTrue(prefs.getBooleanPreference("isLoggedInFacebook"));
		// Only that fbuid is non-empty is checked, not its value.
		assertFalse(prefs.getStringPreference("fbuid").isEmpty());

		// Hands the page's code and result intent back to the accounts screen, which must then
		// finish with the same 106.
		shadowOf(accounts).receiveResult(login, 106, shadowOf(page).getResultIntent());
		assertTrue(accounts.isFinishing());
		assertEquals(106, shadowOf(accounts).getResultCode());
	}

	@Test
	public void aRenrenTokenTheServiceDidNotIssueIsNotSignedIn() throws Exception {
		RenrenLogin page = Robolectric.buildActivity(RenrenLogin.class).setup().get();
		WebView web = webView(page);
		// Feeds the page's WebViewClient the url a sign-in ends on, but with a token the stub
		// never issued.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ContentServer.BASE + "renren_login/done#access_token=forged&expires_in=3600");
		// Waits until no token is stored, then checks that the login check fails and that the
		// result is not 114.
		waitFor(() -> prefs.getStringPreference("renren_token") == null);
		assertFalse(prefs.isLoggedIn("renren_token", "renren_exp"));
		assertNotEquals(114, shadowOf(page).getResultCode());
	}

	@Test
	public void aReplySentFromTheInboxShowsInTheThread() throws Exception {
		ActivityController<MessageList> inbox = Robolectric.buildActivity(MessageList.class).setup();
		ListView threads = inbox.get().getListView();
		waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 2);
		row(threads, "1203").performClick(); // a thread without replies opens the reply form
		DirectMessaging form = Robolectric.buildActivity(DirectMessaging.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.message)).setText("See you in Atlanta");
		form.findViewById(R.id.submit_button).performClick();
		waitFor(form::isFinishing);

		// Resuming reloads the inbox so the new reply count can show. The thread sits at adapter
		// position 1.
		inbox.pause().resume();
		// Now that reply_count is 1, the next click opens the thread view instead of the reply
		// form.
		waitFor(() -> "1".equals(((DataRow) threads.getAdapter().getItem(1)).getValue("reply_count")));
		row(threads, "1203").performClick();
		MessageReplies thread = Robolectric.buildActivity(MessageReplies.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView replies = thread.getListView();
		// Two entries: the original message, then the reply just sent.
		waitFor(() -> replies.getAdapter().getCount() == 2);
		assertEquals("See you in Atlanta", ((DataRow) replies.getAdapter().getItem(1)).getValue("body"));
	}

	@Test
	public void aReplyListedInTheInboxOpensNothingOnARecycledRow() throws Exception {
		// Keeps the default route so the finally block can restore it for later tests.
		ContentServer.Route inbox = ContentServer.route("messages_get");
		Map<String, Object> feed = ContentServer.data("messages_get"); // every message, a reply among the threads
		// The route now answers every query with that one map.
		ContentServer.route("messages_get", q -> feed);
		try {
			ListView threads = Robolectric.buildActivity(MessageList.class).setup().get().getListView();
			waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 3);
			View row = threads.getAdapter().getView(0, null, threads); // a thread's row, scrolled away
			threads.getAdapter().getView(1, row, threads).performClick(); // and bound to the reply
			// A click on the recycled row must start nothing. A click handler left over from the
			// thread's binding would fail this.
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// Restored even when an assertion fails.
			ContentServer.route("messages_get", inbox);
		}
	}

	@Test
	public void theMailingListRefusesABadAddressAndSignsUpAGoodOne() throws Exception {
		MailingList form = Robolectric.buildActivity(MailingList.class).setup().get();
		((EditText) form.findViewById(R.id.name)).setText("Fan");
		((EditText) form.findViewById(R.id.email)).setText("fan@example");
		form.findViewById(R.id.submit_button).performClick();
		// The refusal shows only as a toast, so the test waits for its text and then checks that
		// the form stays open.
		waitFor(() -> app.getString(R.string.error_invalid_email).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());

		((EditText) form.findViewById(R.id.email)).setText("fan@example.com");
		form.findViewById(R.id.submit_button).performClick();
		// A valid address submits, finishes the form and toasts the success text.
		waitFor(form::isFinishing);
		assertEquals(app.getString(R.string.request_submitted_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChangedPreferenceIsKept() throws Exception {
		UserSettings settings = Robolectric.buildActivity(UserSettings.class).setup().get();
		ListView list = settings.getListView();
		int position = list.getCount() - 1; // "Allow direct messages", on by default
		// Clicking with the adapter's own view for that position toggles the checkbox as a tap
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

		// A second, fresh screen shows the value was stored, not just displayed.
		UserSettings again = Robolectric.buildActivity(UserSettings.class).setup().get();
		assertFalse(((CheckBoxPreference) again.findPreference("direct_messaging")).isChecked());
		// The value also sits in the general preferences map as a Boolean false.
		assertEquals(false, prefs.getGeneralPreferences().get("direct_messaging"));
	}

	@Test
	public void aCheckInWithAShoutIsPosted() throws Exception {
		String location = redirect(ContentServer.BASE + "foursquare_login"); // signed in on Foursquare's page
		// The token is the text between access_token= (13 characters, hence + 13) and the first &.
		// For example, ...#access_token=abc&x gives abc, so no & may come before the token.
		prefs.setStringPreference("token", location.substring(location.indexOf("access_token=") + 13, location.indexOf('&')));
		prefs.setBooleanPreference("isLoggedInFoursquare", true);
		// With the token and flag seeded, the check-in tap opens the venue list.
		new OnCheckinClickListener(app).onClick(null);
		VenueList venues = Robolectric.buildActivity(VenueList.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = venues.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// A null view is enough to fire the item click, and the first venue opens the shout
		// dialog.
		list.performItemClick(null, 0, 0);
		AlertDialog shout = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shout.findViewById(R.id.shout_edit)).setText("Front row!");
		// The positive button posts the check-in, and finishing plus the toast confirm it.
		shout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(venues::isFinishing);
		assertEquals(app.getString(R.string.checked_in_successfully), ShadowToast.getTextOfLatestToast());
	}

	private <T extends Activity> T open(Class<T> screen, String accountType) {
		// Builds the screen with the accountType extra set, "twitter" or "facebook" in these
		// tests.
		Intent intent = new Intent(app, screen).putExtra("com.zalralor.application.accountType", accountType);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The inbox row of the thread with that id. */
	private static android.view.View row(ListView threads, String id) {
		for (int i = 0; i < threads.getAdapter().getCount(); i++) {
			// Matches by the id value, not by position, and binds a fresh row with no convertView
			// so its click handler belongs to that item.
			if (id.equals(((DataRow) threads.getAdapter().getItem(i)).getValue("id")))
				return threads.getAdapter().getView(i, null, threads);
		}
		// A missing thread fails the test here instead of returning null.
		throw new AssertionError("no thread " + id);
	}
}
