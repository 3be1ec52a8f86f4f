/*
 * Shows one album's photos in a swipeable pager. onCreate reads the album id and name from the
 * launching intent, sets the title and starts a thread that downloads the album feed, built from
 * the base address plus the id, and parses each item into a description and an image url in
 * photoMaps. The worker then signals the handler, which on the main thread builds a
 * ViewPagerAdapter over photoMaps; each page inflates a layout, loads its image through
 * ImageLoader and shows the description. photoMaps is shared: the worker writes it before sending
 * the message and the handler reads it after.
 */
package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AlbumDetail extends Activity {

	private static final String TAG = "AlbumDetail";
	public ActionBar actionBar;
	/**
	 * The album id is appended to this base as it is, with no encoding, to form the feed address
	 * in run.
	 */
	private String url = "http://www.newsportal.example/pad/album_xml.php?album_id=";
	private ProgressDialog progressDialog;

	private String aid;
	private ArrayList<HashMap<String, String>> photoMaps;
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail);

		// getIntent
		Bundle bundle = getIntent().getExtras();
		// The caller must supply an aid extra; an intent with no extras gives a null bundle, and
		// this line throws.
		aid = bundle.getString("aid");

		// get actionBar
		actionBar = getActionBar();
		actionBar.setTitle(bundle.getString("name"));
		// The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Lazy library init
		imageLoader = new ImageLoader(getApplicationContext());

		// thread
		thread();
	}

	// thread
	private void thread() {
		progressDialog = new ProgressDialog(AlbumDetail.this);
		progressDialog.setMessage("檔案下載中…");
		progressDialog.show();

		// A used Thread cannot be started again, so on a repeat call the catch wraps it as the
		// Runnable of a fresh Thread running the same body.
		try {
			thread.start();
		} catch (Exception e) {
			thread = new Thread(thread);
			thread.start();
		}
	}

	// thread
	Thread thread = new Thread() {
		public void run() {
			int what = 0;
			try {
				URL url = new URL(AlbumDetail.this.url + aid);
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
						.newInstance();
				documentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuilder = documentBuilderFactory
						.newDocumentBuilder();
				Document document = documentBuilder.parse(url.openStream());
				NodeList nodeList = document.getElementsByTagName("item");

				Log.v(TAG, "取得 " + nodeList.getLength() + " 筆資料");

				// photoMaps is replaced only once the feed has been fetched and parsed; if that
				// fails first, it keeps its earlier value, null on the first run, which case 1
				// never reads.
				photoMaps = new ArrayList<HashMap<String, String>>();

				// Children are read by position: indexes 1 and 3 skip the whitespace text nodes of
				// an indented item, so the description must be its first child element and the url
				// its second.
				for (int i = 0; i < nodeList.getLength(); i++) {
					HashMap<String, String> photoMap = new HashMap<String, String>();
					photoMap.put("description", nodeList.item(i)
							.getChildNodes().item(1).getTextContent());
					photoMap.put("url", nodeList.item(i)
							.getChildNodes().item(3).getTextContent());
					photoMaps.add(photoMap);
				}
				what = 0;
			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				what = 1;
			}
			// Only the code is sent; the handler reads the data from photoMaps, which the worker
			// has finished writing before this call.
			handler.sendEmptyMessage(what);
		} // thread's run end
	}; // thread end

	// handler
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Closed before the switch so the dialog goes away whatever the result.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0: // 下載成功
				Utility.log("handler: 下載完成");

				// viewPager init
				viewPagerAdapter = new ViewPagerAdapter(photoMaps);
				// Each success sets a new adapter, replacing any pages already shown.
				viewPager = (ViewPager) findViewById(R.id.album_detail_viewPager);
				viewPager.setAdapter(viewPagerAdapter);

				break;

			case 1: // 下載失敗
				Utility.log("handler: 下載失敗");
				break;
			}
		}

	};

	/**
	 * Blocking download of one image, so it must not run on the main thread; it returns null when
	 * the connection or read throws IOException or when BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getBitmap(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(input);
			} finally {
				input.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Exception", e.getMessage());
		}

		return bitmap;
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

	private class ViewPagerAdapter extends PagerAdapter {
		private ArrayList<HashMap<String, String>> hashArray;
		private LayoutInflater layoutInflater;

		public ViewPagerAdapter(ArrayList<HashMap<String, String>> photoMaps) {
			hashArray = photoMaps;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every existing page as gone on notifyDataSetChanged, so the
			// pager destroys and re-instantiates them all.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "TITLE";
		}

		@Override
		public int getCount() {
			return hashArray.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Fetched again for each page from the enclosing activity.
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.album_detail_viewpager, null);

			// imageView
			ImageView imageView = (ImageView) view
					.findViewById(R.id.album_detail_viewpager_imageView);
			imageLoader.DisplayImage(hashArray.get(position).get("url"), imageView);

			// textView
			TextView textView = (TextView) view
					.findViewById(R.id.album_detail_viewpager_textView);
			textView.setText(hashArray.get(position).get("description"));

			((ViewPager) collection).addView(view,  0);
			// The page view serves as its own key object, which isViewFromObject matches by
			// identity and destroyItem removes from the pager.
			return view;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, and restoreState is empty, so the pager starts fresh after
			// re-creation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
