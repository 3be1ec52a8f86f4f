/*
 * Shows player entries as swipeable pages with matching action bar tabs. A background thread
 * downloads an XML list and fills six parallel lists, one per child element of each item, then
 * copies them into arrays. The handler then attaches the adapter and builds one tab per entry;
 * each page is a news fragment loaded from an address built from that entry's msg_id. Tabs and
 * pages follow each other both ways, and the action bar uses tab navigation only while this
 * fragment is resumed.
 */
package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class hotPlayer extends Fragment implements ActionBar.TabListener {
	RelativeLayout v;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager news_vp;

	String title;
	String xml_url;
	ProgressDialog d;
	/**
	 * Parallel lists filled by the download thread: index i in every list belongs to the same
	 * item, and each array beside it is a copy of its list taken after the parse loop.
	 */
	private ArrayList<String> msg_id_ary_list = new ArrayList<String>();
	private String[] msg_id_ary;
	private ArrayList<String> title_ary_list = new ArrayList<String>();
	private String[] title_ary;
	private ArrayList<String> data_1_ary_list = new ArrayList<String>();
	private String[] data_1_ary;
	private ArrayList<String> data_2_ary_list = new ArrayList<String>();
	private String[] data_2_ary;
	private ArrayList<String> data_3_ary_list = new ArrayList<String>();
	private String[] data_3_ary;
	private ArrayList<String> file_name_ary_list = new ArrayList<String>();
	private String[] file_name_ary;

	EasyTracker easyTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		FragmentMain.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Needs the arguments set by newInstance; without them getArguments returns null and this
		// line throws.
		title = this.getArguments().getString("title");
		FragmentMain.actionBar.setTitle(title);
		v = (RelativeLayout) inflater.inflate(R.layout.hot_player, container, false);

		// The adapter is created here but attached to the pager only after the download succeeds,
		// because it reads arrays that do not exist yet.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				FragmentMain.me.getSupportFragmentManager());

		findViews();
		setListener();

		thread_download_do();

		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		easyTracker.set("&cd", "/ETRockets7/android/人氣球員");
		easyTracker.send(MapBuilder.createAppView().build());
		return v;
	}
	


	private void findViews() {
		news_vp = (ViewPager) v.findViewById(R.id.hot_player_pager);
	}

	private void setListener() {
	}

	private void thread_download_do() {
		d = new ProgressDialog(FragmentMain.me);
		d.setMessage("載入資料中，請稍後…");
		d.show();
		// Thread.start throws IllegalThreadStateException if this thread was already started; the
		// catch wraps it as a Runnable in a fresh Thread, which runs the same run method again.
		try {
			thread_download.start();
		} catch (Exception e) {
			// start 會有exception
			thread_download = new Thread(thread_download);
			thread_download.start();
		}
	}

	Thread thread_download = new Thread() {
		public void run() {
			try {
				String xml_url =  "http://www.news.example/pad/rocktes7/content/r7_paste_kindsid_1.xml";

				// Clearing first keeps a second run from appending onto the previous results,
				// which would duplicate pages and tabs.
				msg_id_ary_list.clear();
				title_ary_list.clear();
				data_1_ary_list.clear();
				data_2_ary_list.clear();
				data_3_ary_list.clear();
				file_name_ary_list.clear();

				URL url;
				url = new URL(xml_url);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(url.openStream());
				doc.getDocumentElement().normalize();

				// Child indices 1, 3, 5 and so on assume each child element is preceded by a
				// whitespace text node, so 1 is the first element, 3 the second, up to 11 for the
				// sixth.
				NodeList nl = doc.getElementsByTagName("item");
				for (int x = 0; x < nl.getLength(); x++) {

					Utility.log("msg_id:"
							+ nl.item(x).getChildNodes().item(1).getTextContent());

					msg_id_ary_list.add(nl.item(x).getChildNodes().item(1)
							.getTextContent());
					title_ary_list.add(nl.item(x).getChildNodes().item(3)
							.getTextContent());
					data_1_ary_list.add(nl.item(x).getChildNodes().item(5)
							.getTextContent());
					data_2_ary_list.add(nl.item(x).getChildNodes().item(7)
							.getTextContent());
					data_3_ary_list.add(nl.item(x).getChildNodes().item(9)
							.getTextContent());
					file_name_ary_list.add(nl.item(x).getChildNodes().item(11)
							.getTextContent());
				}
				msg_id_ary = msg_id_ary_list.toArray(new String[msg_id_ary_list.size()]);
				title_ary = title_ary_list.toArray(new String[title_ary_list.size()]);
				data_1_ary = data_1_ary_list.toArray(new String[data_1_ary_list
						.size()]);
				data_2_ary = data_2_ary_list.toArray(new String[data_2_ary_list
						.size()]);
				data_3_ary = data_3_ary_list.toArray(new String[data_3_ary_list
						.size()]);
				file_name_ary = file_name_ary_list.toArray(new String[file_name_ary_list
						.size()]);

				// The what value selects the handler branch: 0 after the arrays are built, 1 after
				// a caught exception.
				handler_download.sendEmptyMessage(0);
			} catch (ClientProtocolException e) {
				Utility.log("error:ClientProtocolException");
				e.printStackTrace();
				handler_download.sendEmptyMessage(1);
			} catch (IOException e) {
				Utility.log("error:IOException");
				e.printStackTrace();
				handler_download.sendEmptyMessage(1);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				handler_download.sendEmptyMessage(1);
			} catch (SAXException e) {
				e.printStackTrace();
				handler_download.sendEmptyMessage(1);
			}
		};
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the download thread and can update views and the
	 * dialog.
	 */
	Handler handler_download = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utility.log("handler_download 成功");

				news_vp.setAdapter(mSectionsPagerAdapter);

				// The action bar is shared through FragmentMain, so old tabs are removed before
				// adding new ones; otherwise a repeated load would stack duplicate tabs.
				FragmentMain.actionBar.removeAllTabs();

				// One tab per parsed item, labelled with its title: three items give tabs 0 to 2,
				// and selecting tab 2 shows page 2 through onTabSelected.
				for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
					FragmentMain.actionBar.addTab(FragmentMain.actionBar
							.newTab()
							.setText(mSectionsPagerAdapter.getPageTitle(i))
							.setTabListener(hotPlayer.this));
				}
				news_vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// When swiping between pages, select the
						// corresponding tab.
						FragmentMain.actionBar.setSelectedNavigationItem(position);
						
						// Each page change also records a screen view whose path includes that
						// page's title.
						easyTracker.set( "&cd", "/ETRockets7/android/人氣球員("+title_ary[position]+")");
						easyTracker.send(MapBuilder.createAppView().build());
						
					}
				});

				d.dismiss();

				break;
			case 1:
				Utility.log("handler_download 失敗");
				Toast.makeText(FragmentMain.me, R.string.error_intent,
						Toast.LENGTH_SHORT).show();
				// The dialog is dismissed on both branches so a failed load does not leave it on
				// screen.
				d.dismiss();
				break;
			}
		}
	};

	public static hotPlayer newInstance(String title){
		hotPlayer f = new hotPlayer();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Builds each page on demand from the downloaded arrays; getCount reads the list size, which
	 * equals the array lengths once the parse finishes.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Utility.log("News.java > getItem:" + position);

			// The page address is a fixed base path plus the item's msg_id and ".xml", so msg_id
			// 42 gives a name ending in _42.xml; "null2" is passed through as it stands.
			news fragment = news.newInstance(title_ary[position], "http://www.news.example/pad/rocktes7/content/r7_paste_kindsid_1_"
			+ msg_id_ary[position]+".xml","null2");
			return fragment;

		}

		@Override
		public int getCount() {
			return title_ary_list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return title_ary[position];
		}
	}

	/**
	 * Shows the int stored under ARG_SECTION_NUMBER in its arguments; Bundle.getInt gives 0 when
	 * that key is absent.
	 */
	public static class DummySectionFragment extends Fragment {

		public static final String ARG_SECTION_NUMBER = "section_number";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.hot_player_dummy, container,
					false);
			TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_label);
			dummyTextView.setText(Integer.toString(getArguments().getInt(
					ARG_SECTION_NUMBER)));
			return rootView;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Keeps the pager on the same index as the chosen tab, mirroring onPageSelected.
		news_vp.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentMain.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Switching back to standard navigation on pause and stop hides this fragment's tabs from
		// other screens that share the action bar.
		FragmentMain.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onStop() {
		super.onStop();
		FragmentMain.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
}
