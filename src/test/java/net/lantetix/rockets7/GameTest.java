/*
 * Drives the game section under Robolectric: the tabbed game list and the live game screen. Each
 * test starts the main screen or a game_live activity, then hands waitUntil a condition on the
 * view tree that the asynchronous feed must satisfy before the asserts run. The helpers row,
 * topIcon and gameList read views by child position and by compound drawable slot, so they depend
 * on the fixed layout order of a game row and of the tab buttons. Taps on rows are checked through
 * the next started intent, and pulls through the progress view and the rebuilt play table.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.lantetix.layout.RefreshableView;

public class GameTest extends AppTest {

	/**
	 * Text colour expected on one of a row's two scores while the other stays Color.WHITE; in the
	 * live row it is the 60 side, against 55.
	 */
	static final int HIGHLIGHT = Color.parseColor("#ee842e");

	/** The texts of a game row: score a, score b, played, status. */
	static TextView[] row(ViewGroup list, int i) {
		// A row's first child holds the scores: children 1 and 3 are the two score texts, and
		// child 4 is a group whose first two children are the played and status texts, so
		// reordering that layout breaks every index here.
		ViewGroup scores = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
		ViewGroup center = (ViewGroup) scores.getChildAt(4);
		return new TextView[] { (TextView) scores.getChildAt(1), (TextView) scores.getChildAt(3),
				(TextView) center.getChildAt(0), (TextView) center.getChildAt(1) };
	}

	static int topIcon(FragmentMain activity, int buttonId) {
		// Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom order),
		// and the shadow reports the resource it was created from, which tells a selected _bg2
		// icon from a normal one.
		Drawable top = ((Button) activity.findViewById(buttonId)).getCompoundDrawables()[1];
		return shadowOf(top).getCreatedFromResId();
	}

	/**
	 * The list is returned only after waitUntil sees exactly rows children, so a list that
	 * overshoots the count does not satisfy the check either.
	 */
	static ViewGroup gameList(FragmentMain activity, int rows) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.game_ll);
		waitUntil(() -> list.getChildCount() == rows);
		return list;
	}

	@Test
	public void allTabListsEveryGame() {
		FragmentMain activity = startMainScreen();
		openSection(activity, "賽事列表");
		ViewGroup list = gameList(activity, 4);
		// The all tab is the one selected when the section opens, so its icon is the _bg2 variant.
		assertEquals(R.drawable.game_bt_all_bg2, topIcon(activity, R.id.game_bt_all));

		// Rows 0 to 2 are a game before, during and after play; only the unstarted one has an
		// empty played text.
		TextView[] before = row(list, 0), live = row(list, 1), after = row(list, 2);
		assertEquals("尚未比賽", before[3].getText().toString());
		assertEquals("", before[2].getText().toString());
		assertEquals("55", live[0].getText().toString());
		assertEquals("60", live[1].getText().toString());
		// In the live game, 55 to 60, only the larger score gets HIGHLIGHT.
		assertEquals(Color.WHITE, live[0].getCurrentTextColor());
		assertEquals(HIGHLIGHT, live[1].getCurrentTextColor());
		assertEquals("林書豪有上場", live[2].getText().toString());
		assertEquals("文字直播中", live[3].getText().toString());
		assertEquals(HIGHLIGHT, after[0].getCurrentTextColor());
		assertEquals(Color.WHITE, after[1].getCurrentTextColor());
		assertEquals("比賽結束", after[3].getText().toString());

		// Clicking the live row must start game_live with that game's id as the game_id string
		// extra.
		list.getChildAt(1).performClick();
		Intent intent = nextStarted();
		assertEquals(game_live.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("game_id"));
	}

	@Test
	public void eachTabListsItsOwnFeedAndAloneShowsItsSelectedIcon() throws Exception {
		FragmentMain activity = startMainScreen();
		// These five arrays are parallel by tab index; rows holds each feed's game count, and the
		// all feed's 4 equals the 1 + 1 + 2 of the other three.
		int[] buttons = { R.id.game_bt_all, R.id.game_bt_before, R.id.game_bt_live, R.id.game_bt_after };
		int[] normal = { R.drawable.game_bt_all_bg, R.drawable.game_bt_before_bg, R.drawable.game_bt_live_bg, R.drawable.game_bt_after_bg };
		int[] selected = { R.drawable.game_bt_all_bg2, R.drawable.game_bt_before_bg2, R.drawable.game_bt_live_bg2, R.drawable.game_bt_after_bg2 };
		String[] firstStatus = { "尚未比賽", "尚未比賽", "文字直播中", "比賽結束" };
		int[] rows = { 4, 1, 1, 2 };
		openSection(activity, "賽事列表");
		// Waiting for the all feed loaded on open keeps its rows from being counted into the first
		// tab's list.
		gameList(activity, 4);
		for (int tab = 0; tab < 4; tab++) {
			// the tabs in turn on one list: each tap loads its feed again on the same screen
			((ViewGroup) activity.findViewById(R.id.game_ll)).removeAllViews();
			// With the rows cleared first, gameList can only pass once this tap's feed has rebuilt
			// the list, not on rows left by the previous tab.
			activity.findViewById(buttons[tab]).performClick();
			ViewGroup list = gameList(activity, rows[tab]);
			assertEquals(firstStatus[tab], row(list, 0)[3].getText().toString());
			// Exactly one icon, the tapped tab's, may be the selected variant; every other button
			// must show its normal one.
			for (int other = 0; other < 4; other++) {
				assertEquals(other == tab ? selected[other] : normal[other], topIcon(activity, buttons[other]));
			}
		}

		// a tab tapped while another tab's download waits (its dialog cancelled) lists its own feed alone
		tapWhileDownloading(activity, R.id.game_bt_all, R.id.game_bt_before);
		// One row is the before feed's count; the all feed's 4 would mean the cancelled download
		// still filled the list.
		gameList(activity, 1);
	}

	/**
	 * Builds game_live through setup with the id in the same game_id extra that the list rows and
	 * the home card send.
	 */
	static game_live startLiveGame(String id) {
		return Robolectric.buildActivity(game_live.class, new Intent().putExtra("game_id", id)).setup().get();
	}

	@Test
	public void liveGameShowsTheGameAndReloadsWhenPulled() {
		game_live live = startLiveGame("1002");
		TextView date = (TextView) live.findViewById(R.id.game_tv_game_date);
		// The date text is the signal that the game feed has been applied; the other fields are
		// read only after it is non-empty.
		waitUntil(() -> date.getText().length() > 0);
		View screen = live.getWindow().getDecorView();
		assertEquals("2013-12-22 09:30", date.getText().toString());
		assertEquals("休士頓火箭 vs 聖安東尼奧馬刺", live.getActionBar().getTitle());
		assertEquals("休士頓火箭", HomeTest.text(screen, R.id.game_tv_team_a));
		assertEquals("28", HomeTest.text(screen, R.id.game_tv_score_a_1));
		assertEquals("55", HomeTest.text(screen, R.id.game_tv_score_a_T));
		assertEquals("30", HomeTest.text(screen, R.id.game_tv_score_b_2));
		assertEquals("60", HomeTest.text(screen, R.id.game_tv_score_b_T));
		assertEquals("得分", HomeTest.text(screen, R.id.game_tv_rec_1_text));
		assertEquals("12", HomeTest.text(screen, R.id.game_tv_rec_1));
		assertEquals("4", HomeTest.text(screen, R.id.game_tv_rec_3));
		ViewGroup plays = (ViewGroup) live.findViewById(R.id.game_live_tl);
		// Four children are expected; the asserts read the plays at indexes 1 and 3 by their
		// message and score views.
		assertEquals(4, plays.getChildCount());
		assertEquals("林書豪三分球命中", HomeTest.text(plays.getChildAt(1), R.id.game_live_msg_tv_msg));
		assertEquals("55-60", HomeTest.text(plays.getChildAt(1), R.id.game_live_msg_tv_game_score));
		assertEquals("比賽開始", HomeTest.text(plays.getChildAt(3), R.id.game_live_msg_tv_msg));

		RefreshableView view = (RefreshableView) live.findViewById(R.id.news_refresh_view);
		for (int pull = 0; pull < 2; pull++) {
			// Clearing the date before each pull makes its return the sign that this pull's reload
			// has finished.
			date.setText("");
			long t = SystemClock.uptimeMillis();
			// A down, a 10 pixel move and a long move to y 400 before the up drag the header past
			// its release point, so the progress view must show at once and hide after the reload.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 20, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
			assertEquals(View.VISIBLE, view.findViewById(R.id.progress).getVisibility());
			waitUntil(() -> date.getText().length() > 0);
			assertEquals(View.GONE, view.findViewById(R.id.progress).getVisibility());
			// Still four rows after each of two reloads, so the table is rebuilt rather than
			// appended to.
			assertEquals(4, plays.getChildCount());
		}
	}

	@Test
	public void gameWithNoFeedShowsTheError() {
		// An id with no feed must end in the error_intent toast instead of a filled screen.
		game_live live = startLiveGame("9999");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(live.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
	}
}
