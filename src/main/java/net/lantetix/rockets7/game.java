/*
 * Shows a list of games in a fragment. Each of four tab buttons picks one XML feed; tapping one
 * highlights it, shows a progress dialog and starts a background download. The download thread
 * parses every item element into thirteen parallel lists, copies them into arrays, and posts
 * message 0 or 1 to handler_download. The handler dismisses the dialog and then either builds one
 * clickable row per game or shows a toast. A one-permit semaphore is taken by the download thread
 * and returned only by the handler, so a new download cannot overwrite the arrays until the
 * previous result has been drawn, and tapping a row opens game_live with that game's id.
 */
package net.lantetix.rockets7;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class game extends Fragment {
	RelativeLayout v;
	LinearLayout game_ll;
	Button game_bt_all, game_bt_before, game_bt_live, game_bt_after;
	/**
	 * Parallel lists filled by the download thread: index k of each list holds one field of the
	 * k-th item, so all thirteen grow together and keep the same length.
	 */
	private ArrayList<String> game_id_ary_list = new ArrayList<String>();
	private ArrayList<String> datetime_ary_list = new ArrayList<String>();
	private ArrayList<String> team_a_id_ary_list = new ArrayList<String>();
	private ArrayList<String> team_a_ary_list = new ArrayList<String>();
	private ArrayList<String> team_a_logo_ary_list = new ArrayList<String>();
	private ArrayList<String> score_a_ary_list = new ArrayList<String>();
	private ArrayList<String> team_b_id_ary_list = new ArrayList<String>();
	private ArrayList<String> team_b_ary_list = new ArrayList<String>();
	private ArrayList<String> team_b_logo_ary_list = new ArrayList<String>();
	private ArrayList<String> score_b_ary_list = new ArrayList<String>();
	private ArrayList<String> lin_play_ary_list = new ArrayList<String>();
	private ArrayList<String> tv_ary_list = new ArrayList<String>();
	private ArrayList<String> live_ary_list = new ArrayList<String>();
	/**
	 * Array snapshots of the lists, taken at the end of a successful parse; handler_download and
	 * r1_click read only these, and the length of game_id_ary sets the number of rows.
	 */
	private String game_id_ary[];
	private String datetime_ary[];
	private String team_a_id_ary[];
	private String team_a_ary[];
	private String team_a_logo_ary[];
	private String score_a_ary[];
	private String team_b_id_ary[];
	private String team_b_ary[];
	private String team_b_logo_ary[];
	private String score_b_ary[];
	private String lin_play_ary[];
	private String tv_ary[];
	private String live_ary[];
	ProgressDialog d;
	// 一次只跑一個下載：下載中點別的分頁，會等前一個下載的結果顯示完
	private final Semaphore download_lock = new Semaphore(1);
	/**
	 * View ids given to the same child in every row; RelativeLayout resolves RIGHT_OF, LEFT_OF and
	 * BELOW among siblings of one parent, so repeating these ids across rows does not clash.
	 */
	int game_iv_team_a_logo_id = 9999;
	int game_iv_team_b_logo_id = 9998;
	int game_tv_lin_play_id = 9997;
	int game_rl1 = 9996;
	private ImageLoader imageLoader;
	/**
	 * xml_url is set by a tab listener just before the download starts, and the thread reads it
	 * only when it runs.
	 */
	String xml_url,title;
	EasyTracker easyTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Requires a "title" argument, which newInstance supplies; a fragment created without
        // arguments would fail here with a NullPointerException.
        title = getArguments().getString("title");
        FragmentMain.actionBar.setTitle(title);

		v = (RelativeLayout) inflater.inflate(R.layout.game, container, false);
		findViews();
		setListener();
		// Runs the all-games listener, so the first feed begins loading as soon as the view is
		// created.
		game_bt_all.performClick();
		// Although the download has already started, its result reaches handleMessage only as a
		// queued message, which cannot be handled until this method returns on the same thread, so
		// imageLoader is set before any row uses it.
		imageLoader = new ImageLoader(FragmentMain.me.getApplicationContext());

		// The screen name is set on the tracker first, so the app-view hit sent next carries it.
		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		easyTracker.set("&cd", "/ETRockets7/android/賽事列表");
		easyTracker.send(MapBuilder.createAppView().build());

		return v;
	}

	private void findViews() {
		game_ll = (LinearLayout) v.findViewById(R.id.game_ll);
		game_bt_all = (Button) v.findViewById(R.id.game_bt_all);
		game_bt_before = (Button) v.findViewById(R.id.game_bt_before);
		game_bt_live = (Button) v.findViewById(R.id.game_bt_live);
		game_bt_after = (Button) v.findViewById(R.id.game_bt_after);
	}

	private void setListener() {
		game_bt_all.setOnClickListener(game_bt_all_click);
		game_bt_before.setOnClickListener(game_bt_before_click);
		game_bt_live.setOnClickListener(game_bt_live_click);
		game_bt_after.setOnClickListener(game_bt_after_click);
	}

	/**
	 * All four tab listeners follow the same order: reset every button icon, highlight this one
	 * with its bg2 drawable, choose the feed, then download.
	 */
	OnClickListener game_bt_all_click = new OnClickListener() {
		public void onClick(View v) {
			resetCompoundDrawables();
			xml_url = "http://www.sportsnews.example/pad/rocktes7/content/game/game_list_all.xml";
			Drawable img = getResources().getDrawable(R.drawable.game_bt_all_bg2);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			game_bt_all.setCompoundDrawables(null, img, null, null);
			thread_downloadXmlShow_do();
		}
	};
	OnClickListener game_bt_before_click = new OnClickListener() {
		public void onClick(View v) {
			resetCompoundDrawables();
			xml_url = "http://www.sportsnews.example/pad/rocktes7/content/game/game_list_before.xml";
			Drawable img = getResources().getDrawable(R.drawable.game_bt_before_bg2);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			game_bt_before.setCompoundDrawables(null, img, null, null);
			thread_downloadXmlShow_do();
		}
	};
	OnClickListener game_bt_live_click = new OnClickListener() {
		public void onClick(View v) {
			resetCompoundDrawables();
			xml_url = "http://www.sportsnews.example/pad/rocktes7/content/game/game_list_live.xml";
			Drawable img = getResources().getDrawable(R.drawable.game_bt_live_bg2);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			game_bt_live.setCompoundDrawables(null, img, null, null);
			thread_downloadXmlShow_do();
		}
	};
	OnClickListener game_bt_after_click = new OnClickListener() {
		public void onClick(View v) {
			resetCompoundDrawables();
			xml_url = "http://www.sportsnews.example/pad/rocktes7/content/game/game_list_after.xml";
			Drawable img = getResources().getDrawable(R.drawable.game_bt_after_bg2);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			game_bt_after.setCompoundDrawables(null, img, null, null);
			thread_downloadXmlShow_do();
		}
	};

	/**
	 * Restores each button's normal top icon; setBounds is required because setCompoundDrawables
	 * draws a drawable at its own bounds, which are empty until set.
	 */
	private void resetCompoundDrawables() {
		Drawable img = getResources().getDrawable(R.drawable.game_bt_all_bg);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		game_bt_all.setCompoundDrawables(null, img, null, null);
		img = getResources().getDrawable(R.drawable.game_bt_before_bg);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		game_bt_before.setCompoundDrawables(null, img, null, null);
		img = getResources().getDrawable(R.drawable.game_bt_live_bg);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		game_bt_live.setCompoundDrawables(null, img, null, null);
		img = getResources().getDrawable(R.drawable.game_bt_after_bg);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		game_bt_after.setCompoundDrawables(null, img, null, null);
	}

	/**
	 * The dialog is stored in d so that handler_download can dismiss it on both success and
	 * failure.
	 */
	private void thread_downloadXmlShow_do() {
		// 啟動進度...
		d = new ProgressDialog(FragmentMain.me);
		d.setMessage("檔案下載中…");
		d.show();

		// 開啟分項執行緒--下載xml...
		try {
			thread_downloadXmlShow.start();
		} catch (Exception e) {
			// a finished thread cannot be restarted, so run its body in a new one
			new Thread(thread_downloadXmlShow).start();
		}
	}
	Thread thread_downloadXmlShow = new Thread() {
		public void run() {
			// The permit taken here is released by handler_download after it finishes drawing, not
			// at the end of run, so the lock covers the whole span from clearing the lists to
			// showing the rows.
			download_lock.acquireUninterruptibly();
			try {
				// The lists are reused across downloads, so without clearing them the new items
				// would be appended after the old ones and the row count would grow.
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
				DocumentBuilder builder;
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				builder = factory.newDocumentBuilder();
				// Any network, parse or field-access exception from here on jumps to the catch
				// block, which reports failure as message 1.
				Document doc = builder.parse(url.openStream());
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("item");
				// element children sit at odd indexes, between whitespace text nodes
				for (int i = 0; i < nodeList.getLength(); i++) {
					// Child 1 is the game id and child 25 the live status, with the other fields
					// in between at odd indexes; an item with too few children returns null here,
					// and the resulting exception becomes a failure.
					game_id_ary_list.add(nodeList.item(i).getChildNodes()
							.item(1).getTextContent());
					datetime_ary_list.add(nodeList.item(i).getChildNodes()
							.item(3).getTextContent());
					team_a_id_ary_list.add(nodeList.item(i).getChildNodes()
							.item(5).getTextContent());
					team_a_ary_list.add(nodeList.item(i).getChildNodes()
							.item(7).getTextContent());
					team_a_logo_ary_list.add(nodeList.item(i).getChildNodes()
							.item(9).getTextContent());
					score_a_ary_list.add(nodeList.item(i).getChildNodes()
							.item(11).getTextContent());
					team_b_id_ary_list.add(nodeList.item(i).getChildNodes()
							.item(13).getTextContent());
					team_b_ary_list.add(nodeList.item(i).getChildNodes()
							.item(15).getTextContent());
					team_b_logo_ary_list.add(nodeList.item(i).getChildNodes()
							.item(17).getTextContent());
					score_b_ary_list.add(nodeList.item(i).getChildNodes()
							.item(19).getTextContent());
					lin_play_ary_list.add(nodeList.item(i).getChildNodes()
							.item(21).getTextContent());
					tv_ary_list.add(nodeList.item(i).getChildNodes().item(23)
							.getTextContent());
					live_ary_list.add(nodeList.item(i).getChildNodes()
							.item(25).getTextContent());
				}
				// Arrays are built only after the loop has finished, so all thirteen hold the same
				// number of entries as game_id_ary.
				game_id_ary = game_id_ary_list.toArray(new String[game_id_ary_list
						.size()]);
				datetime_ary = datetime_ary_list.toArray(new String[datetime_ary_list
						.size()]);
				team_a_id_ary = team_a_id_ary_list.toArray(new String[team_a_id_ary_list
						.size()]);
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
				live_ary = live_ary_list
						.toArray(new String[live_ary_list.size()]);
				// What 0 and 1 mean is defined by the switch in handler_download.
				handler_download.sendEmptyMessage(0);
			} catch (Exception e) {
				// On failure the arrays keep whatever the previous successful download left in
				// them.
				Utility.log("thread_type error:" + e);
				handler_download.sendEmptyMessage(1);
			}
		}
	};

	Handler handler_download = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing the dialog before the switch closes it for every message value.
			d.dismiss();
			switch (msg.what) {
			case 0:// 成功
				Utility.log("handler_download 成功");
				// Previous rows are removed so that switching tabs replaces the list instead of
				// extending it.
				game_ll.removeAllViews();
				for (int i = 0; i < game_id_ary.length; i++) {
					int score_a, score_b;
					// If either score fails to parse, both fall back to 0; for example "" and "98"
					// give 0 and 0, so neither score is highlighted.
					try {
						score_a = Integer.parseInt(score_a_ary[i]);
						score_b = Integer.parseInt(score_b_ary[i]);
					} catch (Exception e) {
						score_a = score_b = 0;
					}
					// Each row is r1, spanning the full width; r2 holds the logos, the scores and
					// the centre block, and tv_datetime sits below r2.
					LayoutParams rl_p = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					RelativeLayout r1 = new RelativeLayout(FragmentMain.me
							);
					r1.setId(i);
					r1.setLayoutParams(rl_p);
					r1.setBackgroundResource(R.drawable.game_item_list_bg);

					LayoutParams r2_p = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Utility.getPixels converts the side margin of 7 and the top margin of 20
					// before they are applied to r2.
					int r2_p_margins = Utility.getPixels(7, FragmentMain.me
							.getResources());
					int r2_p_margins_top = Utility.getPixels(20,
							FragmentMain.me.getResources());
					r2_p.setMargins(r2_p_margins, r2_p_margins_top,
							r2_p_margins, 0);
					RelativeLayout r2 = new RelativeLayout(FragmentMain.me
							);
					r2.setId(game_rl1);
					r2.setLayoutParams(r2_p);

					// Team A's logo is a 60-unit square at r2's left edge, vertically centred; its
					// image is loaded from the logo base path followed by the team_a_logo_ary
					// entry.
					LayoutParams iva_p = new LayoutParams(Utility
							.getPixels(60, FragmentMain.me.getResources()),
							Utility.getPixels(60,
									FragmentMain.me.getResources()));
					int iva_p_margins = Utility.getPixels(5,
							FragmentMain.me.getResources());
					iva_p.setMargins(iva_p_margins, 0, 0, 0);
					iva_p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					iva_p.addRule(RelativeLayout.CENTER_VERTICAL);
					ImageView iva = new ImageView(FragmentMain.me
							);
					iva.setId(game_iv_team_a_logo_id);
					iva.setLayoutParams(iva_p);
					imageLoader
							.DisplayImage(
									"http://www.sportsnews.example/events/nba/team_logo/"
											+ team_a_logo_ary[i], iva);

					LayoutParams tva_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					tva_p.addRule(RelativeLayout.RIGHT_OF,
							game_iv_team_a_logo_id);
					tva_p.addRule(RelativeLayout.CENTER_VERTICAL);
					TextView tva = new TextView(FragmentMain.me
							);
					tva.setLayoutParams(tva_p);
					tva.setText(score_a + "");
					tva.setTextSize(30);
					tva.setTextColor(Color.WHITE);
					// The higher score is drawn in orange; with 102 to 99 team A is highlighted,
					// and on a tie both scores stay white.
					if (score_a > score_b) {
						tva.setTextColor(Color.parseColor("#ee842e"));
					}

					// Team B mirrors team A: its logo is at the right edge with a right margin,
					// and its score is placed to the left of it.
					LayoutParams ivb_p = new LayoutParams(Utility
							.getPixels(60, FragmentMain.me.getResources()),
							Utility.getPixels(60,
									FragmentMain.me.getResources()));
					int ivb_p_margins = Utility.getPixels(5,
							FragmentMain.me.getResources());
					ivb_p.setMargins(0, 0, ivb_p_margins, 0);
					ivb_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					ivb_p.addRule(RelativeLayout.CENTER_VERTICAL);
					ImageView ivb = new ImageView(FragmentMain.me
							);
					ivb.setId(game_iv_team_b_logo_id);
					ivb.setLayoutParams(ivb_p);
					imageLoader
							.DisplayImage(
									"http://www.sportsnews.example/events/nba/team_logo/"
											+ team_b_logo_ary[i], ivb);

					LayoutParams tvb_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					tvb_p.addRule(RelativeLayout.LEFT_OF,
							game_iv_team_b_logo_id);
					tvb_p.addRule(RelativeLayout.CENTER_VERTICAL);
					TextView tvb = new TextView(FragmentMain.me
							);
					tvb.setLayoutParams(tvb_p);
					tvb.setText(score_b + "");
					tvb.setTextSize(30);
					tvb.setTextColor(Color.WHITE);
					if (score_b > score_a) {
						tvb.setTextColor(Color.parseColor("#ee842e"));
					}

					// r3 is centred in r2 and stacks the lin_play line above the status label.
					LayoutParams r3_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					r3_p.addRule(RelativeLayout.CENTER_IN_PARENT);
					RelativeLayout r3 = new RelativeLayout(FragmentMain.me
							);
					r3.setLayoutParams(r3_p);

					LayoutParams tv_lin_play_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					TextView tv_lin_play = new TextView(FragmentMain.me
							);
					tv_lin_play_p.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tv_lin_play.setLayoutParams(tv_lin_play_p);
					tv_lin_play.setId(game_tv_lin_play_id);
					String lin_play;
					// Only the exact string "1" shows the label; any other value leaves the line
					// empty.
					if (lin_play_ary[i].equals("1")) {
						lin_play = "林書豪有上場";
					} else {
						lin_play = "";
					}
					tv_lin_play.setText(lin_play);
					tv_lin_play.setTextColor(Color.WHITE);

					String live_txt = "";
					// Values 0, 1 and 2 each pick a status label; any other number leaves live_txt
					// empty.
					switch (Integer.valueOf(live_ary[i])) {
					case 0:
						live_txt = "尚未比賽";
						break;
					case 1:
						live_txt = "文字直播中";
						break;
					case 2:
						live_txt = "比賽結束";
						break;
					default:
						break;
					}
					LayoutParams tv_live_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					tv_live_p.addRule(RelativeLayout.BELOW, game_tv_lin_play_id);
					tv_live_p.addRule(RelativeLayout.CENTER_HORIZONTAL);
					TextView tv_live = new TextView(FragmentMain.me
							);
					tv_live.setLayoutParams(tv_live_p);
					tv_live.setGravity(Gravity.CENTER);
					tv_live.setText(live_txt);
					tv_live.setTextColor(Color.BLACK);
					// Status 1 gets the bg_3 background, and every other value gets bg_4.
					if (Integer.valueOf(live_ary[i]) == 1) {
						tv_live.setBackgroundResource(R.drawable.game_item_list_bg_3);
					} else {
						tv_live.setBackgroundResource(R.drawable.game_item_list_bg_4);
					}

					r3.addView(tv_lin_play);
					r3.addView(tv_live);

					LayoutParams tv_datetime_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					tv_datetime_p.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// Placing tv_datetime below the view with id game_rl1, which is r2, puts the
					// date line under the scores.
					tv_datetime_p.addRule(RelativeLayout.BELOW, game_rl1);
					TextView tv_datetime = new TextView(FragmentMain.me
							);
					tv_datetime.setLayoutParams(tv_datetime_p);
					// The datetime and tv fields are joined with a single space.
					tv_datetime.setText(datetime_ary[i] + " " + tv_ary[i]);
					tv_datetime.setTextColor(Color.parseColor("#818181"));

					r2.addView(iva);
					r2.addView(tva);
					r2.addView(ivb);
					r2.addView(tvb);
					r2.addView(r3);

					r1.addView(r2);
					r1.addView(tv_datetime);
					// Every row shares r1_click, which uses the row's id to find its game.
					r1.setOnClickListener(r1_click);
					game_ll.addView(r1);
				}
				break;
			case 1:// 失敗
				Utility.log("handler_download 失敗");
				Toast.makeText(FragmentMain.me,
						R.string.error_intent, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// The permit is released after either outcome, letting a download waiting in run
			// proceed with its own parse.
			download_lock.release();
		}
	};
	/**
	 * Opens the game_live activity for the tapped row, passing the game id under the key
	 * "game_id".
	 */
	OnClickListener r1_click = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FragmentMain.me, game_live.class);
			Bundle bundle = new Bundle();
			// each row's id is its index in the game lists
			bundle.putString("game_id", game_id_ary[v.getId()]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	/** Create a new instance of this fragment, providing "title" as an argument. */
    public static game newInstance(String title) {
        // onCreateView reads "title" from these arguments, so creating the fragment through this
        // method meets its precondition.
        game f = new game();

        // Supply title input as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);

        return f;
    }
}
