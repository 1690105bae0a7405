/*
 * Exercises the news section under Robolectric as a user would: paging the news tab, liking,
 * favouriting and sharing an article, and posting, paging and flagging comments and replies. Most
 * tests open article n1 through openArticle, which waits until its progress view is gone, then act
 * on the header or utility bar. Results are checked on screen, in toasts and started intents, in
 * what the PlayerRoutes stub recorded, or by reading the feeds back through the app's data models.
 * Tests that replace a ContentServer route restore the original in a finally block.
 */
package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.stub.ContentServer;
import com.zalralor.stub.PlayerRoutes;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** News, an article's utility-bar actions, its comments and a comment's replies, as a new user tries them. */
public class NewsTest extends AppTest {

	@Test
	public void newsReachesTheSecondPageAndOpensTheTappedArticle() throws Exception {
		News news = Robolectric.buildActivity(News.class).setup().get();
		// The Blog tab spec exists only once the tabs have been built from the loaded sections.
		waitFor(() -> shadowOf(news.getTabHost()).getSpecByTag("Blog") != null);
		ActivityController<NewsList> tab = tab(news, "News", NewsList.class);
		NewsList list = tab.get();
		ListView lv = list.getListView();
		// The adapter count includes the featured header view, so 31 means the header plus the
		// first page.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 31);
		assertEquals(1, lv.getHeaderViewsCount()); // the featured image

		// Reporting the last visible row as the last of 31 signals the end of the list, which
		// starts the next page; it adds two rows.
		list.onScroll(lv, 0, 31, 31);
		waitFor(() -> lv.getAdapter().getCount() == 33);
		tab.pause(); // left for a while: back on the first page, the second comes on the next scroll
		runLooperFor(Duration.ofSeconds(1));
		tab.resume();
		waitFor(() -> lv.getAdapter().getCount() == 31);
		list.onScroll(lv, 0, 31, 31);
		waitFor(() -> lv.getAdapter().getCount() == 33);

		// Position 1 is the first article, as position 0 is the featured header.
		DataRow first = (DataRow) lv.getAdapter().getItem(1);
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals(first.getValue("guid"), open.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aLikeCountsOnceAndIsSharedByMessaging() throws Exception {
		NewsPreview earlier = openArticle(); // the article open twice: its count read before the like below
		TextView earlierCount = (TextView) earlier.findViewById(R.id.header_bar).findViewById(R.id.count);
		waitFor(() -> earlierCount.getVisibility() == View.VISIBLE);
		NewsPreview article = openArticle();
		TextView count = (TextView) article.findViewById(R.id.header_bar).findViewById(R.id.count);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		// The like count starts at 0 on this article.
		assertEquals("0", text(count));
		article.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick();
		// One like raises the count to 1 and opens the sharing choices.
		waitFor(() -> "1".equals(text(count)) && ShadowDialog.getLatestDialog() != null);

		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Messaging
		// The started intent is a chooser whose wrapped EXTRA_INTENT is the HTML send intent.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());

		// A third opening reads the stored count of 1, and liking again there leaves it at 1.
		TextView again = (TextView) openArticle().findViewById(R.id.header_bar).findViewById(R.id.count);
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		assertEquals("1", text(again));
		again.getRootView().findViewById(R.id.button_wrapper).performClick();
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		assertEquals("1", text(again));

		earlier.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick(); // the server counts no second like
		waitFor(() -> earlierCount.getVisibility() == View.VISIBLE);
		assertEquals("0", text(earlierCount));
	}

	@Test
	public void aConfirmedFavouriteIsSavedAndOpensItsArticle() throws Exception {
		NewsPreview article = openArticle();
		// Utility button 1 asks to favourite the article, which is saved after the positive
		// answer.
		utilityButton(article, 1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()));
		// The saved favourite is read back from the server's index, showing the article guid n1 as
		// its first item.
		String url = ConfigurationManager.getConfig(app).getFavoritesUrl("index", null);
		assertEquals("n1", new FavoritesDataModel(url, app).getItems().get(0).getValue("content_guid"));

		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = favorites.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(favorites).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("n1", open.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aFacebookShareWaitsForItsSignInThenGoesOn() throws Exception {
		NewsPreview article = openArticle();
		utilityButton(article, 0).performClick();
		// Choosing Facebook without an account first opens SocialAccounts for that account type.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // the first service, Facebook
		Intent next = shadowOf(article).getNextStartedActivity();
		assertEquals(SocialAccounts.class.getName(), next.getComponent().getClassName());
		assertEquals("facebook", next.getStringExtra("com.zalralor.application.accountType"));

		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, next).setup().get();
		// SocialAccounts starts FacebookLogin for a result; the test runs the page and hands its
		// result back.
		Intent login = shadowOf(accounts).getNextStartedActivityForResult().intent;
		FacebookLogin page = Robolectric.buildActivity(FacebookLogin.class, login).setup().get();
		followLogin(page);
		waitFor(page::isFinishing);
		shadowOf(accounts).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> app.getString(R.string.shared).equals(ShadowToast.getTextOfLatestToast()));
		// The stub recorded one Facebook share of n1 once signing in was done.
		assertEquals("facebook", PlayerRoutes.shares().get(0).get("post_type"));
		assertEquals("n1", PlayerRoutes.shares().get(0).get("item_guid"));

		SocialAccounts again = Robolectric.buildActivity(SocialAccounts.class, next).setup().get(); // a sign-in no share asked for
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, 106, null);
		runLooperFor(Duration.ofSeconds(1));
		// Still a single share: the second sign-in posted nothing.
		assertEquals(1, PlayerRoutes.shares().size());
	}

