package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Web page: shows the extra "url" with the extra "title" in the action bar. */
public class wv extends Activity {

	WebView wv1;
	public ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wv);

		Bundle bundle = getIntent().getExtras();

		actionBar = getActionBar();
		actionBar.setTitle(bundle.getString("title"));
		actionBar.setDisplayHomeAsUpEnabled(true);

		wv1 = (WebView) findViewById(R.id.wv1);
		wv1.getSettings().setJavaScriptEnabled(true);
		wv1.setWebViewClient(new WebViewClient());
		wv1.loadUrl(bundle.getString("url"));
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
