package net.lantetix.rockets7;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;

/** Runs the app under Robolectric against the content stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startContentServer() throws Exception {
		ContentServer.start();
	}

	@Before
	public void freshProcess() {
		// the app's statics live as long as its process, which each test starts anew
		FragmentMain.menuOut = false;
		FragmentMain.me = null;
	}

	/** The main screen as Main opens it, once its home screen has loaded. */
	static FragmentMain startMainScreen() {
		FragmentMain activity = Robolectric.buildActivity(FragmentMain.class).setup().get();
		waitUntil(() -> activity.findViewById(R.id.game_tv_score_a) != null);
		return activity;
	}

	/** Lets the app's threads work and delivers their messages until cond holds. */
	static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Taps a row of the side menu, once the menu has loaded. */
	static void tapMenuRow(FragmentMain activity, String title) {
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		MainScreenTest.menuRow(activity, title).performClick();
	}

	/** Taps a side menu row that puts a new section in details, and waits for its view. */
	static void openSection(FragmentMain activity, String title) {
		Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.details);
		tapMenuRow(activity, title);
		waitUntil(() -> {
			Fragment now = activity.getSupportFragmentManager().findFragmentById(R.id.details);
			return now != before && now.getView() != null;
		});
	}

	/**
	 * Taps the first tab, cancels its dialog and taps the second while the first tab's download
	 * waits on a slow network: the content stand-in serves one request at a time, so a request
	 * sent but not ended holds up the others until its socket is closed.
	 */
	static void tapWhileDownloading(FragmentMain activity, int first, int second) throws Exception {
		try (Socket held = new Socket("127.0.0.1", 80)) {
			held.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes("US-ASCII"));
			Thread.sleep(200);
			activity.findViewById(first).performClick();
			Thread.sleep(200);
			ShadowDialog.getLatestDialog().cancel();
			activity.findViewById(second).performClick();
			Thread.sleep(200);
		}
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}
}
