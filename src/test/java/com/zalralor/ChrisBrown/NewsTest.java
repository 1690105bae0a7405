package com.zalralor.ChrisBrown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.framework.AbstractHome;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.stub.ContentServer;
import com.zalralor.views.UtilityBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** News, an article's utility-bar actions, its comments and a comment's replies, as a new user tries them. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private Application app;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ContentServer.start();
		ContentServer.reset();
		AbstractHome.APPLICATION_CONTEXT = null;
		Field instance = ConfigurationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void newsReachesTheSecondPageAndOpensTheTappedArticle() throws Exception {
		News news = Robolectric.buildActivity(News.class).setup().get();
		TabHost host = news.getTabHost();
		waitFor(() -> shadowOf(host).getSpecByTag("Blog") != null);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag("News")).getContentAsIntent();
		ActivityController<NewsList> child = Robolectric.buildActivity(NewsList.class, tab);
		shadowOf(child.get()).setParent(news); // the host starts its tab
		NewsList list = child.setup().get();
		ListView lv = list.getListView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 31);
		assertEquals(1, lv.getHeaderViewsCount()); // the featured image

		list.onScroll(lv, 0, 31, 31);
		waitFor(() -> lv.getAdapter().getCount() == 33);

		DataRow first = (DataRow) lv.getAdapter().getItem(1);
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), open.getComponent().getClassName());
		assertEquals(first.getValue("guid"), open.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void aLikeCountsOnceAndIsSharedByMessaging() throws Exception {
		NewsPreview article = openArticle();
		TextView count = (TextView) article.findViewById(R.id.header_bar).findViewById(R.id.count);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("0", count.getText().toString());
		article.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper).performClick();
		waitFor(() -> "1".equals(count.getText().toString()) && ShadowDialog.getLatestDialog() != null);

		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Messaging
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(article).getNextStartedActivity()) != null);
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());

		TextView again = (TextView) openArticle().findViewById(R.id.header_bar).findViewById(R.id.count);
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		assertEquals("1", again.getText().toString());
		again.getRootView().findViewById(R.id.button_wrapper).performClick();
		waitFor(() -> again.getVisibility() == View.VISIBLE);
		assertEquals("1", again.getText().toString());
	}

	@Test
	public void aConfirmedFavouriteIsSaved() throws Exception {
		NewsPreview article = openArticle();
		utilityButton(article, 1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()));
		String url = ConfigurationManager.getConfig(app).getFavoritesUrl("index", null);
		assertEquals("n1", new FavoritesDataModel(url, app).getItems().get(0).getValue("content_guid"));
	}

	@Test
	public void sharingToAServiceWithoutSignInOpensItsAccount() throws Exception {
		NewsPreview article = openArticle();
		utilityButton(article, 0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // the first service, Facebook
		Intent next = shadowOf(article).getNextStartedActivity();
		assertEquals(SocialAccounts.class.getName(), next.getComponent().getClassName());
		assertEquals("facebook", next.getStringExtra("com.zalralor.application.accountType"));
	}

	@Test
	public void aCommentNeedsASignInAndIsListedOncePosted() throws Exception {
		NewsPreview article = openArticle();
		article.findViewById(R.id.comment_wrapper).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Comments comments = Robolectric.buildActivity(Comments.class, shadowOf(article).getNextStartedActivity()).setup().get();
		ListView list = comments.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View commentButton = comments.findViewById(R.id.header_bar).findViewById(R.id.button_wrapper);
		commentButton.performClick();
		assertEquals(UserAccount.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		signIn();
		commentButton.performClick();
		post("   ");
		waitFor(() -> app.getString(R.string.could_not_post_fanwall).equals(ShadowToast.getTextOfLatestToast()));
		commentButton.performClick();
		post("See you in LA");
		waitFor(() -> list.getAdapter().getCount() == 2);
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

		replies.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		waitFor(() -> app.getString(R.string.comment_flagged).equals(ShadowToast.getTextOfLatestToast()));
		String url = ConfigurationManager.getConfig(app).getCommentsUrl("news", "n1", "1104", 1);
		assertTrue(new CommentsDataModel(url, app).getCommentsDataRows().isEmpty());
	}

	@Test
	public void repliesPastThirtyComeOnTheNextPage() throws Exception {
		ConfigurationManager confMan = ConfigurationManager.getConfig(app);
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
		waitFor(() -> list.getAdapter().getCount() == 30);
		replies.onScroll(list, 0, 30, 30);
		waitFor(() -> list.getAdapter().getCount() == 31);
		assertEquals("reply 1", ((DataRow) list.getAdapter().getItem(30)).getValue("body"));
	}

	private NewsPreview openArticle() throws Exception {
		Intent intent = new Intent(app, NewsPreview.class).putExtra("com.zalralor.application.guid", "n1")
				.putExtra("com.zalralor.application.newsType", "news");
		NewsPreview article = Robolectric.buildActivity(NewsPreview.class, intent).setup().get();
		waitFor(() -> article.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
		return article;
	}

	/** The utility bar's buttons in the order it adds them: share, favourite, comment. */
	private static View utilityButton(NewsPreview article, int index) {
		UtilityBar bar = (UtilityBar) article.findViewById(R.id.utility_bar);
		return ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(index);
	}

	private void signIn() throws Exception {
		Intent intent = new Intent(app, SocialAccounts.class).putExtra("com.zalralor.application.accountType", "twitter");
		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, intent).setup().get();
		((EditText) accounts.findViewById(R.id.username_edit)).setText("fan");
		((EditText) accounts.findViewById(R.id.password_edit)).setText("secret");
		accounts.findViewById(R.id.submit_button).performClick();
		waitFor(() -> new PreferenceManager(app).getBooleanPreference("isLoggedInTwitter"));
	}

	/** Writes text into the comment dialog that is showing and taps Post. */
	private static void post(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
