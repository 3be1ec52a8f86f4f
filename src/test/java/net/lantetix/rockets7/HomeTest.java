/*
 * Exercises the home screen of FragmentMain: the live game card, the news blocks built by
 * index_news fragments, the pull-to-refresh header, the share menu item and the links from stories
 * and more buttons into the article and news screens. Tests start the main screen and poll the
 * asynchronously loaded views with waitUntil before asserting. The helper text is reused by other
 * test classes in the package, so its lookup rule is shared by them. Fragment state is checked
 * through the support FragmentManager, once by reading its added list through reflection.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.lantetix.layout.RefreshableView;

public class HomeTest extends AppTest {

	/**
	 * findViewById returns the first match below parent, so with repeated row or block layouts the
	 * parent must first be narrowed to one row or block.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void gameCardShowsTheLiveGameAndOpensIt() {
		FragmentMain activity = startMainScreen();
		TextView score_b = (TextView) activity.findViewById(R.id.game_tv_score_b);
		assertEquals("55", text(activity.getWindow().getDecorView(), R.id.game_tv_score_a));
		assertEquals("60", score_b.getText().toString());
		// Only the higher score, 60, gets the card's highlight colour; the 55 side must not.
		assertEquals(Color.parseColor("#f8c14a"), score_b.getCurrentTextColor());
		assertNotEquals(Color.parseColor("#f8c14a"),
				((TextView) activity.findViewById(R.id.game_tv_score_a)).getCurrentTextColor());
		assertEquals("林書豪有上場", text(activity.getWindow().getDecorView(), R.id.game_tv_lin_play));
		assertEquals("文字直播中", text(activity.getWindow().getDecorView(), R.id.game_tv_live));
		assertEquals("2013-12-22 09:30 ESPN", text(activity.getWindow().getDecorView(), R.id.game_tv_datetime));

		// the team logo replaces the placeholder once downloaded
		ImageView logo = (ImageView) activity.findViewById(R.id.game_iv_team_a_logo);
		// The logo starts as the lazydownload placeholder; polling ends when its drawable comes
		// from anything else, and the bitmap must then be 40 wide and 30 high.
		waitUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.lazydownload);
		assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		assertEquals(30, ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight());

		((ViewGroup) activity.findViewById(R.id.index_ll_game)).getChildAt(0).performClick();
		Intent intent = nextStarted();
		assertEquals(game_live.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("game_id"));
	}

	static ViewGroup newsBlock(FragmentMain activity, int i) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.index_news_ll)).getChildAt(i);
	}

	/**
	 * Ready only when there are two blocks and each block's story list has two rows; the block
	 * count alone could pass before the stories arrive.
	 */
	static void waitForNewsBlocks(FragmentMain activity) {
		waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.index_news_ll)).getChildCount() == 2
				&& ((ViewGroup) newsBlock(activity, 0).findViewById(R.id.index_news_ll01)).getChildCount() == 2
				&& ((ViewGroup) newsBlock(activity, 1).findViewById(R.id.index_news_ll01)).getChildCount() == 2);
	}

	@Test
	public void eachHomeMenuEntryIsANewsBlockOfItsFirstTwoStories() {
		FragmentMain activity = startMainScreen();
		waitForNewsBlocks(activity);
		// Each block takes its title from its menu entry and lists the first two stories of that
		// entry's feed, in feed order.
		assertEquals("Kobe & 豪小子新聞", text(newsBlock(activity, 0), R.id.index_news_xml_title));
		assertEquals("豪小子新聞 第1則", text(newsBlock(activity, 0).findViewById(R.id.index_news_ll01), R.id.news_item_tv_title));
		assertEquals("NBA最新新聞", text(newsBlock(activity, 1), R.id.index_news_xml_title));
		ViewGroup second = (ViewGroup) newsBlock(activity, 1).findViewById(R.id.index_news_ll01);
		assertEquals("NBA新聞 第1則", text(second.getChildAt(0), R.id.news_item_tv_title));
		assertEquals("NBA新聞 第2則", text(second.getChildAt(1), R.id.news_item_tv_title));
	}

	/** Pulls the home down and lets go; the UI thread is not held up by the wait before the reload. */
	static void pull(FragmentMain activity) {
		RefreshableView view = (RefreshableView) activity.findViewById(R.id.index_refresh_view);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 20, 0));
		// A 30 pixel drag is still short of release, so the hint reads refresh_down_text; the drag
		// to y 400 passes the threshold and switches it to refresh_release_text.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 40, 0));
		assertEquals(activity.getString(R.string.refresh_down_text), text(view, R.id.refresh_hint));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		assertEquals(activity.getString(R.string.refresh_release_text), text(view, R.id.refresh_hint));
		// 400_000_000 ns is 0.4 s, the limit set on the ACTION_UP dispatch.
		long start = System.nanoTime();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(System.nanoTime() - start < 400_000_000L);
	}

	@Test
	public void pullingDownReloadsTheHome() {
		FragmentMain activity = startMainScreen();
		waitForNewsBlocks(activity);
		ViewGroup game = (ViewGroup) activity.findViewById(R.id.index_ll_game);
		// Two pulls in a row check that refreshing works more than once; clearing the game card
		// first makes its return the sign that this reload ran.
		for (int pull = 0; pull < 2; pull++) {
			game.removeAllViews();
			pull(activity);
			waitUntil(() -> game.getChildCount() == 1);
			assertEquals("60", text(game, R.id.game_tv_score_b));
			// refresh_time must have been filled in by the refresh.
			assertNotEquals("", text(activity.getWindow().getDecorView(), R.id.refresh_time));
		}
		// the reloaded blocks take the place of the old ones
		waitForNewsBlocks(activity);
		// mAdded is the support FragmentManager's list of added fragments; after two pulls it must
		// hold 2 index_news, the home's entry count, not 4 or 6.
		List<Fragment> added = ReflectionHelpers.getField(activity.getSupportFragmentManager(), "mAdded");
		assertEquals(2, added.stream().filter(f -> f instanceof index_news).count());
	}

	@Test
	public void leavingTheHomeWhileItReloadsKeepsTheNewSection() {
		FragmentMain activity = startMainScreen();
		// Waits for the 14 menu rows so the section row can be found by its title.
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		Index home = (Index) activity.getSupportFragmentManager().findFragmentById(R.id.details);
		// The dialog from startup is kept so the wait below can tell when the pull has created a
		// new one.
		ProgressDialog first = home.progressDialog;
		pull(activity);
		MainScreenTest.menuRow(activity, "賽事列表").performClick();
		// Runs the section switch now while the reload is pending; the wait then needs the
		// reload's new dialog to exist and be dismissed, and the details container must still hold
		// the game section.
		activity.getSupportFragmentManager().executePendingTransactions();
		waitUntil(() -> home.progressDialog != first && !home.progressDialog.isShowing());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.details) instanceof game);
	}

	@Test
	public void shareIconOpensMoreApps() {
		FragmentMain activity = startMainScreen();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Item 0 of the options menu is the share icon; selecting it must start Apps.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(Apps.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void storyTapOpensTheArticleAndMoreOpensTheNewsList() {
		FragmentMain activity = startMainScreen();
		waitForNewsBlocks(activity);
		ViewGroup block = newsBlock(activity, 1);
		((ViewGroup) block.findViewById(R.id.index_news_ll01)).getChildAt(1).performClick();
		// Story 1 of the second block opens newsContent at position 1 with the block's title and
		// the whole feed's arrays, three entries rather than the two shown.
		Intent intent = nextStarted();
		assertEquals(newsContent.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", -1));
		assertEquals("NBA最新新聞", intent.getStringExtra("title"));
		assertEquals(3, intent.getStringArrayExtra("title_ary").length);
		assertEquals("NBA新聞 第2則", intent.getStringArrayExtra("title_ary")[1]);
		assertEquals("NBA新聞 內文 2", intent.getStringArrayExtra("content_ary")[1]);

		// more replaces the details fragment with a news list of all three stories, and for this
		// feed news_ll02 stays GONE.
		block.findViewById(R.id.index_news_more).performClick();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.details) instanceof news
				&& ((ViewGroup) activity.findViewById(R.id.news_ll)).getChildCount() == 3);
		assertSame(View.GONE, activity.findViewById(R.id.news_ll02).getVisibility());
	}

	@Test
	public void moreOpensTheNewsListOfABlockWhoseFeedFailed() {
		FragmentMain activity = startMainScreen();
		waitForNewsBlocks(activity);
		// A feed address that is expected not to be served.
		String missing = "http://www.sportsnews.example/pad/rocktes7/content/missing.xml";
		// Adding a third index_news by hand puts a failing block after the two loaded ones, at
		// index 2.
		activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.index_news_ll, index_news.newInstance("停刊新聞", missing)).commit();
		// The error_intent toast marks that this block's feed failed; more must still open the
		// news section under the block's own title.
		waitUntil(() -> activity.getString(R.string.error_intent).equals(ShadowToast.getTextOfLatestToast()));
		newsBlock(activity, 2).findViewById(R.id.index_news_more).performClick();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.details) instanceof news);
		assertEquals("停刊新聞", activity.getActionBar().getTitle());
	}
}
