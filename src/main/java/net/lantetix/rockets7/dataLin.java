/*
 * Shows data from XML feeds in four tabs, each of which downloads its feed on a worker thread and
 * rebuilds the contents of dataLin_ll on the main thread. The averages and totals tabs set xml_url
 * and run thread_downloadXmlShow, which fills season, team and four page columns. handler_download
 * then builds one row per item, each with a ViewPager of four WebViews. The last-10 and
 * single-game tabs run thread_downloadXmlShow2, which fills date, opponent, score, points and id
 * columns. handler_download2 then builds tappable rows that open dataLin_score, and download_lock
 * is held from the start of each thread until its handler finishes.
 */
package net.lantetix.rockets7;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Each column has a list that a download thread clears and fills, and an array copied from that
 * list once parsing ends. The handlers read only the arrays, and index i in every array of one
 * feed belongs to the same XML item.
 */
public class dataLin extends Fragment{
	/**
	 * Created in onCreateView and used by handler_download to fetch each row's team logo into its
	 * ImageView.
	 */
	ImageLoader imageLoader;
	RelativeLayout rootView;
	LinearLayout dataLin_ll;
	Button datalin_bt_avg;
	Button datalin_bt_all;
	Button datalin_bt_10;
	Button datalin_bt_single;
	/**
	 * Kept so the handlers, which run outside onCreateView, can inflate row layouts.
	 */
	LayoutInflater mInflater; 
	/**
	 * Shown by the *_do methods before a thread starts and dismissed at the top of both handlers,
	 * on success and on failure alike.
	 */
	ProgressDialog progressDialog;
	// One download at a time: a tab tapped while another tab's download runs waits until that
	// download's rows are shown, as the bodies share xml_url and refill the lists and arrays that
	// the handlers read. Each handler releases it.
	private final Semaphore download_lock = new Semaphore(1);
	/**
	 * Set by a tab's click listener just before it starts a thread; the thread reads it only when
	 * it builds the URL to open.
	 */
	String xml_url;
	private String[] order_ary;
	private String[] season_ary;
	private String[] team_name_ary;
	private String[] team_logo_ary;
	private String[] page_1_ary;
	private String[] page_2_ary;
	private String[] page_3_ary;
	private String[] page_4_ary;
	/**
	 * Rebuilt for every row in handler_download from that row's four page columns.
	 */
	private String[] page_ary;
	private String[] game_date_ary;
	private String[] opp_ary;
	private String[] score_ary;
	private String[] pts_ary;
	private String[] id_ary;
	/**
	 * Created once in the constructor and reused by every download; each thread clears its own
	 * lists before parsing so rows from the previous feed never mix in.
	 */
	private ArrayList<String> order_ary_list;
	private ArrayList<String> season_ary_list;
	private ArrayList<String> team_name_ary_list;
	private ArrayList<String> team_logo_ary_list;
	private ArrayList<String> page_1_ary_list;
	private ArrayList<String> page_2_ary_list;
	private ArrayList<String> page_3_ary_list;
	private ArrayList<String> page_4_ary_list;
	private ArrayList<String> page_ary_list;
	private ArrayList<String> game_date_ary_list;
	private ArrayList<String> opp_ary_list;
	private ArrayList<String> score_ary_list;
	private ArrayList<String> pts_ary_list;
	private ArrayList<String> id_ary_list;
    /**
     * Holds only the adapter of the last row built; each row's ViewPager keeps its own adapter.
     */
    AwesomePagerAdapter awesomeAdapter;
    EasyTracker easyTracker;
    String title;

