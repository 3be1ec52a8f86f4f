/*
 * Builds the home-screen fragment: it downloads a live-game feed and a menu feed, then shows one
 * game row and a news fragment for each menu entry. onCreateView and each pull-to-refresh call
 * thread_download_do, which shows a progress dialog and starts the download thread. That thread
 * fills the parallel lists and arrays and posts a result to handler_download, which builds the
 * views on the handler's thread and dismisses the dialog. The worker takes the semaphore and the
 * handler releases it, so one download and its display finish before the next download begins.
 */
package net.lantetix.rockets7;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.layout.RefreshableView;
import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Implements RefreshListener so the RefreshableView found in findViews can call onRefresh when the
 * user pulls down.
 */
public class Index extends Fragment implements RefreshableView.RefreshListener {

	/**
	 * Taken in onCreateView; handler_download uses it to inflate the game row.
	 */
	private LayoutInflater mInflater;

	// 首頁圖像
	private ImageLoader imageLoader;

	// 按鈕
	Button index_bt_news_nba_more, index_bt_news_lin_more;
	SubMenu subMenu0;
	MenuItem subMenu0Item;

	// 讀入xml
	private String[] game_id_ary, datetime_ary;
	/**
	 * Parallel lists, cleared and refilled by each download; index 0 of every list belongs to the
	 * same game item. The matching arrays are toArray snapshots that the handler and click
	 * listener read.
	 */
	private ArrayList<String> game_id_ary_list = new ArrayList<String>(),
			datetime_ary_list = new ArrayList<String>();
	private String[] team_a_id_ary;
	private ArrayList<String> team_a_id_ary_list = new ArrayList<String>();
	private String[] team_a_ary;
	private ArrayList<String> team_a_ary_list = new ArrayList<String>();
	private String[] team_a_logo_ary;
	private ArrayList<String> team_a_logo_ary_list = new ArrayList<String>();
	private String[] score_a_ary;
	private ArrayList<String> score_a_ary_list = new ArrayList<String>();
	private String[] team_b_id_ary;
	private ArrayList<String> team_b_id_ary_list = new ArrayList<String>();
	private String[] team_b_ary;
	private ArrayList<String> team_b_ary_list = new ArrayList<String>();
	private String[] team_b_logo_ary;
	private ArrayList<String> team_b_logo_ary_list = new ArrayList<String>();
	private String[] score_b_ary;
	private ArrayList<String> score_b_ary_list = new ArrayList<String>();
	private String[] lin_play_ary;
	private ArrayList<String> lin_play_ary_list = new ArrayList<String>();
	private String[] tv_ary;
	private ArrayList<String> tv_ary_list = new ArrayList<String>();
	private String[] live_ary;
	private ArrayList<String> live_ary_list = new ArrayList<String>();

	// 首頁-選單
	String index_menu_url = "http://www.sportsnews.example/data/app/rockets7/index_menu.xml";
	/**
	 * Parallel to index_menu_url1_ary: entry i gives the title and URL for the i-th news fragment.
	 */
	private String[] index_menu_name_ary;
	private ArrayList<String> index_menu_name_ary_list = new ArrayList<String>();
	private String[] index_menu_url1_ary;
	private ArrayList<String> index_menu_url1_ary_list = new ArrayList<String>();

	LinearLayout index_news_ll;
	/**
	 * Fragments added by the last successful load, kept so the next load can remove them before
	 * adding new ones; without this each refresh would stack another set of news blocks.
	 */
	private ArrayList<Fragment> index_news_list = new ArrayList<Fragment>();

	// 一次只跑一個下載：重新整理會等前一個下載的結果顯示完
	private final Semaphore download_lock = new Semaphore(1);

	String title;

	/**
	 * Replaced on every thread_download_do call; handler_download dismisses whichever dialog is
	 * current.
	 */
	ProgressDialog progressDialog;

	EasyTracker easyTracker = null;

