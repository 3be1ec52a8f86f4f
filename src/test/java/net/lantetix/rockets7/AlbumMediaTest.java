package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;

public class AlbumMediaTest extends AppTest {

	static ListView list(FragmentMain activity, int rows) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** Creates the section's view anew, which downloads its feed again. */
	static ListView recreateView(FragmentMain activity, int rows) {
		Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.details);
		activity.getSupportFragmentManager().beginTransaction().detach(section).attach(section).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list(activity, rows);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void albumsListAndOpenTheirPhotos() {
		FragmentMain activity = startMainScreen();
		openSection(activity, "Lin圖集");
		list(activity, 2);
		ListView albums = recreateView(activity, 2);
		View first = row(albums, 0);
		assertEquals("火箭主場", HomeTest.text(first, R.id.album_item_name));
		assertEquals("2013-12-20", HomeTest.text(first, R.id.album_item_createdate));
		ImageView cover = (ImageView) first.findViewById(R.id.album_item_imageView);
		waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.lazydownload);
		assertEquals(40, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

		albums.performItemClick(row(albums, 1), 1, 1);
		Intent intent = nextStarted();
		assertEquals(AlbumDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("32", intent.getStringExtra("aid"));
		assertEquals("訓練日", intent.getStringExtra("name"));
		assertEquals("2013-12-10", intent.getStringExtra("createdate"));

		AlbumDetail detail = Robolectric.buildActivity(AlbumDetail.class, intent).setup().get();
		assertEquals("訓練日", detail.getActionBar().getTitle());
		waitUntil(() -> detail.findViewById(R.id.album_detail_viewpager_textView) != null);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.album_detail_viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		NewsTest.pageWithTitle(pager, R.id.album_detail_viewpager_textView, "相簿32 第1張");
		NewsTest.pageWithTitle(pager, R.id.album_detail_viewpager_textView, "相簿32 第2張");
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void videosOpenInYouTubeElseInTheBrowser() {
		FragmentMain activity = startMainScreen();
		openSection(activity, "Lin 影音");
		list(activity, 2);
		ListView videos = recreateView(activity, 2);
		assertEquals("林書豪精彩好球", HomeTest.text(row(videos, 0), R.id.album_item_name));
		assertEquals("2013-12-20", HomeTest.text(row(videos, 0), R.id.album_item_createdate));

		videos.performItemClick(row(videos, 0), 0, 0);
		assertEquals("vnd.youtube:abc123XYZ01", shadowOf(activity).getNextStartedActivity().getDataString());

		// with no YouTube app, the browser plays it
		String watch = "http://www.youtube.com/watch?v=abc123XYZ01";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(watch)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		videos.performItemClick(row(videos, 0), 0, 0);
		assertEquals(watch, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedListFeedsLeaveTheListsEmpty() throws Exception {
		FragmentMain activity = startMainScreen();
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		ContentServer.stop();
		try {
			for (String section : new String[] { "Lin圖集", "Lin 影音" }) {
				openSection(activity, section);
				waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
				assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
			}
		} finally {
			ContentServer.start();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