	@Test
	public void aCommentNeedsASignInAndIsListedOncePosted() throws Exception {
		NewsPreview article = openArticle();
		// The comment area reacts to a touch release, so a synthetic ACTION_UP is dispatched.
		article.findViewById(R.id.comment_wrapper).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Comments comments = Robolectric.buildActivity(Comments.class, shadowOf(article).getNextStartedActivity()).setup().get();
		ListView list = comments.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View commentButton = comments.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper);
		commentButton.performClick();
		// Without a signed-in user, the comment button goes to UserAccount.
		assertEquals(UserAccount.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		signIn();
		commentButton.performClick();
		// A body of only spaces is rejected with the could-not-post toast.
		post("   ");
		waitFor(() -> app.getString(R.string.could_not_post_fanwall).equals(ShadowToast.getTextOfLatestToast()));
		commentButton.performClick();
		post("See you in LA");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The new comment is listed first, above the existing one.
		assertEquals("See you in LA", ((DataRow) list.getAdapter().getItem(0)).getValue("body"));
	}

	@Test
	public void aReplyIsPostedAndAFlaggedReplyIsNoLongerServed() throws Exception {
		signIn();
		Intent intent = new Intent(app, Comments.class).putExtra("com.zalralor.application.commentType", "news")
				.putExtra("com.zalralor.application.guid", "n1");
		ListView comments = Robolectric.buildActivity(Comments.class, intent).setup().get().getListView();
		waitFor(() -> comments.getAdapter().getCount() == 1);
		comments.performItemClick(null, 0, 0);
		CommentsReplies replies = Robolectric.buildActivity(CommentsReplies.class, shadowOf(app).getNextStartedActivity()).setup().get();
		View replyButton = replies.findViewById(R.id.reply_btn);
		waitFor(() -> replyButton.getVisibility() == View.VISIBLE);
		replyButton.performClick();
		post("Me neither");
		ListView list = replies.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Me neither", ((DataRow) list.getAdapter().getItem(0)).getValue("body"));

		// Menu item 0 with a menu info for position 0 flags the first reply.
		replies.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		waitFor(() -> app.getString(R.string.comment_flagged).equals(ShadowToast.getTextOfLatestToast()));
		String url = ConfigurationManager.getConfig(app).getCommentsUrl("news", "n1", "1104", 1);
		// Reading the reply feed back shows the flagged reply is no longer served.
		assertTrue(new CommentsDataModel(url, app).getCommentsDataRows().isEmpty());
	}

	@Test
	public void repliesPastThirtyComeOnTheNextPage() throws Exception {
		ConfigurationManager confMan = ConfigurationManager.getConfig(app);
		// Thirty-one replies are posted to comment 1102 straight through HttpClient, one more than
		// a page holds.
		for (int i = 1; i <= 31; i++) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type_id", "fanwall"));
			params.add(new BasicNameValuePair("item_id", "1234"));
			params.add(new BasicNameValuePair("parent_id", "1102"));
			params.add(new BasicNameValuePair("body", "reply " + i));
			HttpClient.getInstance(app).postRequest(confMan.getCommentsPostUrl("fanwall", "1234", "1102"), params);
		}
		Intent intent = new Intent(app, CommentsReplies.class).putExtra("com.zalralor.application.thisId", "1102")
				.putExtra("com.zalralor.application.itemId", "1234");
		CommentsReplies replies = Robolectric.buildActivity(CommentsReplies.class, intent).setup().get();
		ListView list = replies.getListView();
		// The first page shows thirty replies.
		waitFor(() -> list.getAdapter().getCount() == 30);
		ContentServer.Route comments = ContentServer.route("comments");
		// A route answering null makes the next-page request fail; the progress view still goes
		// away.
		ContentServer.route("comments", q -> null); // the next page fails once
		try {
			replies.onScroll(list, 0, 30, 30);
			waitFor(() -> replies.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		} finally {
			ContentServer.route("comments", comments);
		}
		// Scrolling to the end again retries the page, which now loads the one remaining reply.
		replies.onScroll(list, 0, 30, 30);
		waitFor(() -> list.getAdapter().getCount() == 31);
		// The reply at index 30 is the first one posted: replies are listed newest first.
		assertEquals("reply 1", ((DataRow) list.getAdapter().getItem(30)).getValue("body"));
	}

	@Test
	public void anArticleLeftBeforeItsNewsCameIsLeftAlone() throws Exception {
		CountDownLatch left = new CountDownLatch(1);
		ContentServer.Route detail = hold("news_detail", left); // the news comes once the screen is left
		Intent intent = new Intent(app, NewsPreview.class).putExtra("com.zalralor.application.guid", "n1")
				.putExtra("com.zalralor.application.newsType", "news");
		try {
			// The screen is paused, stopped and destroyed while its news request is still held.
			Robolectric.buildActivity(NewsPreview.class, intent).setup().pause().stop().destroy();
		} finally {
			// Releasing the held request and restoring the route happen even if the lifecycle
			// calls throw.
			left.countDown();
			ContentServer.route("news_detail", detail);
		}
		openArticle(); // the same news, asked for after, has come: the left screen's came before it
	}

	private NewsPreview openArticle() throws Exception {
		Intent intent = new Intent(app, NewsPreview.class).putExtra("com.zalralor.application.guid", "n1")
				.putExtra("com.zalralor.application.newsType", "news");
		NewsPreview article = Robolectric.buildActivity(NewsPreview.class, intent).setup().get();
		// The article is ready once its large progress view is gone.
		waitFor(() -> article.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		return article;
	}
}
