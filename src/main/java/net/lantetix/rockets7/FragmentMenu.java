/*
 * Builds a menu from an XML feed that is downloaded and parsed on a background thread, and caches
 * the parsed entries in SharedPreferences. When the download fails, it falls back to that cache.
 * The thread fills five parallel lists, turns them into arrays, saves them and then messages
 * handler_download. On success the handler inflates one row per entry; on failure it reloads the
 * cached arrays, or shows the load button if the cache is empty. Each row's view id is its index,
 * so the click listeners read that entry's title and text from the arrays. Clicks call
 * FragmentMain.BtnSlideClick and then either start an activity or, 250 ms later, replace the
 * R.id.details container with a fragment.
 */
package net.lantetix.rockets7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class FragmentMenu extends Fragment {

	/**
	 * Root view inflated in onCreateView; findViews reads from it, so it must be set before
	 * findViews runs.
	 */
	View v;
	/** 版面配置 */
	LinearLayout fragment_menu_ll1;
	Button fragment_menu_bt_load;
	
	LinearLayout button_01,button_02,button_03,button_04,button_05,button_06,button_07,button_08,button_09,button_10,button_11,button_home;
	
	/**
	 * These five arrays are parallel: index i in each describes the same menu entry, and the click
	 * listeners index them by the clicked row's view id.
	 */
	private String[] seq_ary;//序號
	private String[] level_ary;//按鈕層級
	private String[] title_ary;//按鈕文字
	private String[] type_ary;//按鈕類型
	private String[] text_ary;//按鈕附屬文字
	
	private LayoutInflater mInflater;
	
	/**
	 * Accumulators filled by the download thread and cleared at the start of each run before they
	 * are copied into the arrays above.
	 */
	private ArrayList<String> seq_ary_list = new ArrayList<String>();
	private ArrayList<String> level_ary_list = new ArrayList<String>();
	private ArrayList<String> title_ary_list = new ArrayList<String>();
	private ArrayList<String> type_ary_list = new ArrayList<String>();
	private ArrayList<String> text_ary_list = new ArrayList<String>();
	
	private String intent_title;
	private String intent_text;

	/**
	 * mInflater is stored here because show_menu_item uses it later, when the handler runs after
	 * the download finishes.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = inflater.inflate(R.layout.fragment_menu, container, false);
		mInflater = inflater;
		findViews();
		setListener();
		
		Utility.log("getPixels 測試："+Utility.getPixels(100, getResources()));
		
		// The result arrives asynchronously through handler_download, not as a return value.
		thread_download_do();//更新資訊

		return v;
	}
	public void findViews() {
		fragment_menu_ll1 = (LinearLayout) v.findViewById(R.id.fragment_menu_ll1);
		fragment_menu_bt_load = (Button) v.findViewById(R.id.fragment_menu_bt_load);
	}
	public void setListener() {
		fragment_menu_bt_load.setOnClickListener(fragment_menu_bt_load_click);
	}
	/**
	 * The load button is only made visible when the download failed and the cache was empty; this
	 * hides it again and retries the download.
	 */
	View.OnClickListener fragment_menu_bt_load_click =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			fragment_menu_bt_load.setVisibility(View.GONE);
			FragmentMain.BtnSlideClick();
			thread_download_do();
		}
	};

	/**
	 * One Thread object is kept as a field; a Thread can be started only once, which is why
	 * thread_download_do has a fallback.
	 */
	Thread thread_download = new Thread(){
		public void run() {
			try {
				String xml_url = "http://www.sportsnews.example/pad/rocktes7/content/r7_menu.xml";
				
				seq_ary_list.clear();
				level_ary_list.clear();
				title_ary_list.clear();
				type_ary_list.clear();
				text_ary_list.clear();
								
				URL url;
				DocumentBuilderFactory dbFactory;
				DocumentBuilder dBuilder;
				Document doc;
				url = new URL(xml_url);
				dbFactory = DocumentBuilderFactory.newInstance();
				// Entity references are kept as reference nodes in the tree instead of being
				// replaced by their expanded text.
				dbFactory.setExpandEntityReferences(false);
				dBuilder = dbFactory.newDocumentBuilder();

				doc = dBuilder.parse(url.openStream());

				// Merges adjacent text nodes so the child positions used below are stable.
				doc.getDocumentElement().normalize();// 讓xml系統正常

				NodeList nList = doc.getElementsByTagName("menu");
				// Only odd child indices are read because, in indented XML, the even ones are
				// whitespace text nodes between elements. For example, with <menu> followed by a
				// newline and <seq>, child 0 is whitespace and child 1 is seq. The children must
				// come in the order seq, level, title, type, text. A missing child makes item()
				// return null, and the resulting exception sends message 1.
				for (int i = 0; i < nList.getLength(); i++) {
					
					seq_ary_list.add(nList.item(i).getChildNodes().item(1).getTextContent());
					level_ary_list.add(nList.item(i).getChildNodes().item(3).getTextContent());
					title_ary_list.add(nList.item(i).getChildNodes().item(5).getTextContent());
					type_ary_list.add(nList.item(i).getChildNodes().item(7).getTextContent());
					text_ary_list.add(nList.item(i).getChildNodes().item(9).getTextContent());

				}
				
				// The arrays are replaced as a whole, so the handler only ever sees a complete set
				// from one parse.
				seq_ary = seq_ary_list.toArray(new String[seq_ary_list.size()]);
				level_ary = level_ary_list.toArray(new String[level_ary_list.size()]);
				title_ary = title_ary_list.toArray(new String[title_ary_list.size()]);
				type_ary = type_ary_list.toArray(new String[type_ary_list.size()]);
				text_ary = text_ary_list.toArray(new String[text_ary_list.size()]);
				
               //存資料
				saveArray(seq_ary,"seq_ary",FragmentMain.me);
				// Each array is stored under its own name prefix, with FragmentMain.me supplying
				// the Context.
				saveArray(level_ary,"level_ary",FragmentMain.me);
				saveArray(title_ary,"title_ary",FragmentMain.me);
				saveArray(type_ary,"type_ary",FragmentMain.me);
				saveArray(text_ary,"text_ary",FragmentMain.me);
				
				// what 0 means parsed and saved. Any exception in the network, parse or child
				// lookup steps above lands in the catch and sends what 1.
				handler_download.sendEmptyMessage(0);
				
			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				handler_download.sendEmptyMessage(1);
			}
		}
	};
	
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this fragment, so
     * handleMessage runs there and can touch views, which the download thread cannot.
     */
    Handler handler_download = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utility.log("Menu handler_download 成功");
				show_menu_item(seq_ary,level_ary,title_ary,type_ary,text_ary);
				break;
			// Failure path: restores the last saved arrays. Their lengths come from the stored
			// _size keys.
			case 1:
				Utility.log("Menu handler_download 失敗");
				//load data
				seq_ary = loadArray("seq_ary",FragmentMain.me);
				level_ary = loadArray("level_ary",FragmentMain.me);
				title_ary = loadArray("title_ary",FragmentMain.me);
				type_ary = loadArray("type_ary",FragmentMain.me);
				text_ary = loadArray("text_ary",FragmentMain.me);
				
				Utility.log("seq_ary:"+seq_ary.length);  
				
				// On a first launch with no network, no seq_ary_size key exists, so loadArray
				// returns a length-0 array and only the load button is shown.
				if(seq_ary.length != 0){
					show_menu_item(seq_ary,level_ary,title_ary,type_ary,text_ary);
				}else{
					fragment_menu_bt_load.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	private SharedPreferences getSharedPreferences(String string, int modePrivate) {
		return null;
	}
	/**
	 * The first call starts the thread. A later call, such as from the load button, throws
	 * IllegalThreadStateException because the thread was already started; the catch then runs the
	 * same run() inside a fresh Thread.
	 */
	private void thread_download_do() {
        try {
        	thread_download.start();
        } catch (Exception e) {
        	new Thread(thread_download).start();
        }
    }
	
	/**
	 * Rows are appended to fragment_menu_ll1 in feed order. A level of "1" picks the item01 layout
	 * and any other value picks item02. The type value picks the click listener: "1", "2" or "3".
	 * Rows of any other type get no listener.
	 */
	public void show_menu_item(String[] seq_ary,String[] level_ary,String[] title_ary,String[] type_ary,String[] text_ary){
		for(int i = 0;i<seq_ary.length;i++){
			
			LinearLayout LL;
			
			if(level_ary[i].equals("1")){
				LL = (LinearLayout) mInflater.inflate(R.layout.fragment_menu_item01, null);
				TextView item_tv01 = (TextView)(LL.findViewById(R.id.fragment_menu_item01_tv01));
				item_tv01.setText(title_ary[i]);
			}else{
				LL = (LinearLayout) mInflater.inflate(R.layout.fragment_menu_item02, null);
				TextView item_tv01 = (TextView)(LL.findViewById(R.id.fragment_menu_item02_tv01));
				item_tv01.setText(title_ary[i]);
			}
			
			fragment_menu_ll1.addView(LL);
			// The id equals the array index, which is how each listener finds this row's title and
			// text.
			LL.setId(i);
			
			if(type_ary[i].equals("1")){
				LL.setOnClickListener(fragment_menu_bt_1);
			}else if(type_ary[i].equals("2")){
				LL.setOnClickListener(fragment_menu_bt_2);
			}else if(type_ary[i].equals("3")){
				LL.setOnClickListener(fragment_menu_bt_3);
				
			}
			
			
			
		}
	}
	/**
	 * Type 1: the entry's text is passed as the url extra, with its title, to the wv activity.
	 */
	View.OnClickListener fragment_menu_bt_1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent();
			intent.setClass(FragmentMain.me, wv.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", text_ary[v.getId()]); //往下一個Activity傳遞參數
			bundle.putString("title", title_ary[v.getId()]);
			intent.putExtras(bundle);
			startActivity(intent);
			
		}
	};
	/**
	 * Type 2: the entry's text is a key such as "app01", and each matching block opens a fixed
	 * screen. A key that matches no block only logs. intent_title is kept in a field because the
	 * delayed Runnable reads it after onClick returns.
	 */
	View.OnClickListener fragment_menu_bt_2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utility.log("點下去的是:"+text_ary[v.getId()]+":"+title_ary[v.getId()]);
			
			intent_title = title_ary[v.getId()];
			
			if(text_ary[v.getId()].equals("app01")){
				Utility.log("首頁");
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				// The fragment replace is posted 250 ms after BtnSlideClick rather than done at
				// once.
				h.postDelayed(new Runnable() {
					public void run() {
						Index cla = Index.newInstance(intent_title);
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
				
			}
			if(text_ary[v.getId()].equals("app02")){
				Utility.log("Kobe & 豪小子新聞");
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						news cla = news.newInstance("Kobe & 豪小子新聞","http://www.sportsnews.example/pad/rocktes7/content/178.xml","http://www.sportsnews.example/pad/rocktes7/content/news_pic_1.xml");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
			}
			
			if(text_ary[v.getId()].equals("app03")){
				Utility.log("林書豪個人數據");
				FragmentMain.BtnSlideClick();
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						dataLin cla = dataLin.newInstance("林書豪個人數據");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
				

			}
			if(text_ary[v.getId()].equals("app04")){
				Utility.log("賽事列表");
				FragmentMain.BtnSlideClick();
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						game cla = game.newInstance("賽事列表");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
			}
			// Unlike the fragment cases, this starts an activity at once, with no delay.
			if(text_ary[v.getId()].equals("app05")){
				Utility.log("LIN好康");
				FragmentMain.BtnSlideClick();
				
				
				Intent intent = new Intent();
				intent.setClass(FragmentMain.me, wv.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.sportsnews.example/pad/rocktes7/content/r7_paste_groupon.htm"); //往下一個Activity傳遞參數
				bundle.putString("title", "LIN好康");
				intent.putExtras(bundle);
				startActivity(intent);
				
				
			}
			if(text_ary[v.getId()].equals("app06")){
				Utility.log("NBA最新新聞");
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						news cla = news.newInstance("NBA最新新聞","http://www.sportsnews.example/pad/rocktes7/content/179.xml","http://www.sportsnews.example/pad/rocktes7/content/news_pic_2.xml");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
				
			}
			if(text_ary[v.getId()].equals("app07")){
				Utility.log("NBA各隊戰績");
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						dataTeam cla = dataTeam.newInstance("NBA各隊戰績");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
				
			}
			if(text_ary[v.getId()].equals("app08")){
				Utility.log("人氣球員");
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						hotPlayer cla = hotPlayer.newInstance("人氣球員");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);			
								
				
			}
			if(text_ary[v.getId()].equals("app09")){
				Utility.log("每日之星");
				FragmentMain.BtnSlideClick();
				
				Intent intent = new Intent();
				intent.setClass(FragmentMain.me, wv.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.sportsnews.example/pad/rocktes7/content/r7_paste_star.htm"); //往下一個Activity傳遞參數
				bundle.putString("title", "每日之星"); 
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			// Opens linSocial with a title and the xml_url extra instead of a url.
			if(text_ary[v.getId()].equals("app12")){
				Utility.log("社群");
				FragmentMain.BtnSlideClick();
				
				
				Intent intent = new Intent();
				intent.setClass(FragmentMain.me, linSocial.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "社群"); //往下一個Activity傳遞參數
				bundle.putString("xml_url", "http://www.sportsnews.example/pad/rocktes7/content/menu_2.xml");
				intent.putExtras(bundle);
				startActivity(intent);
				
				
				
			}
			if(text_ary[v.getId()].equals("app13")){
				Utility.log("Lin圖集");
				FragmentMain.BtnSlideClick();
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						Album alb = Album.newInstance("Lin圖集");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, alb);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);
				
				
			}

			if(text_ary[v.getId()].equals("app14")){
				Utility.log("影音");
				FragmentMain.BtnSlideClick();
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						Media media = Media.newInstance("Lin 影音");
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.details, media);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.commit();

					}
				},250);
				
			}
			
		}
	};
	/**
	 * Type 3: the entry's text is used as the news feed URL, and the literal string "null" is
	 * passed as the third argument. Title and text are copied into fields first because the
	 * delayed Runnable reads them.
	 */
	View.OnClickListener fragment_menu_bt_3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
				FragmentMain.BtnSlideClick();
				intent_title = title_ary[v.getId()];		
				
				intent_text = text_ary[v.getId()];
				
				Handler h=new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						news cla = news.newInstance(intent_title,intent_text,"null");
			            FragmentTransaction ft = getFragmentManager().beginTransaction();
			            ft.replace(R.id.details, cla);
			            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			            ft.commit();

					}
				},250);			
			
		}
	};
	/**
	 * Stores the array length under name_size and each element under name_i. For example,
	 * "seq_ary" with 3 entries writes seq_ary_size=3 and seq_ary_0 to seq_ary_2. Keys left from an
	 * earlier, longer array stay stored but are ignored, because loadArray trusts the size. commit
	 * writes synchronously and returns whether it succeeded.
	 */
	public boolean saveArray(String[] array, String arrayName, Context mContext)  
	{  
	    SharedPreferences prefs = mContext.getSharedPreferences("preferencename",Context.MODE_PRIVATE);   
	    SharedPreferences.Editor editor = prefs.edit();   
	    editor.putInt(arrayName +"_size", array.length);  
	    for(int i=0;i<array.length;i++)  
	    editor.putString(arrayName+"_"+i, array[i]);  
	    return editor.commit();  
	}  
	/**
	 * The size defaults to 0, so nothing saved yields an empty array. An index whose key is
	 * missing comes back as null.
	 */
	public String[] loadArray(String arrayName, Context mContext)   
	{  
	    SharedPreferences prefs = mContext.getSharedPreferences("preferencename",Context.MODE_PRIVATE);  
	    int size = prefs.getInt(arrayName +"_size", 0);  
	    String array[] = new String[size];  
	    for(int i=0;i<size;i++)  
	    array[i] = prefs.getString(arrayName +"_" + i, null);  
	    return array;  
	} 

}
