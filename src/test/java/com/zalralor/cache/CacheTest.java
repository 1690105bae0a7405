/*
 * Checks Cache.getFeed and ImageCache.getImagePath against the ContentServer. It covers loading a
 * feed then reusing its disk copy while the server is down, fetching an image missed during an
 * outage, and failure on an unreachable port, an empty feed and a timeout. getFeed answers through
 * a callback, so each call gets an Outcome whose latch the test awaits. Tests that stop the server
 * start it again in finally, so the next test finds it running.
 */
package com.zalralor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalralor.ChrisBrown.R;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.stub.ContentServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	private Context context;

	@Before
	public void setUp() {
		ContentServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** Keeps the outcome of one getFeed call. */
	private static class Outcome extends OnDataReadyAdapter {
		/**
		 * A count of one: whichever callback comes first releases the waiting test.
		 */
		final CountDownLatch latch = new CountDownLatch(1);
		/**
		 * The fields are volatile because the callbacks may run on a different thread from the one
		 * that awaits.
		 */
		volatile Object data;
		volatile Exception error;

		@Override
		public void onDataReady(Object d) {
			data = d;
			latch.countDown();
		}

		@Override
		public void onDataError(Exception e) {
			error = e;
			latch.countDown();
		}
	}

	private Outcome get(String url, boolean fresh, String type) throws InterruptedException {
		Outcome o = new Outcome();
		Cache.getInstance().getFeed(url, context, fresh, type, o);
		// Twenty seconds with no callback fails the test.
		assertTrue(o.latch.await(20, TimeUnit.SECONDS));
		return o;
	}

	@Test
	public void feedLoadsFromTheServerThenFromTheDiskCopy() throws Exception {
		String url = ConfigurationManager.getConfig(context).getHomePicturesUrl();
		// The size served online becomes the expected size once only the disk copy is left.
		int photos = ((HomePhotosDataModel) get(url, false, "Home").data).getPhotos().size();
		assertTrue(photos >= 2);

		ContentServer.stop();
		try {
			// With fresh false and the server down, the feed can only come from the disk copy.
			assertEquals(photos, ((HomePhotosDataModel) get(url, false, "Home").data).getPhotos().size());
		} finally {
			ContentServer.start();
		}
	}

	@Test
	public void anImageMissedForANetworkErrorIsDownloadedOnceTheServerIsBack() throws Exception {
		String url = ContentServer.BASE + "img/40x40/spng/back.png";
		ContentServer.stop();
		try {
			assertNull(ImageCache.getInstance().getImagePath(url, context));
		} finally {
			ContentServer.start();
		}
		// After the restart the same call downloads a nonempty file, so the earlier network error
		// was not kept as a permanent miss.
		String path = ImageCache.getInstance().getImagePath(url, context);
		assertTrue(path != null && new File(path).length() > 0);
	}

	@Test
	public void unreachableServerEndsInError() throws Exception {
		// Nothing is expected to listen on port 1 of the loopback address, so the connection
		// fails.
		Outcome o = get("http://127.0.0.1:1/messages_get", true, "Messages");
		assertNull(o.data);
		assertTrue(o.error != null);
	}

	@Test
	public void emptyFeedEndsInError() throws Exception {
		// Serves a feed whose messages list is empty.
		ContentServer.route("empty_messages", q -> Collections.singletonMap("messages", new ArrayList<Object>()));
		assertTrue(get(ContentServer.BASE + "empty_messages", false, "Messages").error instanceof EmptyPlistException);
	}

	@Test
	public void silentServerTimesOutWithAToast() throws Exception {
		// The socket listens with a backlog of 1 but the test never reads from it or answers, so
		// the request hangs.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Timeout toasts are turned on because the toast is asserted below.
			Cache.setSuspendTimeoutNotifications(false);
			Outcome o = new Outcome();
			Cache.getInstance().getFeed("http://127.0.0.1:" + silent.getLocalPort() + "/news", context, true, "Messages", o, 60000L);
			// Idling the main looper for 61 seconds moves the clock past the 60000 ms timeout.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertTrue(o.error instanceof TimeoutException);
			assertEquals(context.getString(R.string.network_timeout), ShadowToast.getTextOfLatestToast());
		}
	}
}