	/**
	 * Allocates the column lists up front so the download threads can clear and fill them without
	 * null checks.
	 */
	public dataLin() {
		order_ary_list = new ArrayList<String>();	
		season_ary_list = new ArrayList<String>();
		team_name_ary_list = new ArrayList<String>();
		team_logo_ary_list = new ArrayList<String>();
		page_1_ary_list = new ArrayList<String>();
		page_2_ary_list = new ArrayList<String>();
		page_3_ary_list = new ArrayList<String>();
		page_4_ary_list = new ArrayList<String>();
		page_ary_list = new ArrayList<String>();
		game_date_ary_list = new ArrayList<String>();
		opp_ary_list = new ArrayList<String>();
		score_ary_list = new ArrayList<String>();
		pts_ary_list = new ArrayList<String>();
		id_ary_list = new ArrayList<String>();
	}
	/**
	 * Stores the title in the arguments Bundle, which the fragment keeps when it is recreated;
	 * onCreateView reads it back under the same key.
	 */
	public static dataLin newInstance(String title) {
		dataLin f = new dataLin();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		title = getArguments().getString("title");
		// The action bar and the activity context used throughout come from static fields on
		// FragmentMain.
		FragmentMain.actionBar.setTitle(title);
		mInflater = getLayoutInflater(savedInstanceState);
		imageLoader = new ImageLoader(FragmentMain.me.getApplicationContext());// 宣告圖片下載物件
		rootView = (RelativeLayout)inflater.inflate(R.layout.datalin, container, false);
		findViews();
		setListener();
		// Runs the averages listener at once, which highlights that button and starts the first
		// download, so the fragment opens showing data without a tap.
		datalin_bt_avg.performClick();
		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		return rootView;
	}
	private void findViews(){
		dataLin_ll =(LinearLayout)rootView.findViewById(R.id.datalin_ll);
		datalin_bt_avg =(Button)rootView.findViewById(R.id.datalin_bt_avg);
		datalin_bt_all =(Button)rootView.findViewById(R.id.datalin_bt_all);
		datalin_bt_10 =(Button)rootView.findViewById(R.id.datalin_bt_10);
		datalin_bt_single =(Button)rootView.findViewById(R.id.datalin_bt_single);
	}
	private void setListener(){
		datalin_bt_avg.setOnClickListener(datalin_bt_avg_click); 
		datalin_bt_all.setOnClickListener(datalin_bt_all_click);
		datalin_bt_10.setOnClickListener(datalin_bt_10_click);
		datalin_bt_single.setOnClickListener(datalin_bt_single_click);
	}
	/**
	 * Puts the normal top drawable back on all four buttons; each click listener calls this first
	 * and then swaps the variant ending in 2 onto its own button, so only one tab looks selected.
	 */
	private void resetCompoundDrawables(){
		Drawable drawable = getResources().getDrawable(R.drawable.datalin_bt_avg_bg);
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		datalin_bt_avg.setCompoundDrawables(null, drawable, null, null);
		drawable = getResources().getDrawable(R.drawable.datalin_bt_all_bg);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		datalin_bt_all.setCompoundDrawables(null, drawable, null, null);
		drawable = getResources().getDrawable(R.drawable.datalin_bt_10_bg);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		datalin_bt_10.setCompoundDrawables(null, drawable, null, null);
		drawable = getResources().getDrawable(R.drawable.datalin_bt_single_bg);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		datalin_bt_single.setCompoundDrawables(null, drawable, null, null);
	}
	/** 數據-- 均賽 點擊事件 */
	View.OnClickListener datalin_bt_avg_click = new View.OnClickListener(){
		public void onClick(View v){
			// Resetting must come before the highlight below, or the reset would overwrite it.
			resetCompoundDrawables();
			xml_url="http://www.sportsnews.example/pad/rocktes7/content/lin_averages.xml";
			Drawable drawable = getResources().getDrawable(R.drawable.datalin_bt_avg_bg2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			datalin_bt_avg.setCompoundDrawables(null, drawable, null, null);
			// The averages and totals feeds share one item layout, so both use the first thread
			// and handler.
			thread_downloadXmlShow_do();
		}
	};		
	/** 數據-- 全賽 點擊事件 */
	View.OnClickListener datalin_bt_all_click = new View.OnClickListener(){
		public void onClick(View v){
			resetCompoundDrawables();
			xml_url="http://www.sportsnews.example/pad/rocktes7/content/lin_totals.xml";
			Drawable drawable = getResources().getDrawable(R.drawable.datalin_bt_all_bg2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			datalin_bt_all.setCompoundDrawables(null, drawable, null, null);
			thread_downloadXmlShow_do();
		}
	};		
	/** 數據-- 最近10場 點擊事件 */
	View.OnClickListener datalin_bt_10_click = new View.OnClickListener(){
		public void onClick(View v){
			resetCompoundDrawables();
			xml_url="http://www.sportsnews.example/pad/rocktes7/content/lin_game.xml";
			Drawable drawable = getResources().getDrawable(R.drawable.datalin_bt_10_bg2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			datalin_bt_10.setCompoundDrawables(null, drawable, null, null);
			// The last-10 and single-game feeds share the game layout, so both use the second
			// thread and handler.
			thread_downloadXmlShow2_do();
		}
	};		
	/** 數據-- 單場 點擊事件 */
	View.OnClickListener datalin_bt_single_click = new View.OnClickListener(){
		public void onClick(View v){
			resetCompoundDrawables();
			xml_url="http://www.sportsnews.example/pad/rocktes7/content/lin_game_latest.xml";
			Drawable drawable = getResources().getDrawable(R.drawable.datalin_bt_single_bg2);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			datalin_bt_single.setCompoundDrawables(null, drawable, null, null);
			thread_downloadXmlShow2_do();
		}
	};	
	private void thread_downloadXmlShow_do(){
		// A new dialog for each click; it stays up until the handler runs, whatever the outcome.
		progressDialog = new ProgressDialog(FragmentMain.me);
		progressDialog.setMessage("檔案下載中…");
		progressDialog.show();
		try{
			thread_downloadXmlShow.start();
		}catch (Exception e) {
			// A Thread object can be started only once, so a second click makes start() throw.
			// A fresh Thread on the original thread runs its run() body again.
			new  Thread(thread_downloadXmlShow).start();
		}
	}
	Thread thread_downloadXmlShow = new Thread()
	{
		public void run(){
			// Waits if another tab's download has not yet been shown. Uninterruptible, so the wait
			// cannot end early and leave a handler releasing a permit it never got.
			download_lock.acquireUninterruptibly();
			try
			{
				// Only the first thread's eight lists are cleared; page_ary_list belongs to the
				// handler.
				order_ary_list.clear();
				season_ary_list.clear();
				team_name_ary_list.clear();
				team_logo_ary_list.clear();
				page_1_ary_list.clear();
				page_2_ary_list.clear();
				page_3_ary_list.clear();
				page_4_ary_list.clear();
                URL url = new URL(xml_url);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // 禁止 DOCTYPE，避免外部實體；不支援此功能的解析器則略過
                try {
                	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(url.openStream());
                doc.getDocumentElement().normalize();
                // Matches item elements anywhere in the document, in document order, so rows keep
                // the feed's order.
                NodeList nodeList = doc.getElementsByTagName("item");
               	for (int i = 0; i < nodeList.getLength(); i++) {
               		// getChildNodes includes the whitespace text between tags, so with indented
               		// XML the odd indexes 1, 3, 5 reach the first, second and third child
               		// elements, and item(15) is the eighth. A child missing from an item makes
               		// item() return null and getTextContent throw, which the catch turns into the
               		// failure message.
               		order_ary_list.add(nodeList.item(i).getChildNodes().item(1).getTextContent());
               		season_ary_list.add(nodeList.item(i).getChildNodes().item(3).getTextContent());
               		team_name_ary_list.add(nodeList.item(i).getChildNodes().item(5).getTextContent());
               		team_logo_ary_list.add(nodeList.item(i).getChildNodes().item(7).getTextContent());
               		page_1_ary_list.add(nodeList.item(i).getChildNodes().item(9).getTextContent());
               		page_2_ary_list.add(nodeList.item(i).getChildNodes().item(11).getTextContent());
               		page_3_ary_list.add(nodeList.item(i).getChildNodes().item(13).getTextContent());
               		page_4_ary_list.add(nodeList.item(i).getChildNodes().item(15).getTextContent());
				}
               	// Arrays are copied only after every item is parsed, so the handler never sees a
               	// half-filled column; an empty feed gives zero-length arrays and an empty list on
               	// screen.
               	order_ary = order_ary_list.toArray(new String[order_ary_list.size()]);
               	season_ary = season_ary_list.toArray(new String[season_ary_list.size()]);
               	team_name_ary = team_name_ary_list.toArray(new String[team_name_ary_list.size()]);
               	team_logo_ary = team_logo_ary_list.toArray(new String[team_logo_ary_list.size()]);
               	page_1_ary = page_1_ary_list.toArray(new String[page_1_ary_list.size()]);
               	page_2_ary = page_2_ary_list.toArray(new String[page_2_ary_list.size()]);
               	page_3_ary = page_3_ary_list.toArray(new String[page_3_ary_list.size()]);
               	page_4_ary = page_4_ary_list.toArray(new String[page_4_ary_list.size()]);
    			// What 0 means: success, handled on the main thread, where views may be changed.
    			handler_download.sendEmptyMessage(0);
			}
		 	catch (Exception e)
  		   	{
			 	Utility.log("thread_type error:"+e);
				// Any failure to open, parse or read ends up here, including a bad URL or an item
				// with missing children.
				handler_download.sendEmptyMessage(1);
       		}
		 }
	};
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the
	 * fragment, and handleMessage runs there.
	 */
	Handler handler_download = new Handler(){
		//使用覆寫的方式繼承Handler類別物件
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);			//呼叫handleMessage現有的功能
			// Dismissed before the switch so that both outcomes close it.
			progressDialog.dismiss();
			switch( msg.what )
			{
				case 0:
					Utility.log("handler_download 成功");
					// Clears the previous tab's rows before new ones are added.
					dataLin_ll.removeAllViews();
					for(int i=0;i<order_ary.length;i++){
						// The same list is reused for every row, so it is cleared first; otherwise
						// row 2 would get eight pages, row 3 twelve and so on.
						page_ary_list.clear();
						page_ary_list.add(page_1_ary[i]);
						page_ary_list.add(page_2_ary[i]);
						page_ary_list.add(page_3_ary[i]);
						page_ary_list.add(page_4_ary[i]);
	               		// toArray makes a new array for each row, so each adapter keeps its own
	               		// four page names even after the list is cleared for the next row.
	               		page_ary = page_ary_list.toArray(new String[page_ary_list.size()]);
						LinearLayout ll =(LinearLayout)mInflater.inflate(R.layout.datalin_life, null);
						TextView datalin_life_tv_season = (TextView)ll.findViewById(R.id.datalin_life_tv_season);
						datalin_life_tv_season.setText(season_ary[i]);
						ImageView datalin_life_iv_team_logo = (ImageView)ll.findViewById(R.id.datalin_life_iv_team_logo);
						// The feed gives only the logo's file name, and the base address is
						// prefixed here.
						imageLoader.DisplayImage("http://www.sportsnews.example/events/nba/team_logo/" + team_logo_ary[i], datalin_life_iv_team_logo);
						TextView datalin_life_tv_team_name = (TextView)ll.findViewById(R.id.datalin_life_tv_team_name);
						datalin_life_tv_team_name.setText(team_name_ary[i]);
						TextView datalin_life_tv_page =  (TextView)ll.findViewById(R.id.datalin_life_tv_page);
						ViewPager awesomePager = (ViewPager)ll.findViewById(R.id.datalin_life_vp);
						awesomeAdapter = new AwesomePagerAdapter(page_ary,awesomePager,datalin_life_tv_page);
						awesomePager.setAdapter(awesomeAdapter);
						dataLin_ll.addView(ll);
					}
					break;
				case 1:
					Utility.log("handler_download 失敗");
					Toast.makeText(FragmentMain.me, R.string.error_intent, Toast.LENGTH_SHORT).show();
			}
			// Released after both outcomes, which lets a waiting download thread go ahead.
			download_lock.release();
		}
	};
	/**
	 * Pages one row's ViewPager through a fixed array of page names, each shown in a WebView; the
	 * page counter TextView is updated as pages change.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {
        private String[] url_array;
        ViewPager pager;
        TextView pager_page;
        
        public AwesomePagerAdapter(String[] page_ary,ViewPager awesomePager,TextView datalin_life_tv_page) {
            url_array = page_ary;
            pager = awesomePager;
            pager_page = datalin_life_tv_page;
        }

        @Override
        public int getCount() {
            // Four for every row built by handler_download, since each row's array holds exactly
            // page_1 to page_4.
            return url_array.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Fills the pager so each WebView takes a whole page.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
    		WebView wv = new WebView(FragmentMain.me);
    		wv.setLayoutParams(lp);
    		wv.setBackgroundColor(Color.parseColor("#2b2f35"));
    		// Page names in the feed are relative, so the content base address is prefixed.
    		wv.loadUrl("http://www.sportsnews.example/pad/rocktes7/content/"+url_array[position]);
    		// Set again for every page made, and each call replaces the previous listener. The
    		// counter shows position+1 out of 4, so the third page reads 3/4; it keeps no entry
    		// until a page is first selected.
    		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {            	
	            @Override
	            public void onPageSelected(int position) {
	            	pager_page.setText((position+1) + "/" + 4);
	            }

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
	        });
            ((ViewPager) collection).addView(wv,0);
            // The WebView itself is the key object, which is why isViewFromObject compares by
            // identity.
            return wv;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((WebView) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }


        @Override
        public Parcelable saveState() {
            // Returns nothing to save, so the pager keeps no state across recreation.
            return null;
        }

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

    }
	/**
	 * Same dialog and restart handling as thread_downloadXmlShow_do, but for the game-list thread.
	 */
	private void thread_downloadXmlShow2_do(){
		progressDialog = new ProgressDialog(FragmentMain.me);
		progressDialog.setMessage("檔案下載中…");
		progressDialog.show();
		try{
			thread_downloadXmlShow2.start();
		}catch (Exception e){
			// A Thread object can be started only once, so later clicks land here. A fresh Thread
			// on the original thread runs its run() body again.
			new  Thread(thread_downloadXmlShow2).start();
		}
	}
	Thread thread_downloadXmlShow2 = new Thread()
	{
		public void run(){
			// Shares the permit with the first thread, because both overwrite xml_url and the same
			// dialog field.
			download_lock.acquireUninterruptibly();
			try
			{
				// Clears only the five game columns; the first thread's columns stay as they were.
				game_date_ary_list.clear();
				opp_ary_list.clear();
				score_ary_list.clear();
				pts_ary_list.clear();
				id_ary_list.clear();
                URL url = new URL(xml_url);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // 禁止 DOCTYPE，避免外部實體；不支援此功能的解析器則略過
                try {
                	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(url.openStream());
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("item");
               	for (int i = 0; i < nodeList.getLength(); i++) {
               		// Same odd-index rule as the first thread: indexes 1 to 9 reach the first five
               		// child elements of each item.
               		game_date_ary_list.add(nodeList.item(i).getChildNodes().item(1).getTextContent());
               		opp_ary_list.add(nodeList.item(i).getChildNodes().item(3).getTextContent());
               		score_ary_list.add(nodeList.item(i).getChildNodes().item(5).getTextContent());
               		pts_ary_list.add(nodeList.item(i).getChildNodes().item(7).getTextContent());
               		id_ary_list.add(nodeList.item(i).getChildNodes().item(9).getTextContent());
				}
               	// id_ary and game_date_ary built here are also handed to dataLin_score when a row
               	// is tapped.
               	game_date_ary = game_date_ary_list.toArray(new String[game_date_ary_list.size()]);
               	opp_ary = opp_ary_list.toArray(new String[opp_ary_list.size()]);
               	score_ary = score_ary_list.toArray(new String[score_ary_list.size()]);
               	pts_ary = pts_ary_list.toArray(new String[pts_ary_list.size()]);
               	id_ary = id_ary_list.toArray(new String[id_ary_list.size()]);
    			handler_download2.sendEmptyMessage(0);
			}
		 	catch (Exception e)
   		   	{
			 	Utility.log("thread_type error:"+e);
				handler_download2.sendEmptyMessage(1);
        	}
		 }
	};
	/**
	 * Bound to the constructing thread's Looper, like handler_download.
	 */
	Handler handler_download2 = new Handler(){
		//使用覆寫的方式繼承Handler類別物件
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);			//呼叫handleMessage現有的功能
			progressDialog.dismiss();
			switch( msg.what )
			{
				case 0:
					Utility.log("handler_download2 成功");
					dataLin_ll.removeAllViews();
					// All game rows go into one datalin_game container, which is then added as the
					// single child of dataLin_ll.
					LinearLayout ll =(LinearLayout)mInflater.inflate(R.layout.datalin_game, null);
					for(int i=0;i<game_date_ary.length;i++){
						LinearLayout ll2 =(LinearLayout)mInflater.inflate(R.layout.datalin_game_item, null);
						// The row's index is stored as its view id so that ll2_click can find the
						// game; for example the third row gets id 2, which points to
						// game_date_ary[2].
						ll2.setId(i);
						ll2.setOnClickListener(ll2_click);
						TextView datalin_game_item_game_tv_date = (TextView)ll2.findViewById(R.id.datalin_game_item_game_tv_date);
						datalin_game_item_game_tv_date.setText(game_date_ary[i]);
						TextView datalin_game_item_tv_opp = (TextView)ll2.findViewById(R.id.datalin_game_item_tv_opp);
						datalin_game_item_tv_opp.setText(opp_ary[i]);
						TextView datalin_game_item_tv_score = (TextView)ll2.findViewById(R.id.datalin_game_item_tv_score);
						datalin_game_item_tv_score.setText(score_ary[i]);
						TextView datalin_game_item_tv_pts = (TextView)ll2.findViewById(R.id.datalin_game_item_tv_pts);
						datalin_game_item_tv_pts.setText(pts_ary[i]);
						ll.addView(ll2);
					}
					dataLin_ll.addView(ll);
					break;
				case 1:
					Utility.log("handler_download2 失敗");
					Toast.makeText(FragmentMain.me, R.string.error_intent, Toast.LENGTH_SHORT).show();
			}
			download_lock.release();
		}
	};
	/**
	 * Opens dataLin_score for the tapped row, passing its index along with the complete id and
	 * date arrays, so the next screen can look up that game and its neighbours.
	 */
	View.OnClickListener ll2_click = new View.OnClickListener(){
		public void onClick(View v){
			Utility.log("選擇的場次：" + v.getId());
			Intent intent = new Intent();
			intent.setClass(FragmentMain.me, dataLin_score.class);
			Bundle bundle = new Bundle()  ;   
			bundle.putInt("position", v.getId());
			bundle.putStringArray("id_ary", id_ary);
			bundle.putStringArray("game_date_ary", game_date_ary);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
}
