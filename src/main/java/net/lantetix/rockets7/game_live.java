package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.layout.RefreshableView;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Live game: the live feed of the game "game_id", reloaded by pulling the page down. */
public class game_live extends Activity implements RefreshableView.RefreshListener {

	static final int[] SCORE_A_IDS = { R.id.game_tv_team_a, R.id.game_tv_score_a_1,
			R.id.game_tv_score_a_2, R.id.game_tv_score_a_3, R.id.game_tv_score_a_4,
			R.id.game_tv_score_a_5, R.id.game_tv_score_a_6, R.id.game_tv_score_a_7,
			R.id.game_tv_score_a_T };
	static final int[] SCORE_B_IDS = { R.id.game_tv_team_b, R.id.game_tv_score_b_1,
			R.id.game_tv_score_b_2, R.id.game_tv_score_b_3, R.id.game_tv_score_b_4,
			R.id.game_tv_score_b_5, R.id.game_tv_score_b_6, R.id.game_tv_score_b_7,
			R.id.game_tv_score_b_T };
	static final int[] LIN_IDS = { R.id.game_tv_rec_1_text, R.id.game_tv_rec_1,
			R.id.game_tv_rec_2_text, R.id.game_tv_rec_2, R.id.game_tv_rec_3_text,
			R.id.game_tv_rec_3 };
	static final int[] MSG_IDS = { R.id.game_live_msg_tv_quarter, R.id.game_live_msg_tv_time,
			R.id.game_live_msg_tv_game_score, R.id.game_live_msg_tv_msg };

	public ActionBar actionBar;
	RefreshableView mRefreshableView;
	TextView game_tv_game_date;
	TableLayout game_live_tl;
	String xml_url;

	private String game_date;
	// the fields of each score, lin and item element, in feed order
	private ArrayList<String[]> score_list = new ArrayList<String[]>();
	private ArrayList<String[]> lin_list = new ArrayList<String[]>();
	private ArrayList<String[]> msg_list = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_live);

		xml_url = "http://www.sportsnews.example/pad/rocktes7/content/game/game_live_"
				+ getIntent().getExtras().getString("game_id") + ".xml";

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		mRefreshableView = (RefreshableView) findViewById(R.id.news_refresh_view);
		game_tv_game_date = (TextView) findViewById(R.id.game_tv_game_date);
		game_live_tl = (TableLayout) findViewById(R.id.game_live_tl);
		mRefreshableView.setRefreshListener(this);

		thread_download_do();
	}

	@Override
	public void onRefresh(RefreshableView view) {
		thread_download_do();
	}

	private void thread_download_do() {
		// a thread can only be started once; run it again in a new thread
		try {
			thread_download.start();
		} catch (Exception e) {
			new Thread(thread_download).start();
		}
	}

	Thread thread_download = new Thread() {
		public void run() {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new URL(xml_url).openStream());
				doc.getDocumentElement().normalize();

				game_date = doc.getElementsByTagName("game_date").item(0).getTextContent();
				score_list = fields(doc.getElementsByTagName("score"), SCORE_A_IDS.length);
				lin_list = fields(doc.getElementsByTagName("lin"), 2);
				msg_list = fields(doc.getElementsByTagName("item"), MSG_IDS.length);

				handler_download.sendEmptyMessage(0);
			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				handler_download.sendEmptyMessage(1);
			}
		}
	};

	/** Reads count fields of each element by position, as the other feeds are read. */
	private static ArrayList<String[]> fields(NodeList nodes, int count) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		for (int i = 0; i < nodes.getLength(); i++) {
			String[] values = new String[count];
			for (int j = 0; j < count; j++) {
				values[j] = nodes.item(i).getChildNodes().item(j * 2 + 1).getTextContent();
			}
			list.add(values);
		}
		return list;
	}

	Handler handler_download = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mRefreshableView.finishRefresh();
			switch (msg.what) {
			case 0:
				Utility.log("handler_download 成功");
				actionBar.setTitle(score_list.get(0)[0] + " vs " + score_list.get(1)[0]);
				game_tv_game_date.setText(game_date);
				setTexts(findViewById(R.id.game_live_score_table), SCORE_A_IDS, score_list.get(0), 0);
				setTexts(findViewById(R.id.game_live_score_table), SCORE_B_IDS, score_list.get(1), 0);
				for (int i = 0; i < lin_list.size(); i++) {
					setTexts(game_live_tl, LIN_IDS, lin_list.get(i), i * 2);
				}
				// the lin table stays first; the play-by-play rows follow it
				while (game_live_tl.getChildCount() > 1) {
					game_live_tl.removeViewAt(1);
				}
				for (String[] values : msg_list) {
					View row = getLayoutInflater().inflate(R.layout.game_live_msg, game_live_tl, false);
					setTexts(row, MSG_IDS, values, 0);
					game_live_tl.addView(row);
				}
				break;
			case 1:
				Utility.log("handler_download 失敗");
				Toast.makeText(game_live.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** Puts values into the views ids[offset], ids[offset + 1], ... under parent. */
	private static void setTexts(View parent, int[] ids, String[] values, int offset) {
		for (int j = 0; j < values.length; j++) {
			((TextView) parent.findViewById(ids[offset + j])).setText(values[j]);
		}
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
