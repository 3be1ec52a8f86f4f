package net.lantetix.rockets7;

import android.content.Intent;
import android.view.MenuItem;

/** The ad page that Main opens: a web page whose home icon enters the main screen. */
public class wv2 extends wv {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent();
			intent.setClass(wv2.this, FragmentMain.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