	RelativeLayout rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 使Menu有作動
		this.setHasOptionsMenu(true);
		// Must be inflated before findViews, which looks up every child view through rootView.
		rootView = (RelativeLayout) inflater.inflate(R.layout.index, container,
				false);

		findViews();
		setListener();

		mInflater = getLayoutInflater(savedInstanceState);
		// Built from the application context held by FragmentMain.me; it loads the two team logos.
		imageLoader = new ImageLoader(FragmentMain.me.getApplicationContext());

		// Expects the bundle set by newInstance; a fragment made any other way has no arguments
		// here.
		title = getArguments().getString("title");
		FragmentMain.actionBar.setTitle(title);

		mRefreshableView.setRefreshListener(this);

		// The first load starts as soon as the view exists; refreshes repeat this same call.
		thread_download_do();

		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		// "&cd" sets the screen name for the app-view hit sent on the next line.
		easyTracker.set("&cd", "/ETRockets7/android/首頁");
		easyTracker.send(MapBuilder.createAppView().build());
		
		return rootView;
	}

	/**
	 * Stores the title in the argument bundle so onCreateView can read it back and place it in the
	 * action bar.
	 */
	public static Index newInstance(String title) {
		Index fragment = new Index();
		Bundle bdl = new Bundle();
		bdl.putString("title", title);
		fragment.setArguments(bdl);
		return fragment;
	}

	private RefreshableView mRefreshableView;

	LinearLayout index_ll_game;

	private void findViews() {

		// All three lookups depend on rootView being set first.
		mRefreshableView = (RefreshableView) rootView
				.findViewById(R.id.index_refresh_view);
		index_news_ll = (LinearLayout) rootView.findViewById(R.id.index_news_ll);

		index_ll_game = (LinearLayout) rootView
				.findViewById(R.id.index_ll_game);

	}

	private void setListener() {

	}

	// refresh
	@Override
	public void onRefresh(RefreshableView view) {
		try {
			// A Thread can be started only once, so a second refresh throws here. The catch runs
			// the same Runnable on a fresh Thread, and every later refresh takes that path too.
			thread_refresh.start();
		} catch (Exception e) {
			new Thread(thread_refresh).start();
		}
	}

	// thread_refresh
	Thread thread_refresh = new Thread() {
		@Override
		public void run() {
			try {
				// Pauses 500 ms off the main thread before ending the refresh animation.
				sleep(500);
				handler_refresh.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt sends message 1, which ends the refresh animation without
				// reloading.
				handler_refresh.sendEmptyMessage(1);
			}
		}
	};
	// handler_refresh
	Handler handler_refresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for both messages so the pull-to-refresh header always closes; only message 0
			// starts a new download.
			mRefreshableView.finishRefresh();
			switch (msg.what) {
			case 0:
				Utility.log("Index.java handler_refresh 成功");
				thread_download_do();
				break;
			case 1:

				Utility.log("Index.java handler_refresh 失敗");
				break;
			}
		}
	};

	private void thread_download_do() {

		// A new dialog each call; it is dismissed on every branch of handler_download.
		progressDialog = new ProgressDialog(FragmentMain.me);
		progressDialog.setMessage("載入資料中，請稍後…");
		progressDialog.show();

		// 執行緒只能啟動一次，已啟動過就包一個新的
		try {
			// Same single-start rule as onRefresh: later calls run thread_download's run() on a
			// wrapping Thread.
			thread_download.start();
		} catch (Exception ei) {
			new Thread(thread_download).start();
		}

	}

	Thread thread_download = new Thread() {
		@Override
		public void run() {

			// Blocks until handler_download released the previous permit, so a refresh during a
			// load waits until the earlier results are on screen. The permit spans two threads: it
			// is taken here and released by the handler.
			download_lock.acquireUninterruptibly();
			try {
				String xml_url = "http://www.sportsnews.example/pad/rocktes7/content/game/game_list_live.xml";

				// 先清掉範例留下的資料
				game_id_ary_list.clear();
				datetime_ary_list.clear();
				team_a_id_ary_list.clear();
				team_a_ary_list.clear();
				team_a_logo_ary_list.clear();
				score_a_ary_list.clear();
				team_b_id_ary_list.clear();
				team_b_ary_list.clear();
				team_b_logo_ary_list.clear();
				score_b_ary_list.clear();
				lin_play_ary_list.clear();
				tv_ary_list.clear();
				live_ary_list.clear();

				URL url = new URL(xml_url);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document docT = db.parse(url.openStream());
				// Merges adjacent text nodes, so the fixed child positions used below are not
				// split up by fragmented text.
				docT.getDocumentElement().normalize();

				NodeList nlTT = docT.getElementsByTagName("item");
				// Reads only the first item. If the feed has no item, nlTT.item(0) returns null,
				// the call throws, and the catch sends message 1.
				for (int i = 0; i < 1; i++) {
					Utility.log("a_score:"
							+ nlTT.item(i).getChildNodes().item(11)
									.getTextContent());

					Utility.log("b_score:"
							+ nlTT.item(i).getChildNodes().item(19)
									.getTextContent());

					// Fields are taken by position at the odd child indexes 1 through 25, thirteen
					// in all, so this expects element children with a text node between each pair.
					// Reordering or adding elements in the feed shifts every field.
					game_id_ary_list.add(nlTT.item(i).getChildNodes().item(1)
							.getTextContent());
					datetime_ary_list.add(nlTT.item(i).getChildNodes().item(3)
							.getTextContent());
					team_a_id_ary_list.add(nlTT.item(i).getChildNodes()
							.item(5).getTextContent());
					team_a_ary_list.add(nlTT.item(i).getChildNodes().item(7)
							.getTextContent());
					team_a_logo_ary_list.add(nlTT.item(i).getChildNodes()
							.item(9).getTextContent());
					score_a_ary_list.add(nlTT.item(i).getChildNodes().item(11)
							.getTextContent());
					team_b_id_ary_list.add(nlTT.item(i).getChildNodes()
							.item(13).getTextContent());
					team_b_ary_list.add(nlTT.item(i).getChildNodes().item(15)
							.getTextContent());
					team_b_logo_ary_list.add(nlTT.item(i).getChildNodes()
							.item(17).getTextContent());
					score_b_ary_list.add(nlTT.item(i).getChildNodes().item(19)
							.getTextContent());
					lin_play_ary_list.add(nlTT.item(i).getChildNodes().item(21)
							.getTextContent());
					tv_ary_list.add(nlTT.item(i).getChildNodes().item(23)
							.getTextContent());
					live_ary_list.add(nlTT.item(i).getChildNodes().item(25)
							.getTextContent());

				}

				// With one item read, each array has length 1, and the handler and click listener
				// read only index 0.
				game_id_ary = game_id_ary_list
						.toArray(new String[game_id_ary_list.size()]);

				datetime_ary = datetime_ary_list
						.toArray(new String[datetime_ary_list.size()]);
				team_a_id_ary = team_a_id_ary_list
						.toArray(new String[team_a_id_ary_list.size()]);
				team_a_ary = team_a_ary_list
						.toArray(new String[team_a_ary_list.size()]);
				team_a_logo_ary = team_a_logo_ary_list
						.toArray(new String[team_a_logo_ary_list.size()]);
				score_a_ary = score_a_ary_list
						.toArray(new String[score_a_ary_list.size()]);
				team_b_id_ary = team_b_id_ary_list
						.toArray(new String[team_b_id_ary_list.size()]);
				team_b_ary = team_b_ary_list
						.toArray(new String[team_b_ary_list.size()]);
				team_b_logo_ary = team_b_logo_ary_list
						.toArray(new String[team_b_logo_ary_list.size()]);
				score_b_ary = score_b_ary_list
						.toArray(new String[score_b_ary_list.size()]);
				lin_play_ary = lin_play_ary_list
						.toArray(new String[lin_play_ary_list.size()]);
				tv_ary = tv_ary_list.toArray(new String[tv_ary_list.size()]);
				live_ary = live_ary_list.toArray(new String[live_ary_list
						.size()]);

				// 先清掉範例留下的資料
				index_menu_name_ary_list.clear();
				index_menu_url1_ary_list.clear();

				// The second feed is the menu; unlike the game feed, every item in it is read.
				url = new URL(index_menu_url);
				dbf = DocumentBuilderFactory.newInstance();
				db = dbf.newDocumentBuilder();
				docT = db.parse(url.openStream());
				docT.getDocumentElement().normalize();

				nlTT = docT.getElementsByTagName("item");
				for (int i = 0; i < nlTT.getLength(); i++) {

					// Name comes from child 1 and URL from child 5; child 3 is not read.
					index_menu_name_ary_list.add(nlTT.item(i).getChildNodes()
							.item(1).getTextContent());
					index_menu_url1_ary_list.add(nlTT.item(i).getChildNodes()
							.item(5).getTextContent());

					Utility.log("index_menu:"
							+ nlTT.item(i).getChildNodes().item(1)
									.getTextContent());
					
					Utility.log("index_menu:"
							+ nlTT.item(i).getChildNodes().item(5)
									.getTextContent());

				}

				index_menu_name_ary = index_menu_name_ary_list
						.toArray(new String[index_menu_name_ary_list.size()]);
				index_menu_url1_ary = index_menu_url1_ary_list
						.toArray(new String[index_menu_url1_ary_list.size()]);

				// Message 0 is sent only after both feeds parse. A failure in the menu feed still
				// sends message 1 after the game arrays have already been replaced.
				handler_download.sendEmptyMessage(0);
			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				handler_download.sendEmptyMessage(1);
			}
		}
	};

	// handler_download
	Handler handler_download = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				Utility.log("handler_download 成功");
				// 已離開首頁
				if (!isAdded()) {
					progressDialog.dismiss();
					break;
				}
				index_ll_game.removeAllViews();

				RelativeLayout ll;
				ImageView game_iv_team_a_logo, game_iv_team_b_logo;
				TextView game_tv_score_a, game_tv_score_b, game_tv_lin_play, game_tv_live, game_tv_datetime;

				// A value that fails to parse, and any value after it, stays 0. For example "102"
				// and "abc" give 102 and 0, so score A is highlighted.
				int score_a = 0, score_b = 0;
				try {
					score_a = Integer.parseInt(score_a_ary[0]);
					score_b = Integer.parseInt(score_b_ary[0]);
				} catch (Exception e) {
					score_a = 0;
				}

				// Inflated without a parent; addView below attaches it to index_ll_game.
				ll = (RelativeLayout) mInflater.inflate(R.layout.game_list_item,
						null);
				game_iv_team_a_logo = (ImageView) ll
						.findViewById(R.id.game_iv_team_a_logo);
				game_iv_team_b_logo = (ImageView) ll
						.findViewById(R.id.game_iv_team_b_logo);
				game_tv_score_a = (TextView) ll.findViewById(R.id.game_tv_score_a);
				game_tv_score_b = (TextView) ll.findViewById(R.id.game_tv_score_b);
				game_tv_lin_play = (TextView) ll
						.findViewById(R.id.game_tv_lin_play);
				game_tv_live = (TextView) ll.findViewById(R.id.game_tv_live);
				game_tv_datetime = (TextView) ll
						.findViewById(R.id.game_tv_datetime);

				try {
					// Logo URL is the fixed base plus the file name from the feed; any failure
					// here leaves the default image views.
					imageLoader.DisplayImage(
							"http://www.sportsnews.example/events/nba/team_logo/"
									+ team_a_logo_ary[0], game_iv_team_a_logo);
					imageLoader.DisplayImage(
							"http://www.sportsnews.example/events/nba/team_logo/"
									+ team_b_logo_ary[0], game_iv_team_b_logo);
				} catch (Exception ee) {

				}
				game_tv_score_a.setText(score_a + "");
				game_tv_score_b.setText(score_b + "");

				// When the scores are equal, neither score is highlighted.
				if (score_a > score_b) {
					game_tv_score_a.setTextColor(Color.parseColor("#f8c14a"));

				} else if (score_a < score_b) {
					game_tv_score_b.setTextColor(Color.parseColor("#f8c14a"));

				}

				String lin_play = "";
				// Only the exact string "1" shows the text; any other value leaves it empty.
				if (lin_play_ary[0].equals("1")) {
					lin_play = "林書豪有上場";
				}
				game_tv_lin_play.setText(lin_play);

				String live_txt = "";
				// Maps status 0, 1 and 2 to not started, text live and finished; any other number
				// leaves the label empty.
				switch (Integer.valueOf(live_ary[0])) {
				case 0:
					live_txt = "尚未比賽";
					break;
				case 1:
					live_txt = "文字直播中";
					break;
				case 2:
					live_txt = "比賽結束";
					break;
				}
				
				game_tv_live.setText(live_txt);

				// Status 1 also gets a highlighted background and black text.
				if (Integer.valueOf(live_ary[0]) == 1) {
					game_tv_live.setBackgroundResource(R.drawable.game_item_list_bg_3);
					game_tv_live.setTextColor(Color.BLACK);
				}

				// Shows the date and time followed by the feed's TV field, joined by one space.
				game_tv_datetime.setText(datetime_ary[0] + " " + tv_ary[0]);

				ll.setOnClickListener(ll_click);
				index_ll_game.addView(ll);

				index_news_ll.removeAllViews();
				// 上次載入的新聞區塊
				for (Fragment old : index_news_list) {
					// Each old fragment is removed in its own transaction before the list is
					// cleared and rebuilt.
					getFragmentManager().beginTransaction().remove(old).commit();
				}
				index_news_list.clear();
				// Adds one index_news per menu entry, in feed order, into index_news_ll,
				// committing each one separately.
				for (int i = 0; i < index_menu_name_ary.length; i++) {

					index_news ind = index_news.newInstance(index_menu_name_ary[i], index_menu_url1_ary[i]);
					index_news_list.add(ind);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.add(index_news_ll.getId(), ind).commit();
				}

				progressDialog.dismiss();
				break;
			case 1:

				Utility.log("handler_download 失敗");
				Toast.makeText(FragmentMain.me, R.string.error_intent,
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			}
			// Runs after both cases, including the early break when detached, so a waiting
			// download can acquire the permit.
			download_lock.release();

		}
	};

	View.OnClickListener ll_click = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(FragmentMain.me, game_live.class);
			Bundle bundle = new Bundle();
			// Passes the first game's id, the only game the page shows, to game_live.
			bundle.putString("game_id", game_id_ary[0]);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};

	// Fragment有Menu時 若沒做會叫不出來或是呼叫時Menu會不一樣
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// 新增按鈕
		subMenu0 = menu.addSubMenu(98, 0, 0, "");
		// getItem為子Menu, 也就是menu.addSubMenu的結果
		subMenu0Item = subMenu0.getItem();
		// Group 98, item 0 is the pair that onOptionsItemSelected matches to open Apps.
		subMenu0Item.setIcon(R.drawable.ic_action_share);
		subMenu0Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Compares the group and item ids of the submenu added in onCreateOptionsMenu; other items
		// go straight to super.
		if (item.getGroupId() == 98) {

			// 其他app
			if (item.getItemId() == 0) {

				Utility.log("更多 app");

				Intent intent = new Intent();
				intent.setClass(FragmentMain.me, Apps.class);
				startActivity(intent);
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
