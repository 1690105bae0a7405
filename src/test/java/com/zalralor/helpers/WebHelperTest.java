/*
 * Checks that WebHelper builds an item's detail page with the list colours from the served
 * configuration and with the text's line breaks kept.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalralor.stub.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

	/** The served list colours #FFEEEEEE (body) and #FFFFB23F (info) reach the template as CSS colours. */
	@Test
	public void detailPageTakesTheConfiguredTextColours() {
		ContentServer.start();
		Context context = RuntimeEnvironment.getApplication();

		// Each newline in the text should come out as a <br /> tag inside the body.
		String page = WebHelper.constructWebDetail(context, "one\ntwo", ConfigurationManager.getConfig(context));

		// Only the last six hex digits of the colour reach the CSS.
		assertTrue(page, page.contains("color: #EEEEEE;"));
		assertTrue(page, page.contains("a { color: #FFB23F; }"));
		assertTrue(page, page.contains("<body>one<br />two</body>"));
	}
}
