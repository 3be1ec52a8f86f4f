package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

public class DataLinTest extends AppTest {

	static final String CONTENT = "http://www.sportsnews.example/pad/rocktes7/content/";

	/** The urls that the pager's web pages were given. */
	static Set<String> pageUrls(ViewGroup pager) {
		Set<String> urls = new TreeSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			urls.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
		}
		return urls;
	}

	static ViewGroup statsRows(FragmentMain activity, int rows) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.datalin_ll);
		waitUntil(() -> list.getChildCount() == rows);
		return list;
	}

	@Test
	public void averagesTabShowsSeasonsWithFourPagePagers() throws Exception {
		FragmentMain activity = startMainScreen();
		openSection(activity, "林書豪個人數據");
		ViewGroup season = (ViewGroup) statsRows(activity, 2).getChildAt(0);
		assertEquals(R.drawable.datalin_bt_avg_bg2, GameTest.topIcon(activity, R.id.datalin_bt_avg));
		assertEquals("2012-13", HomeTest.text(season, R.id.datalin_life_tv_season));
		assertEquals("休士頓火箭", HomeTest.text(season, R.id.datalin_life_tv_team_name));
		ViewPager pager = (ViewPager) season.findViewById(R.id.datalin_life_vp);
		Set<String> urls = pageUrls(pager);
		pager.setCurrentItem(1);
		assertEquals("2/4", HomeTest.text(season, R.id.datalin_life_tv_page));
		pager.setCurrentItem(3);
		urls.addAll(pageUrls(pager));
		assertEquals(Set.of(CONTENT + "lin/averages_2012-13_1.htm", CONTENT + "lin/averages_2012-13_2.htm",
				CONTENT + "lin/averages_2012-13_3.htm", CONTENT + "lin/averages_2012-13_4.htm"), urls);

		activity.findViewById(R.id.datalin_bt_all).performClick();
		waitUntil(() -> pageUrls((ViewGroup) statsRows(activity, 2).getChildAt(0).findViewById(R.id.datalin_life_vp))
				.contains(CONTENT + "lin/totals_2012-13_1.htm"));
		assertEquals("2011-12", HomeTest.text(statsRows(activity, 2).getChildAt(1), R.id.datalin_life_tv_season));

		// the third load on the same download thread
		activity.findViewById(R.id.datalin_bt_avg).performClick();
		waitUntil(() -> pageUrls((ViewGroup) statsRows(activity, 2).getChildAt(0).findViewById(R.id.datalin_life_vp))
				.contains(CONTENT + "lin/averages_2012-13_1.htm"));

		// a season tab tapped while the other's download waits (its dialog cancelled) lists its own seasons alone
		tapWhileDownloading(activity, R.id.datalin_bt_avg, R.id.datalin_bt_all);
		waitUntil(() -> pageUrls((ViewGroup) statsRows(activity, 2).getChildAt(0).findViewById(R.id.datalin_life_vp))
				.contains(CONTENT + "lin/totals_2012-13_1.htm"));
	}

	@Test
	public void gameTabsListGamesAndOpenTheirPages() {
		FragmentMain activity = startMainScreen();
		openSection(activity, "林書豪個人數據");
		statsRows(activity, 2);
		activity.findViewById(R.id.datalin_bt_single).performClick();
		waitUntil(() -> statsRows(activity, 1).getChildAt(0) instanceof ViewGroup
				&& ((ViewGroup) statsRows(activity, 1).getChildAt(0)).getChildCount() == 1);
		activity.findViewById(R.id.datalin_bt_10).performClick();
		waitUntil(() -> ((ViewGroup) statsRows(activity, 1).getChildAt(0)).getChildCount() == 3);
		ViewGroup games = (ViewGroup) statsRows(activity, 1).getChildAt(0);
		assertEquals(R.drawable.datalin_bt_10_bg2, GameTest.topIcon(activity, R.id.datalin_bt_10));
		ViewGroup game = (ViewGroup) games.getChildAt(1);
		assertEquals("12/18", HomeTest.text(game, R.id.datalin_game_item_game_tv_date));
		assertEquals("@ 勇士", HomeTest.text(game, R.id.datalin_game_item_tv_opp));
		assertEquals("L 95-110", HomeTest.text(game, R.id.datalin_game_item_tv_score));
		assertEquals("9", HomeTest.text(game, R.id.datalin_game_item_tv_pts));

		game.performClick();
		Intent intent = nextStarted();
		assertEquals(dataLin_score.class.getName(), intent.getComponent().getClassName());
		dataLin_score pages = Robolectric.buildActivity(dataLin_score.class, intent).setup().get();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.datalin_score_vp);
		assertEquals(1, pager.getCurrentItem());
		String php = "http://www.news.example/pad/rocktes7/lin_game.php?gameid=";
		assertEquals(Set.of(php + "1001", php + "1004", php + "1005"), pageUrls(pager));
		shadowOf(pages).clickMenuItem(android.R.id.home);
		assertTrue(pages.isFinishing());
	}

	@Test
	public void failedFeedShowsTheError() throws Exception {
		FragmentMain activity = startMainScreen();
		openSection(activity, "林書豪個人數據");
		statsRows(activity, 2);
		ContentServer.stop();
		try {
			activity.findViewById(R.id.datalin_bt_10).performClick();
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			ContentServer.start();
		}
		assertEquals(activity.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
	}
}
