/*
 * Shows a list of links from a remote XML feed in a WebView. The feed URL and screen title come
 * from the launching intent's extras. A worker thread parses each item's title, link and photo URL
 * and downloads every photo as an icon, then posts a result code to a main-thread handler. On
 * success the handler hides the progress bar and opens the first link. An action bar submenu opens
 * a dialog of titles with icons, and picking one opens its link. Taps inside the page stay in the
 * WebView only for hosts on a fixed list; any other URL goes to an external viewer.
 */
package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class linSocial extends Activity{

	WebView linsocial_wv;
	ProgressBar linsocial_ProgressBar;

	/**
	 * Added in onCreateOptionsMenu under group 98, which onOptionsItemSelected uses to open the
	 * item dialog.
	 */
	SubMenu subMenu0;
	MenuItem subMenu0Item;

	
	public ActionBar actionBar;	
	ArrayAdapter<Item> items_adapter;

	String xml_url;

    /**
     * These lists are filled by the worker thread in lockstep, so index i in each refers to the
     * same feed item; they are cleared at the start of every run.
     */
    private ArrayList<String> title_ary_list = new ArrayList<String>();
    private ArrayList<String> url_ary_list = new ArrayList<String>();
    private ArrayList<String> photo_ary_list = new ArrayList<String>();
    private ArrayList<Item> items_ary_list = new ArrayList<Item>();
    private ArrayList<Drawable> d_ary_list = new ArrayList<Drawable>();
    
	private String[] title_ary;
    private String[] url_ary;
    private String[] photo_ary;   
    private Item[] items_ary;
    /**
     * Volatile and assigned last of the arrays, so a thread that reads a non-null d_ary also sees
     * the other arrays; the menu click treats null or empty here as "not ready yet".
     */
    private volatile Drawable[] d_ary;
	public String title;
	 
	// Google Analytics
	EasyTracker easyTracker;
	
	/**
	 * Runs off the main thread because it opens network connections for the feed and for every
	 * photo.
	 */
	Thread thread_downloadXmlShow = new Thread() {
	    @Override
	      public void run() {
	    	
	        try {
	        	
	        	title_ary_list.clear();
	        	url_ary_list.clear();
	        	photo_ary_list.clear();
	        	items_ary_list.clear();
	        	d_ary_list.clear();
	        	

 				URL url = new URL(xml_url);
 				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
 				// 不展開外部實體
 				documentBuilderFactory.setExpandEntityReferences(false);
 				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
 				
 				Document document = documentBuilder.parse(url.openStream());
 				document.getDocumentElement().normalize();
 				
 				NodeList nodeList = document.getElementsByTagName("item");
  
 				for (int i = 0; i < nodeList.getLength(); i++) {

 					// Child nodes include whitespace text between elements, so in indented XML the
 					// children at indexes 1, 3 and 5 are the first three elements, read as title,
 					// link and photo. If an item has fewer children, item() returns null, the
 					// outer catch runs and the whole download counts as failed.
 					title_ary_list.add(nodeList.item(i).getChildNodes().item(1).getTextContent());
 					url_ary_list.add(nodeList.item(i).getChildNodes().item(3).getTextContent());
 					photo_ary_list.add(nodeList.item(i).getChildNodes().item(5).getTextContent());
 					items_ary_list.add(new Item(nodeList.item(i).getChildNodes().item(1).getTextContent()));
 					
 			        // Each photo is fetched on its own so that one bad image does not fail the
 			        // feed.
 			        try {
 			            URL aURL = new URL(nodeList.item(i).getChildNodes().item(5).getTextContent());
 			            URLConnection conn = aURL.openConnection();
 			            conn.connect();
 			            InputStream is = conn.getInputStream();
 			            BufferedInputStream bis = new BufferedInputStream(is);
 			            Bitmap bm = BitmapFactory.decodeStream(bis);
 			            bis.close();
 			            is.close();
 			            Drawable d = new BitmapDrawable(bm);
 				        // Bounds must be set because setCompoundDrawables in the dialog draws
 				        // using the drawable's bounds.
 				        d.setBounds(0,0,Utility.getPixels(d.getIntrinsicWidth(),getResources()),Utility.getPixels(d.getIntrinsicHeight(),getResources()));
 					   	d_ary_list.add(d);
 			        } catch (IOException e) {  			   	
 			        	// A platform info icon stands in for a missing photo, so d_ary_list keeps
 			        	// the same length as the other lists and positions stay aligned.
 			        	Drawable d = getResources().getDrawable(android.R.drawable.ic_dialog_info);
 			        	d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
 					   	d_ary_list.add(d);
 					    // 沒有圖片
 			        }			      
 				}
 				        	        	
 				title_ary = title_ary_list.toArray(new String[title_ary_list.size()]);
 				url_ary = url_ary_list.toArray(new String[url_ary_list.size()]);
 				photo_ary = photo_ary_list.toArray(new String[photo_ary_list.size()]);
 				items_ary = items_ary_list.toArray(new Item[items_ary_list.size()]);
 	        	d_ary = d_ary_list.toArray(new Drawable[d_ary_list.size()]);

	            // Code 0 means success and 1 means failure; a feed with no items counts as
	            // failure.
	            handler_download.sendEmptyMessage(d_ary.length > 0 ? 0 : 1);//下載完成，沒有連結算失敗
  
	        } catch (Exception e) {
	        	
	            Utility.log("thread_type error:"+e);
	            // Covers a bad URL, network errors, parse errors and missing child nodes.
	            handler_download.sendEmptyMessage(1);//下載失敗
	            
	        }                  
          }  
    };
		
	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread, where touching views is allowed.
	 */
	Handler handler_download = new Handler() {  
	    
		@Override  
	    public void handleMessage(Message msg) {               
	        super.handleMessage(msg);  
	        
	        // 取消下載中
    		linsocial_ProgressBar.setVisibility(View.INVISIBLE);
	        
	        switch(msg.what) {                 
	            case 0: 
	            	
	            	Utility.log("handler_download 成功");
	            	load_url(0);
	               break;
	            case 1:
	            	
	            	Utility.log("handler_download 失敗");
	        		Toast.makeText(linSocial.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
	               break;
	        }
	    }				
	};

	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.linsocial);
	    
	    // Logs the list size at creation, before the worker has added anything.
	    Utility.log("有幾個 d_ary_list:"+d_ary_list.size());
   
	    // Assigning XML component id's
	    findViews();
	    
	    // Assigning XML component listener's
	    setListener();

		// The intent must carry both extras; the worker reads xml_url, so it has to be set before
		// the thread starts below.
		Bundle bundle = getIntent().getExtras(); 
		title = bundle.getString("title");
		xml_url = bundle.getString("xml_url");
		
		
		// ActionBar and Google Analytics
		actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		easyTracker = EasyTracker.getInstance(this); 
		    	 	     	    
		// 下載xml
		thread_downloadXmlShow_do();
	}    
    
	private void findViews() {
		
		linsocial_wv = (WebView)findViewById(R.id.linsocial_wv);
		linsocial_ProgressBar = (ProgressBar)findViewById(R.id.linsocial_ProgressBar);
	}
    
	private void setListener() {}
    
	/**
	 * Needs the worker to have finished, because the adapter and icons come from the arrays it
	 * builds.
	 */
	public void linsocial_btn_menu_click() {
		
		Utility.log("按下選單按鈕");
	
		// 還沒下載圖片，還不能彈出選單畫面
		if(d_ary==null || d_ary.length==0){
    		Toast.makeText(linSocial.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
		}else{
			
			// Item.toString returns the title, so the adapter shows titles in text1.
			items_adapter = new ArrayAdapter<Item>(this,
				android.R.layout.select_dialog_item, android.R.id.text1, items_ary) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v.findViewById(android.R.id.text1);
						// The icon is taken from the same position as the title, which depends on
						// the arrays staying aligned.
						tv.setCompoundDrawables(d_ary[position], null, null, null);
						// Converts 5 dp to pixels with rounding, for example a density of 1.5
						// gives 7.5 + 0.5 = 8 px.
						int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
						tv.setCompoundDrawablePadding(dp5);
						return v;
				}
			};
	
			new AlertDialog.Builder(this).setTitle(title)
				.setAdapter(items_adapter, new DialogInterface.OnClickListener() {
					// The dialog's item index equals the adapter position, so it picks the
					// matching link.
					public void onClick(DialogInterface dialog, int item) {
						Utility.log("選取："+item+"|"+d_ary[item]+"");
							// load new url
							load_url(item);
						}
					}).show();
		}
	}
	
	/**
	 * Records an analytics screen view named after the screen title and the item title, then opens
	 * the item's link.
	 */
	private void load_url(int position){
		
		// Google Analytics
		easyTracker.set("&cd", "/ETRockets7/android/"+title+"/"+title_ary[position]); 		    	    
		easyTracker.send(MapBuilder.createAppView().build());
		
		linsocial_wv.getSettings().setJavaScriptEnabled(true);
		linsocial_wv.loadUrl(url_ary[position]);        
	        
		// A new client replaces the previous one on each call; its callbacks drive the progress
		// bar and route link taps.
		linsocial_wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {            
				super.onPageFinished(view, url);
					// 取消loading畫面
					linsocial_ProgressBar.setVisibility(View.INVISIBLE);
				}
	 
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {            
					super.onPageStarted(view, url, favicon);
					// 啟動loading畫面
					linsocial_ProgressBar.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {           
					super.onReceivedError(view, errorCode, description, failingUrl);
					Toast.makeText(linSocial.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
					}
	
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Lowercasing with Locale.US keeps the host comparisons independent of the
					// device language.
					String host = Uri.parse(url).getHost();
					if (host != null) host = host.toLowerCase(Locale.US);
					
					if (url.equals("http://www.newsportal.example/pad/setup/index.htm")){
					    linsocial_wv.loadUrl(url); 
					}else if(hostMatches(host, "newsportal.example")){
						linsocial_wv.loadUrl(url); 
					}else if(hostMatches(host, "facebook.com")){
						linsocial_wv.loadUrl(url); 
					}else if(hostMatches(host, "google.com")){
						linsocial_wv.loadUrl(url); 
					}else if(hostMatches(host, "pinterest.com")){
						linsocial_wv.loadUrl(url); 
					}else if(isWeiboHost(host)){
						linsocial_wv.loadUrl(url); 	
					}else{
						Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(ie);
					}
					
					// Returning true stops the WebView from loading the URL itself; the allowed
					// branches load it explicitly.
					return true;
				}
		} );          	
	}
	
	/**
	 * Matches the domain itself or any subdomain, for example "m.site.com" matches "site.com" but
	 * "mysite.com" does not, because of the leading dot.
	 */
	private static boolean hostMatches(String host, String domain){
		return host != null && (host.equals(domain) || host.endsWith("." + domain));
	}
	
	private static boolean isWeiboHost(String host){
		if (host == null) return false;
		String[] labels = host.split("\\.");
		return labels.length >= 2 && labels[labels.length - 2].equals("weibo");
	}
	
	/**
	 * Thread.start throws if this thread was already started, so the catch wraps the old thread as
	 * a Runnable in a new Thread and runs the download again.
	 */
	private void thread_downloadXmlShow_do(){
		try{
			thread_downloadXmlShow.start();
		}catch(Exception e){
			thread_downloadXmlShow = new Thread(thread_downloadXmlShow);
			thread_downloadXmlShow.start();
		}
	}
	
	//----------ActionBar----------//
	   @Override
	     public boolean onCreateOptionsMenu(Menu menu) {
	    	
		 // Group 98, item id 0 and order 0, titled with the screen title.
		 subMenu0 = menu.addSubMenu(98, 0, 0, title);
		 subMenu0Item = subMenu0.getItem();
		 subMenu0Item.setIcon(android.R.drawable.ic_menu_more);
		 // Keeps the submenu always visible in the action bar, with its text.
		 subMenu0Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    	
		 return super.onCreateOptionsMenu(menu);
	    }
	    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	// After this the call still reaches the switch below, where it falls to the default
    	// branch.
    	if(item.getGroupId() == 98) linsocial_btn_menu_click();
	      
	      switch (item.getItemId()) {
	      
	      case android.R.id.home:{
		        this.finish();
		        return true;
	      }
	  	  default:
	  		  return super.onOptionsItemSelected(item);
	      }
    }	

    //----------KeyDown----------//
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first steps through the WebView history and closes the screen only when there is
		// none left; either way the key is consumed.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(keyCode){
		  		// 退出事件
				case KeyEvent.KEYCODE_BACK:
					if(linsocial_wv.canGoBack()){
						linsocial_wv.goBack();
					}else{
						this.finish();
					}
		  		return true;
			}
		}
		return super.onKeyDown(keyCode,event);
    } 
      
	/**
	 * Wraps a title so the ArrayAdapter can show it through toString.
	 */
	public static class Item {
		public final String text;

		public Item(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

}
