/*
 * Tests FragmentMain's sliding side menu and the menu rows it loads from a feed. The menu state is
 * read from FragmentMain's static fields menu, main, bt_cover and menuOut. finishAnimation drives
 * the slide without drawing frames, which the asserts on menuOut and the left offset need. The
 * offline tests stop the content server and restart it in finally, checking that rows saved by an
 * earlier load still show and that the reload button recovers once the server is back.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import contentserver.ContentServer;

public class MainScreenTest extends AppTest {

	/** Plays a view's running animation to its end, as drawing frames would. */
	static void finishAnimation(View view) {
		Animation animation = view.getAnimation();
		// The first getTransformation call starts the animation at now; the second, one
		// millisecond past its duration, ends it, so anything tied to the animation's end runs.
		long now = AnimationUtils.currentAnimationTimeMillis();
		animation.getTransformation(now, new Transformation());
		animation.getTransformation(now + animation.getDuration() + 1, new Transformation());
	}

	@Test
	public void homeIconAndCoverSlideTheMenu() {
		FragmentMain activity = startMainScreen();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, FragmentMain.menu.getVisibility());
		finishAnimation(FragmentMain.main);
		assertTrue(FragmentMain.menuOut);
		// Open leaves main shifted by 200 dp converted to pixels by Utility.getPixels.
		assertEquals(Utility.getPixels(200, activity.getResources()), FragmentMain.main.getLeft());

		// Tapping the cover closes the menu: menuOut false, menu invisible, main back at left 0.
		FragmentMain.bt_cover.performClick();
		finishAnimation(FragmentMain.main);
		assertEquals(false, FragmentMain.menuOut);
		assertEquals(View.INVISIBLE, FragmentMain.menu.getVisibility());
		assertEquals(0, FragmentMain.main.getLeft());

		// Opening must still work after a close.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, FragmentMain.menu.getVisibility());
	}

	static LinearLayout menuRows(FragmentMain activity) {
		return (LinearLayout) activity.findViewById(R.id.fragment_menu_ll1);
	}

	static View menuRow(FragmentMain activity, String title) {
		LinearLayout rows = menuRows(activity);
		// Each row is a LinearLayout whose first child is its title TextView; a title with no row
		// fails with AssertionError.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView tv = (TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(0);
			if (tv.getText().toString().equals(title)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no menu row " + title);
	}

	@Test
	public void menuRowsComeFromTheFeedAndStaySavedOffline() throws Exception {
		FragmentMain activity = startMainScreen();
		// 14 rows are the menu feed's entries; the home and game rows use different item layouts,
		// told apart by their tv01 ids.
		waitUntil(() -> menuRows(activity).getChildCount() == 14);
		View home = menuRow(activity, "首頁");
		assertTrue(home.findViewById(R.id.fragment_menu_item01_tv01) != null);
		assertTrue(menuRow(activity, "賽事列表").findViewById(R.id.fragment_menu_item02_tv01) != null);

		ContentServer.stop();
		try {
			// A second FragmentMain built while the server is down must still list 14 rows and
			// keep the reload button hidden.
			FragmentMain offline = Robolectric.buildActivity(FragmentMain.class).setup().get();
			waitUntil(() -> menuRows(offline).getChildCount() == 14);
			assertEquals(View.GONE, offline.findViewById(R.id.fragment_menu_bt_load).getVisibility());
		} finally {
			ContentServer.start();
		}
	}

	@Test
	public void withNothingSavedTheReloadButtonLoadsTheMenu() throws Exception {
		ContentServer.stop();
		FragmentMain activity;
		View reload;
		try {
			activity = Robolectric.buildActivity(FragmentMain.class).setup().get();
			reload = activity.findViewById(R.id.fragment_menu_bt_load);
			// With nothing saved and the server down, the menu is empty and the reload button
			// shows; a reload that fails shows it again.
			waitUntil(() -> reload.getVisibility() == View.VISIBLE);
			assertEquals(0, menuRows(activity).getChildCount());
			reload.performClick();
			waitUntil(() -> reload.getVisibility() == View.VISIBLE);
		} finally {
			ContentServer.start();
		}
		// Once the server is back, a click hides the button at once and the 14 rows load.
		reload.performClick();
		assertEquals(View.GONE, reload.getVisibility());
		waitUntil(() -> menuRows(activity).getChildCount() == 14);
	}
}
