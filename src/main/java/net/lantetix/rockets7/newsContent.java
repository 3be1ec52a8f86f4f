package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.lantetix.lazy.ImageLoader;

/** Article reader: one page a story of the arrays handed over, opened at "position". */
public class newsContent extends Activity {

	private String[] title_ary, on_line_ary, content_ary, photo_ary;
	private ImageLoader imageLoader;
	ViewPager news_content_vp01;
	public ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content);

		Bundle bundle = getIntent().getExtras();
		title_ary = bundle.getStringArray("title_ary");
		on_line_ary = bundle.getStringArray("on_line_ary");
		content_ary = bundle.getStringArray("content_ary");
		photo_ary = bundle.getStringArray("photo_ary");

		actionBar = getActionBar();
		actionBar.setTitle(bundle.getString("title"));
		actionBar.setDisplayHomeAsUpEnabled(true);

		imageLoader = new ImageLoader(getApplicationContext());

		news_content_vp01 = (ViewPager) findViewById(R.id.news_content_vp01);
		news_content_vp01.setAdapter(new NewsPagerAdapter());
		news_content_vp01.setCurrentItem(bundle.getInt("position"));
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

	private class NewsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return title_ary.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View page = getLayoutInflater().inflate(R.layout.news_content_page, null);
			((TextView) page.findViewById(R.id.news_content_page_tv_title)).setText(title_ary[position]);
			((TextView) page.findViewById(R.id.news_content_page_tv_on_line)).setText(on_line_ary[position]);
			((TextView) page.findViewById(R.id.news_content_page_tv_content)).setText(content_ary[position]);
			imageLoader.DisplayImage(photo_ary[position],
					(ImageView) page.findViewById(R.id.news_content_page_tv_photo));
			((ViewPager) collection).addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
}
