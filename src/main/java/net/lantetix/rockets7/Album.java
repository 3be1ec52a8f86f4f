/*
 * Shows a list of photo albums fetched from a remote XML feed. onCreateView shows a progress
 * dialog and starts a background thread, which downloads the feed, parses each item into a map
 * keyed aid, name, createdate and url, and posts the list to the handler. On the main thread the
 * handler dismisses the dialog, installs an ImageAdapter over the list and adds a click listener
 * that launches AlbumDetail with the chosen album's aid, name and createdate. Analytics screen
 * views are sent when the list view is created and on each click.
 */
package net.lantetix.rockets7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Album extends ListFragment {

	private static final String xml_url = "http://www.newsportal.example/pad/photos/album-kind-15.xml";

	EasyTracker easyTracker;

	private final String TAG = "Album";
	ProgressDialog progressDialog;
	/**
	 * Replaced only by the handler on the main thread; the click listener indexes it by row
	 * position, so it must stay the same list the adapter shows.
	 */
	ArrayList<HashMap<String, Object>> albumMaps = new ArrayList<HashMap<String, Object>>();

	/**
	 * The title travels in the arguments bundle so it survives fragment re-creation; a fragment
	 * built without this factory has null arguments, and onCreateView throws when it reads the
	 * title.
	 */
	public static Album newInstance(String title) {
		Album f = new Album();

		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);

		String title = getArguments().getString("title");
		// Uses the static action bar and activity held by FragmentMain, so both must be set before
		// this view is created.
		FragmentMain.actionBar.setTitle(title);

		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.album,
				container, false);

		// thread
		thread();

		// easyTracker
		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		easyTracker.set("&cd", "/ETRockets7/android/圖集列表");
		easyTracker.send(MapBuilder.createAppView().build());

		return v;
	}

	/**
	 * A Thread can be started only once, so a second call makes start throw
	 * IllegalThreadStateException; the catch then wraps the used object as the Runnable of a new
	 * Thread, which runs the same run body again.
	 */
	private void thread() {
		progressDialog = new ProgressDialog(FragmentMain.me);
		progressDialog.setMessage("檔案下載中…");
		progressDialog.show();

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
			// Result code for the handler: 0 after a full parse, 1 after any exception; the
			// handler switches on exactly these two values.
			int what = 0;
			ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
			try {
				URL url = new URL(xml_url);
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
						.newInstance();
				documentBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder documentBuilder = documentBuilderFactory
						.newDocumentBuilder();
				Document document = documentBuilder.parse(url.openStream());
				NodeList nodeList = document.getElementsByTagName("item");

				Log.v(TAG, "取得 " + nodeList.getLength() + " 筆資料");

				// Fields are read by child position, and getChildNodes also counts whitespace text
				// nodes, so in an indented item the first to fourth child elements sit at indexes
				// 1, 3, 5 and 7. A missing child makes item return null, which throws and turns
				// into code 1.
				for (int i = 0; i < nodeList.getLength(); i++) {
					HashMap<String, Object> albumMap = new HashMap<String, Object>();
					albumMap.put("aid", nodeList.item(i).getChildNodes()
							.item(1).getTextContent());
					albumMap.put("name", nodeList.item(i).getChildNodes()
							.item(3).getTextContent());
					albumMap.put("createdate", nodeList.item(i).getChildNodes()
							.item(5).getTextContent());
					albumMap.put("url", nodeList.item(i).getChildNodes()
							.item(7).getTextContent());

					maps.add(albumMap);
				}

				what = 0;
			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				what = 1;
			}

			// The list rides in the message object, so the main thread gets it with no shared
			// field; on failure the partly filled list is sent too, but case 1 never reads it.
			handler.obtainMessage(what, maps).sendToTarget();

		} // thread's run end

	}; // thread end

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment, and handleMessage runs there, where views may be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed before the switch so the dialog closes on success and on failure alike.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0: // 下載成功
				Utility.log("handler: download 成功");
				albumMaps = (ArrayList<HashMap<String, Object>>) msg.obj;

				ImageAdapter imageAdapter = new ImageAdapter(FragmentMain.me,
						albumMaps);
				setListAdapter(imageAdapter);

				ListView lv = getListView();

				// position indexes albumMaps directly, which holds because the adapter was built
				// from this same list.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// easyTracker gaSend
						easyTracker.set("&cd", "/ETRockets7/android/圖集列表/"
								+ albumMaps.get(position).get("name")
										.toString());
						easyTracker.send(MapBuilder.createAppView().build());

						Intent intent = new Intent(FragmentMain.me
								.getApplicationContext(), AlbumDetail.class);
						intent.putExtra("aid", albumMaps.get(position)
								.get("aid").toString());
						intent.putExtra("name", albumMaps.get(position)
								.get("name").toString());
						intent.putExtra("createdate",
								albumMaps.get(position).get("createdate")
										.toString());
						startActivity(intent);
					}
				});

				break;

			case 1: // 下載失敗
				Utility.log("handler: download 失敗");
				break;
			}
		}

	};

	/**
	 * Binds each album map to an album_item row; ImageLoader fetches the thumbnail from the map's
	 * url into the row's ImageView.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> hashArray;
		private ImageLoader imageLoader;

		public ImageAdapter(Activity activity,
				ArrayList<HashMap<String, Object>> hashArray) {
			this.hashArray = hashArray;

			mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Lazy library init
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return hashArray.size();
		}

		@Override
		public Object getItem(int position) {
			return hashArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A null view means no recycled row, so a new one is inflated and its child views are
			// looked up once; recycled rows reuse the holder kept in their tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.album_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) view
						.findViewById(R.id.album_item_imageView);
				viewHolder.name = (TextView) view
						.findViewById(R.id.album_item_name);
				viewHolder.createdate = (TextView) view
						.findViewById(R.id.album_item_createdate);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Each map must hold url, name and createdate, or toString throws here; run puts all
			// four keys for every item.
			imageLoader.DisplayImage(hashArray.get(index).get("url").toString(), viewHolder.image);
			viewHolder.name.setText(hashArray.get(index).get("name").toString());
			viewHolder.createdate.setText(hashArray.get(index)
					.get("createdate").toString());

			return view;
		}

	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView createdate;
	}

}
