/*
 * Shows one block of news: a heading and feed address from the fragment arguments, plus at most
 * two items parsed from that feed. A background thread downloads the XML into seven parallel lists
 * and copies them into arrays, then messages a handler that builds one row per shown item. Tapping
 * a row starts the newsContent activity with all parsed arrays and the row's index. The more
 * button swaps in a news fragment for the same feed in the details container.
 */
package net.lantetix.rockets7;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class index_news extends Fragment {
	LinearLayout v;
	LinearLayout index_news_ll01;
	TextView index_news_xml_title;
	TextView index_news_xml_url;
	ImageView index_news_more;
	
	private LayoutInflater mInflater;

	private ImageLoader imageLoader;
	public String xml_title;
	public String xml_url;

	/**
	 * Parallel lists: index i in each belongs to the same item, and each array is copied from its
	 * list after parsing, before the handler reads it.
	 */
	private ArrayList<String> n_news_id_ary_list = new ArrayList<String>();
	private String[] n_news_id_ary;

	private ArrayList<String> n_title_ary_list = new ArrayList<String>();
	private String[] n_title_ary;

	private ArrayList<String> n_summary_ary_list = new ArrayList<String>();
	private String[] n_summary_ary;

	private ArrayList<String> n_content_ary_list = new ArrayList<String>();
	private String[] n_content_ary;

	private ArrayList<String> n_on_line_ary_list = new ArrayList<String>();
	private String[] n_on_line_ary;

	private ArrayList<String> n_url_ary_list = new ArrayList<String>();
	private String[] n_url_ary;

	private ArrayList<String> n_photo_ary_list = new ArrayList<String>();
	private String[] n_photo_ary;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = (LinearLayout) inflater.inflate(R.layout.index_news, container, false);
		mInflater = FragmentMain.me.getLayoutInflater();
		imageLoader = new ImageLoader(FragmentMain.me.getApplicationContext());

		// Both values come from newInstance; xml_url is read by the download thread, so it must be
		// set before thread_download_do runs.
		xml_title = this.getArguments().getString("xml_title");
		xml_url = this.getArguments().getString("xml_url");
		Utility.log("index_newsindex_news:" + xml_title);

		findViews();
		setListener();
		// The address is kept in a TextView so the more button can read it back from the view.
		index_news_xml_title.setText(xml_title);
		index_news_xml_url.setText(xml_url);

		thread_download_do();

		return v;
	}

	private void findViews() {
		index_news_ll01 = (LinearLayout) v.findViewById(R.id.index_news_ll01);
		index_news_xml_title = (TextView) v.findViewById(R.id.index_news_xml_title);
		index_news_xml_url = (TextView) v.findViewById(R.id.index_news_xml_url);
		index_news_more =  (ImageView)v.findViewById(R.id.index_news_more);
	}

	private void setListener() {
		index_news_more.setOnClickListener(index_news_more_click);
	}

	private void thread_download_do() {
		try {
			// Starting an already-started Thread throws IllegalThreadStateException; the catch
			// wraps it as a Runnable in a new Thread that runs the same body again.
			thread_download.start();
		} catch (Exception e) {
			thread_download = new Thread(thread_download);
			thread_download.start();
		}
	}

	Thread thread_download = new Thread() {
		public void run() {
			try {

				// Clearing keeps a repeated download from appending to old results.
				n_news_id_ary_list.clear();
				n_title_ary_list.clear();
				n_summary_ary_list.clear();
				n_content_ary_list.clear();
				n_on_line_ary_list.clear();
				n_url_ary_list.clear();
				n_photo_ary_list.clear();

				Utility.log("index_news:" + xml_url);
				URL url = new URL(xml_url);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(url.openStream());
				doc.getDocumentElement().normalize();

				// Odd child indices 1 to 13 assume whitespace text nodes sit between the child
				// elements, so each odd index is the next element in order.
				NodeList nl = doc.getElementsByTagName("item");
				for (int x = 0; x < nl.getLength(); x++) {
					n_news_id_ary_list.add(nl.item(x).getChildNodes().item(1)
							.getTextContent());
					n_title_ary_list.add(nl.item(x).getChildNodes().item(3)
							.getTextContent());
					n_summary_ary_list.add(nl.item(x).getChildNodes().item(5)
							.getTextContent());
					n_content_ary_list.add(nl.item(x).getChildNodes().item(7)
							.getTextContent());
					n_on_line_ary_list.add(nl.item(x).getChildNodes().item(9)
							.getTextContent());
					n_url_ary_list.add(nl.item(x).getChildNodes().item(11)
							.getTextContent());
					n_photo_ary_list.add(nl.item(x).getChildNodes().item(13)
							.getTextContent());
				}

				n_news_id_ary = n_news_id_ary_list.toArray(new String[n_news_id_ary_list
						.size()]);
				n_title_ary = n_title_ary_list.toArray(new String[n_title_ary_list
						.size()]);
				n_summary_ary = n_summary_ary_list
						.toArray(new String[n_summary_ary_list.size()]);
				n_content_ary = n_content_ary_list
						.toArray(new String[n_content_ary_list.size()]);
				n_on_line_ary = n_on_line_ary_list
						.toArray(new String[n_on_line_ary_list.size()]);
				n_url_ary = n_url_ary_list.toArray(new String[n_url_ary_list
						.size()]);
				n_photo_ary = n_photo_ary_list.toArray(new String[n_photo_ary_list
						.size()]);

				handler_download.sendEmptyMessage(0);

			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				handler_download.sendEmptyMessage(1);
			}
		};
	};

	Handler handler_download = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utility.log("handler_download 成功");

				// Old rows are removed first so a repeated load replaces the block instead of
				// adding to it.
				index_news_ll01.removeAllViews();

				// show at most the first two items
				for (int i = 0; i < 2 && i < n_title_ary.length; i++) {
					LinearLayout ll_news = (LinearLayout) mInflater.inflate(
							R.layout.news_item, null);
					// The row id doubles as the item index read by ll_news_click; the second row
					// gets id 1 and opens n_title_ary[1].
					ll_news.setId(i);
					ll_news.setOnClickListener(ll_news_click);

					ImageView iv = (ImageView) ll_news
							.findViewById(R.id.news_item_iv_photo);

					// The image is loaded from the item's photo address by ImageLoader, which was
					// created with the application context.
					imageLoader
									.DisplayImage(n_photo_ary[i], iv);

					TextView tv = (TextView) ll_news
							.findViewById(R.id.news_item_tv_title);
					tv.setText(n_title_ary[i]);

					ImageView iv_line = (ImageView) ll_news
							.findViewById(R.id.news_item_iv_line);
					iv_line.setVisibility(View.GONE);

					index_news_ll01.addView(ll_news);
				}

				break;
			case 1:
				Utility.log("handler_download 失敗");
				// On failure the block keeps its heading and shows no rows, with a short error
				// toast.
				Toast.makeText(FragmentMain.me, R.string.error_intent,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	View.OnClickListener ll_news_click = new View.OnClickListener() {
		public void onClick(View v) {
			
			Utility.log("點選的新聞 getId:"+ v.getId()+":"+index_news_xml_title.getText()+":"+n_title_ary[v.getId()]);
			
			Intent intent = new Intent();
			intent.setClass(FragmentMain.me, newsContent.class);
			
			Bundle bundle = new Bundle();
			// The full parsed arrays are passed, not just the two rows shown, with position
			// marking the tapped row inside them.
			bundle.putInt("position", v.getId());
			bundle.putString("title", ""+index_news_xml_title.getText());
			bundle.putStringArray("news_id_ary", n_news_id_ary);
			bundle.putStringArray("title_ary", n_title_ary);
			bundle.putStringArray("summary_ary", n_summary_ary);
			bundle.putStringArray("content_ary", n_content_ary);
			bundle.putStringArray("on_line_ary", n_on_line_ary);
			bundle.putStringArray("url_ary", n_url_ary);
			bundle.putStringArray("photo_ary", n_photo_ary);
			intent.putExtras(bundle);
			
			startActivity(intent);
		};
	};
	
	
		View.OnClickListener index_news_more_click = new View.OnClickListener() {
			public void onClick(View v) {

				// The title array may still be null or empty if the download has not finished or
				// failed, so the log falls back to an empty string.
				Utility.log("點選的新聞區塊:"+index_news_xml_title.getText()+":"+(n_title_ary == null || n_title_ary.length == 0 ? "" : n_title_ary[0]));

				// The heading and address are read back from the TextViews, which hold the values
				// from this fragment's arguments; "null" is passed through as it stands.
				news cla = news.newInstance(""+index_news_xml_title.getText(), ""+index_news_xml_url.getText(), "null");
				
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Replaces whatever occupies R.id.details, so that container must exist in the
				// hosting activity's layout.
				ft.replace(R.id.details, cla);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
			}
		};
	

	public static index_news newInstance(String xml_title, String xml_url) {
		index_news f = new index_news();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putString("xml_title", xml_title);
		args.putString("xml_url", xml_url);
		f.setArguments(args);

		return f;
	}
}
