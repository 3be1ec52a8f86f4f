/*
 * Tests linSocial, which shows links in a WebView and switches between them through an options
 * menu dialog, and Apps, the more-apps page. openSocial reaches linSocial through the social row
 * of the side menu and builds it from the started intent. The WebViewClient tests call
 * shouldOverrideUrlLoading directly and read the outcome through Robolectric's WebView and
 * activity shadows: some hosts load in place, others start an ACTION_VIEW intent, and Apps turns
 * custom scheme links into an activity launch or a store page. Error paths expect the error_intent
 * toast.
 */
package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import contentserver.ContentServer;

public class SocialTest extends AppTest {

	static final String FANS = "http://www.newsportal.example/pad/rockets7/fans.htm";

	/** linSocial as the side menu's row app12 opens it. */
	static linSocial openSocial() {
		FragmentMain activity = startMainScreen();
		tapMenuRow(activity, "社群");
		// The social row must start linSocial, and the activity is built from that same intent so
		// it gets the row's extras.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(linSocial.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(linSocial.class, intent).setup().get();
	}

	static void clickMenu(linSocial social) {
		// Item 0 of the options menu opens the link dialog.
		social.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(social).getOptionsMenu().getItem(0));
	}

	@Test
	public void socialLoadsTheFirstLinkAndItsMenuSwitchesLinks() {
		linSocial social = openSocial();
		WebView page = (WebView) social.findViewById(R.id.linsocial_wv);
		// FANS is the first link, loaded without any menu action.
		waitUntil(() -> FANS.equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals("社群", social.getActionBar().getTitle());

		clickMenu(social);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		ListAdapter items = list.getAdapter();
		// The dialog lists three links; each row's icon is the left compound drawable of its text1
		// view.
		assertEquals(3, items.getCount());
		TextView fans = (TextView) items.getView(0, null, list).findViewById(android.R.id.text1);
		TextView weibo = (TextView) items.getView(2, null, list).findViewById(android.R.id.text1);
		assertEquals("粉絲團", fans.getText().toString());
		assertEquals("微博", weibo.getText().toString());
		// The first row shows its own icon, while the third falls back to ic_dialog_info, whose
		// bounds must be set or it would draw at zero size.
		assertNotEquals(android.R.drawable.ic_dialog_info, shadowOf(fans.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(android.R.drawable.ic_dialog_info, shadowOf(weibo.getCompoundDrawables()[0]).getCreatedFromResId());
		assertFalse(weibo.getCompoundDrawables()[0].getBounds().isEmpty());

		// Choosing item 1 loads the second link into the same WebView.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("http://www.facebook.com/rockets7fans", shadowOf(page).getLastLoadedUrl());

		// back goes back in the page history, then leaves; a WebView here keeps no history of its own
		shadowOf(page).pushEntryToHistory(FANS);
		shadowOf(page).pushEntryToHistory("http://www.facebook.com/rockets7fans");
		// With two entries pushed, the first back calls goBack once and keeps the activity; the
		// second back finishes it.
		social.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(social.isFinishing());
		social.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(social.isFinishing());
	}

	@Test
	public void menuBeforeTheFeedIsInShowsTheError() throws Exception {
		FragmentMain activity = startMainScreen();
		// The menu is loaded before the server stops, so only linSocial's own feed download fails.
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		ContentServer.stop();
		linSocial social;
		try {
			tapMenuRow(activity, "社群");
			social = Robolectric.buildActivity(linSocial.class, nextStarted()).setup().get();
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			ContentServer.start();
		}
		// Clearing the toast makes the assert below see only a toast raised by the menu click.
		ShadowToast.reset();
		// Kept so the final assert can prove the click opened no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// a download underway has fetched an icon but not yet built the menu's arrays
		ReflectionHelpers.<ArrayList<Drawable>>getField(social, "d_ary_list").add(new ColorDrawable());
		// With one icon in d_ary_list but no link arrays, the menu click must answer with the
		// error toast instead of a dialog.
		clickMenu(social);
		assertEquals(social.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFeedWithNoLinksShowsTheError() {
		// the side menu's feed holds menu elements, no item
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), linSocial.class).putExtra("title", "社群")
				.putExtra("xml_url", "http://www.sportsnews.example/pad/rocktes7/content/r7_menu.xml");
		// With no link found, no url reaches the WebView and the error toast shows.
		linSocial social = Robolectric.buildActivity(linSocial.class, intent).setup().get();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(social.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) social.findViewById(R.id.linsocial_wv)).getLastLoadedUrl());
	}

	@Test
	public void keptHostsStayInTheWebViewOthersOpenOutside() {
		linSocial social = openSocial();
		WebView page = (WebView) social.findViewById(R.id.linsocial_wv);
		waitUntil(() -> FANS.equals(shadowOf(page).getLastLoadedUrl()));
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Each kept host returns true and loads into the same WebView, and none of them starts an
		// outside intent.
		for (String kept : new String[] { "http://m.newsportal.example/a.htm", "https://m.facebook.com/p",
				"http://plus.google.com/p", "http://www.pinterest.com/p", "http://tw.weibo.com/p" }) {
			assertTrue(client.shouldOverrideUrlLoading(page, kept));
			assertEquals(kept, shadowOf(page).getLastLoadedUrl());
		}
		assertNull(nextStarted());
		// A host whose name only ends with a kept domain, without the dot before it, counts as
		// outside, like an unrelated host; both leave as ACTION_VIEW intents carrying the url.
		for (String outside : new String[] { "http://notfacebook.com/p", "http://www.example.com/" }) {
			client.shouldOverrideUrlLoading(page, outside);
			Intent intent = shadowOf(social).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(outside, intent.getDataString());
		}
	}

	@Test
	public void moreAppsOpensLinksAppsAndStorePages() {
		Apps apps = Robolectric.buildActivity(Apps.class).setup().get();
		WebView page = (WebView) apps.findViewById(R.id.wv1);
		// Apps loads its page with a query string appended, so only the prefix is checked.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://www.newsportal.example/pad/simple/allapp_android.htm?"));
		WebViewClient client = shadowOf(page).getWebViewClient();

		// Plain http links on this page open outside through ACTION_VIEW rather than in the
		// WebView.
		client.shouldOverrideUrlLoading(page, "http://www.newsportal.example/pad/simple/about.htm");
		Intent intent = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.newsportal.example/pad/simple/about.htm", intent.getDataString());

		// an installed, exported activity opens; a missing or unexported one opens the store page
		client.shouldOverrideUrlLoading(page, "rockets7://net.lantetix.rockets7//Main");
		assertEquals(Main.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		client.shouldOverrideUrlLoading(page, "news://com.example.news//Main");
		assertEquals("market://details?id=com.example.news", shadowOf(apps).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(page, "rockets7://net.lantetix.rockets7//wv");
		assertEquals("market://details?id=net.lantetix.rockets7", shadowOf(apps).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(page, "news://com.example.news");
		assertEquals("market://details?id=com.example.news", shadowOf(apps).getNextStartedActivity().getDataString());
		// https links and links with no "://" open outside too
		for (String outside : new String[] { "https://www.newsportal.example/pad/simple/about.htm", "mailto:app@newsportal.example" }) {
			client.shouldOverrideUrlLoading(page, outside);
			assertEquals(outside, shadowOf(apps).getNextStartedActivity().getDataString());
		}

		// A load error replaces the page with the bundled error.htm asset.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://www.newsportal.example/");
		assertEquals("file:///android_asset/error.htm", shadowOf(page).getLastLoadedUrl());
	}
}
