package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class Apps extends Activity {

	WebView apps_wv;
	public ActionBar actionBar;
	private ArrayList<String> url_ary_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wv);

		findViews();

		// actionBar
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("更多 NewsPortal APP");
		actionBar.setDisplayHomeAsUpEnabled(true);

		// loadUrl
		apps_wv.getSettings().setJavaScriptEnabled(true);
		apps_wv.clearCache(true);
		// The suffix is a random integer from 0 to 9 (Math.random times 10, truncated), which
		// varies the query along with clearCache so that a cached copy is less likely to be
		// served.
		apps_wv.loadUrl("http://www.newsportal.example/pad/simple/allapp_android.htm?"
				+ (int) (Math.random() * 10));

		apps_wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String[] url_ary = url.split("://");
				Utility.log("app:" + url_ary.length);
				// A URL without "://" splits into one piece and also goes to the system viewer;
				// "about:blank", for example, gives length 1.
				if (url_ary[0].equals("http") || url_ary[0].equals("https") || url_ary.length == 1) {
					Intent ie = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(ie);
				} else {
					// scheme://package//activity -> [scheme, package, activity]; with no activity, [scheme, package] opens the store page
					if (url_ary.length == 2) {
						String[] url_ary2 = url_ary[1].split("//");
						// The list is a field reused on every tap, so it is cleared first.
						url_ary_list.clear();
						url_ary_list.add(url_ary[0]);
						url_ary_list.add(url_ary2[0]);
						if (url_ary2.length > 1) url_ary_list.add(url_ary2[1]);
						url_ary = url_ary_list.toArray(new String[url_ary_list
								.size()]);
					}

					try {
						Utility.log("app:try:" + url_ary[1] + "." + url_ary[2]);
						Intent i = new Intent();
						i.setClassName(url_ary[1], url_ary[1] + "."
								+ url_ary[2]);
						ActivityInfo info = i.resolveActivityInfo(
								getPackageManager(), 0);
						// An activity that does not resolve or is not exported is sent to the
						// catch; with only two pieces, url_ary[2] has already thrown and landed
						// there too.
						if (info == null || !info.exported) {
							throw new ActivityNotFoundException();
						}
						startActivity(i);
					} catch (Exception e) {
						Utility.log("app:catch:market://details?id="
								+ url_ary[1]);
						Intent marketIntent = new Intent(
								Intent.ACTION_VIEW);
						marketIntent.setData(Uri
								.parse("market://details?id=" + url_ary[1]));
						startActivity(marketIntent);
					}

				}

				// Returning true stops the WebView from loading any tapped link itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				apps_wv.loadUrl("file:///android_asset/error.htm");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		super.onCreate(savedInstanceState);
	}

	private void findViews() {
		apps_wv = (WebView) findViewById(R.id.wv1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
