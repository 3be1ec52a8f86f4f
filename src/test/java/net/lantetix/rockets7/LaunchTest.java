/*
 * Covers launch: Main reads an ad feed and starts either the wv2 ad page or FragmentMain,
 * finishing itself in both cases. The second test passes a url extra naming a feed expected to
 * fail, and Main then opens the main screen instead of the ad. wv2 loads the url it is given,
 * shows the title extra and returns to FragmentMain from its home icon.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

	@Test
	public void validAdUrlOpensAdPage() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Polls until an activity has been started, because the ad feed arrives asynchronously;
		// the title extra becomes the ad page's action bar title.
		waitUntil(() -> nextStarted() != null);
		Intent intent = nextStarted();
		assertEquals(wv2.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.sportsnews.example/pad/rocktes7/content/ad.htm",
				intent.getStringExtra("url"));
		assertEquals("請點選左方圖示，進入首頁", intent.getStringExtra("title"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedAdFeedOpensMainScreen() {
		Intent push = new Intent().putExtra("url",
				"http://www.sportsnews.example/pad/news_2013/xml/none.xml");
		Main main = Robolectric.buildActivity(Main.class, push).setup().get();
		waitUntil(() -> nextStarted() != null);
		assertEquals(FragmentMain.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void adPageShowsAdAndHomeIconEntersMainScreen() {
		Intent intent = new Intent().putExtra("url", "http://www.sportsnews.example/pad/rocktes7/content/ad.htm")
				.putExtra("title", "請點選左方圖示，進入首頁").putExtra("type", "a");
		ActivityController<wv2> controller = Robolectric.buildActivity(wv2.class, intent).setup();
		wv2 ad = controller.get();
		WebView webView = (WebView) ad.findViewById(R.id.wv1);
		assertEquals("http://www.sportsnews.example/pad/rocktes7/content/ad.htm",
				shadowOf(webView).getLastLoadedUrl());
		assertEquals("請點選左方圖示，進入首頁", ad.getActionBar().getTitle());

		// The home icon starts FragmentMain and finishes the ad page.
		shadowOf(ad).clickMenuItem(android.R.id.home);
		assertEquals(FragmentMain.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}
}
