/*
 * Tests the news section reached from the side menu: the list fragment with its photo carousel,
 * the newsContent article pager, the web page opened by a link row and the error path when the
 * feed download fails. Menu rows differ by type: one type starts wv directly, another lists
 * stories without the carousel, and the Kobe row shows both. newsList waits until the details
 * fragment is news, the action bar shows the expected title and the list has the expected count,
 * because each of these is set asynchronously.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

public class NewsTest extends AppTest {

	/**
	 * All three must hold in one poll; the fragment check alone could pass on a news fragment that
	 * still shows an earlier section.
	 */
	static ViewGroup newsList(FragmentMain activity, String title, int stories) {
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.details) instanceof news
				&& title.equals(activity.getActionBar().getTitle())
				&& ((ViewGroup) activity.findViewById(R.id.news_ll)).getChildCount() == stories);
		return (ViewGroup) activity.findViewById(R.id.news_ll);
	}

	static View pageWithTitle(ViewGroup pager, int titleId, String title) {
		// Only pages the pager has already created are scanned, so the wanted page must be within
		// its offscreen range, or AssertionError follows.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (title.equals(HomeTest.text(pager.getChildAt(i), titleId))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void menuRowShowsCarouselAndStories() {
		FragmentMain activity = startMainScreen();
		tapMenuRow(activity, "Kobe & 豪小子新聞");
		ViewGroup stories = newsList(activity, "Kobe & 豪小子新聞", 3);
		assertEquals("豪小子新聞 第1則", HomeTest.text(stories.getChildAt(0), R.id.news_item_tv_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.news_ll02).getVisibility());
		TextView page = (TextView) activity.findViewById(R.id.news_tv_page);
		// The counter reads position plus one over the photo count: 1/3 on open, 2/3 after moving
		// to item 1.
		assertEquals("1/3", page.getText().toString());
		ViewPager carousel = (ViewPager) activity.findViewById(R.id.news_vp01);
		carousel.setCurrentItem(1);
		assertEquals("2/3", page.getText().toString());

		// the second photo has no url: a tap does nothing; the first opens its page
		carousel.findViewById(1).performClick();
		// Carousel pages are found by a view id equal to their index; no activity may be queued by
		// the tap on the url-less photo.
		assertNull(nextStarted());
		carousel.findViewById(0).performClick();
		Intent intent = nextStarted();
		assertEquals(wv.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.sportsnews.example/news/pic11.htm", intent.getStringExtra("url"));
		assertEquals("豪小子專訪", intent.getStringExtra("title"));
	}

	@Test
	public void storyTapOpensTheArticleAtThatStory() {
		FragmentMain activity = startMainScreen();
		tapMenuRow(activity, "NBA最新新聞");
		// Story 1 opens the article, and building newsContent from that intent checks that it
		// takes the position and title from it.
		newsList(activity, "NBA最新新聞", 3).getChildAt(1).performClick();
		Intent intent = nextStarted();
		assertEquals(newsContent.class.getName(), intent.getComponent().getClassName());

		newsContent article = Robolectric.buildActivity(newsContent.class, intent).setup().get();
		assertEquals("NBA最新新聞", article.getActionBar().getTitle());
		ViewPager pager = (ViewPager) article.findViewById(R.id.news_content_vp01);
		// The pager opens at the tapped story, item 1, whose page shows the second story's text
		// and time.
		assertEquals(1, pager.getCurrentItem());
		View story = pageWithTitle(pager, R.id.news_content_page_tv_title, "NBA新聞 第2則");
		assertEquals("NBA新聞 內文 2", HomeTest.text(story, R.id.news_content_page_tv_content));
		assertEquals("2013-12-19 10:01", HomeTest.text(story, R.id.news_content_page_tv_on_line));
		// Paging on reaches the third story, the last of three.
		pager.setCurrentItem(2);
		pageWithTitle(pager, R.id.news_content_page_tv_title, "NBA新聞 第3則");

		shadowOf(article).clickMenuItem(android.R.id.home);
		assertTrue(article.isFinishing());
	}

	@Test
	public void typeThreeRowShowsItsFeedWithoutCarousel() {
		FragmentMain activity = startMainScreen();
		tapMenuRow(activity, "火箭新聞");
		ViewGroup stories = newsList(activity, "火箭新聞", 3);
		assertEquals("火箭新聞 第1則", HomeTest.text(stories.getChildAt(0), R.id.news_item_tv_title));
		// news_ll02, the carousel area, is GONE for this row.
		assertEquals(View.GONE, activity.findViewById(R.id.news_ll02).getVisibility());
	}

	@Test
	public void typeOneRowOpensTheWebPage() {
		FragmentMain activity = startMainScreen();
		tapMenuRow(activity, "火箭官網");
		// This row starts wv at once instead of replacing the details fragment; wv loads the row's
		// page and uses the row title.
		Intent intent = nextStarted();
		assertEquals(wv.class.getName(), intent.getComponent().getClassName());

		Activity page = Robolectric.buildActivity(wv.class, intent).setup().get();
		assertEquals("火箭官網", page.getActionBar().getTitle());
		assertEquals("http://www.sportsnews.example/pad/rocktes7/content/rockets.htm",
				shadowOf((WebView) page.findViewById(R.id.wv1)).getLastLoadedUrl());
		shadowOf(page).clickMenuItem(android.R.id.home);
		assertTrue(page.isFinishing());
	}

	@Test
	public void missingNewsFeedDismissesTheDialogAndShowsTheError() throws Exception {
		FragmentMain activity = startMainScreen();
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		// Rows are loaded first so the tap reaches a real row; the server is stopped only around
		// the tap and restarted in finally.
		ContentServer.stop();
		try {
			tapMenuRow(activity, "火箭新聞");
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			ContentServer.start();
		}
		assertEquals(activity.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
		// The download's progress dialog must be dismissed, not left over the screen, when the
		// feed fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
