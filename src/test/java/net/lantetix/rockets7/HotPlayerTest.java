/*
 * Checks the hot player section, where FragmentMain's action bar switches to tab navigation with
 * one tab per player kind and a ViewPager of news pages kept in step with the tabs. kindPage polls
 * the pager's created children until one page's big first story matches, then returns that page's
 * story list. The failure test stops the content server around the menu tap and restarts it in
 * finally, so later tests find it running.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

public class HotPlayerTest extends AppTest {

	/** The pager's page whose big first story is the given one, once it has loaded. */
	static ViewGroup kindPage(ViewPager pager, String firstStory) {
		// A one-element array lets the lambda hand out the matching page, since locals captured by
		// a lambda must be effectively final.
		View[] found = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View big = pager.getChildAt(i).findViewById(R.id.news_pager_fragment_tv01);
				// Pages not yet inflated lack the big story view, so the null check skips them
				// instead of failing.
				if (big != null && firstStory.equals(HomeTest.text(pager.getChildAt(i), R.id.news_pager_fragment_tv01))) {
					found[0] = pager.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return (ViewGroup) found[0].findViewById(R.id.news_ll);
	}

	@Test
	public void kindsAreTabsOfNewsPagersThatFollowEachOther() {
		FragmentMain activity = startMainScreen();
		openSection(activity, "人氣球員");
		ActionBar bar = activity.getActionBar();
		waitUntil(() -> bar.getTabCount() == 3);
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("林書豪", bar.getTabAt(0).getText());
		assertEquals("霍華德", bar.getTabAt(2).getText());
		assertEquals("人氣球員", bar.getTitle());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.hot_player_pager);
		ViewGroup stories = kindPage(pager, "林書豪 第1則");
		// The list holds three stories; children 1 and 2 must not repeat the big first story, and
		// child 1 is the feed's second story.
		assertEquals(3, stories.getChildCount());
		for (int i = 1; i < 3; i++) {
			assertNotEquals("林書豪 第1則", HomeTest.text(stories.getChildAt(i), R.id.news_item_tv_title));
		}
		assertEquals("林書豪 第2則", HomeTest.text(stories.getChildAt(1), R.id.news_item_tv_title));

		// Paging selects the matching tab, and selecting a tab moves the pager, so the two stay in
		// step in both directions.
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		kindPage(pager, "哈登 第1則");
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		kindPage(pager, "霍華德 第1則");

		// Leaving the section restores standard navigation, so the tabs do not linger on other
		// sections.
		openSection(activity, "首頁");
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
	}

	@Test
	public void failedKindsFeedShowsTheError() throws Exception {
		FragmentMain activity = startMainScreen();
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		ContentServer.stop();
		try {
			tapMenuRow(activity, "人氣球員");
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			ContentServer.start();
		}
		assertEquals(activity.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
	}
}
