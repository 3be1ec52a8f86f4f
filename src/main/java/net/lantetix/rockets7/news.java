/*
 * A list screen that downloads one or two XML feeds on a background thread and then builds its
 * views on the handler's thread. The optional photo feed fills three parallel arrays that back a
 * swipeable image carousel, and the news feed fills seven parallel arrays that back a vertical
 * list of rows. The handler then inflates the carousel adapter and one row per news item. Tapping
 * a row opens newsContent with every news array and the row's index, and tapping a carousel image
 * opens wv with that image's link. The photo URL doubles as a mode switch: "null" skips the
 * carousel, and "null2" also skips the action bar title and the progress dialog and shows the
 * first item in a larger layout.
 */
package net.lantetix.rockets7;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Fragment whose arguments must carry "title", "xml_news_url" and "xml_photo_url"; onCreateView
 * reads them with no null check, so build it through newInstance.
 */
public class news extends Fragment {
	RelativeLayout rootView;
	ProgressDialog progressDialog;
	/**
	 * May hold the literal text "null" or "null2" instead of an address; see the mode rules in the
	 * overview.
	 */
	String xml_news_url;
	String xml_photo_url;
	String title;
	LinearLayout news_ll;
	LinearLayout news_ll02;
	TextView news_tv_page;
	TextView news_tv_title;
	ViewPager awesomePager;
	AwesomePagerAdapter awesomeAdapter;
	// 圖片輪播
	private String p_title_ary[];
	/**
	 * Filled from the photo feed; the same index across these three arrays describes one carousel
	 * slide.
	 */
	private String p_url_ary[];
	private String p_photo_ary[];
	private ArrayList<String> p_title_ary_list = new ArrayList<String>();
	private ArrayList<String> p_url_ary_list = new ArrayList<String>();
	private ArrayList<String> p_photo_ary_list = new ArrayList<String>();
	// 新聞列表
	private String n_news_id_ary[];
	/**
	 * Filled from the news feed; the same index across these seven arrays is one article, and a
	 * row's view id is that index.
	 */
	private String n_title_ary[];
	private String n_summary_ary[];
	private String n_content_ary[];
	private String n_on_line_ary[];
	private String n_url_ary[];
	private String n_photo_ary[];
	private ArrayList<String> n_news_id_ary_list = new ArrayList<String>();
	private ArrayList<String> n_title_ary_list = new ArrayList<String>();
	private ArrayList<String> n_summary_ary_list = new ArrayList<String>();
	private ArrayList<String> n_content_ary_list = new ArrayList<String>();
	private ArrayList<String> n_on_line_ary_list = new ArrayList<String>();
	private ArrayList<String> n_url_ary_list = new ArrayList<String>();
	private ArrayList<String> n_photo_ary_list = new ArrayList<String>();
	
	private LayoutInflater mInflater;
	LinearLayout itemLayout;
	private ImageLoader imageLoader;
	
	// 流量分析
	EasyTracker easyTracker;
	
	/**
	 * Packs the three values under the keys onCreateView reads back, so the fragment can be
	 * rebuilt from its arguments.
	 */
	public static news newInstance(String title, String news_url, String photo_url) {
		news f = new news();  
	    Bundle bundle = new Bundle();  
	    bundle.putString("title", title);  
	    bundle.putString("xml_news_url", news_url);
	    bundle.putString("xml_photo_url", photo_url);
	    f.setArguments(bundle);  
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		title = getArguments().getString("title");
		xml_news_url = getArguments().getString("xml_news_url");
		xml_photo_url = getArguments().getString("xml_photo_url");
		
		// Kept as a field because the handler inflates the list rows later, after onCreateView has
		// returned.
		mInflater = getLayoutInflater(savedInstanceState);
		imageLoader = new ImageLoader(FragmentMain.me.getApplicationContext());
			
		if(!xml_photo_url.equals("null2")){
			FragmentMain.actionBar.setTitle(title);
		}
		
		rootView = (RelativeLayout) inflater.inflate(R.layout.news, container, false);
		
		findViews();
        setListener();
        
        news_tv_title.setText(title);
   
        // Returns at once; the views are filled in later, when handler_download receives the
        // result.
        thread_download_do();
        
        easyTracker = EasyTracker.getInstance(FragmentMain.me);
		// Each list title gets its own screen path in the analytics data, for example
		// "/ETRockets7/android/新聞列表/" followed by the title.
		easyTracker.set("&cd", "/ETRockets7"+"/android/"+"新聞列表/"+title);
		easyTracker.send(MapBuilder.createAppView().build());
        
		return rootView;
	}
	
	private void findViews() {
		news_ll = (LinearLayout) rootView.findViewById(R.id.news_ll);
		news_ll02 = (LinearLayout) rootView.findViewById(R.id.news_ll02);
		news_tv_page = (TextView) rootView.findViewById(R.id.news_tv_page);
		news_tv_title = (TextView) rootView.findViewById(R.id.news_tv_title);
		awesomePager = (ViewPager) rootView.findViewById(R.id.news_vp01);
	}
	
	private void setListener() {
		
	}
	
	/**
	 * Shows the blocking dialog only in modes other than "null2", and the handler dismisses it
	 * under the same test, so the two checks must stay in step.
	 */
	private void thread_download_do(){
		if(!xml_photo_url.equals("null2")){
			// 出現讀取中windows
	        progressDialog = new ProgressDialog(FragmentMain.me);
	        progressDialog.setMessage("載入資料中，請稍後…");
	        progressDialog.show();
		}
		
        try {
			thread_download.start();
		} catch(Exception ex) {
			// a thread can only be started once; run it again in a new thread
			thread_download = new Thread(thread_download);
			thread_download.start();
		}
	}
	
	/**
	 * Runs off the main thread, so it only fills the arrays and reports back through
	 * handler_download with 0 for success or 1 for failure.
	 */
	Thread thread_download = new Thread() {
		public void run() {
			try {	
				DocumentBuilderFactory dbf;
				Document doc;
				DocumentBuilder db;
				URL url;
				Node node;
				NodeList nodes;
				
				// 圖片輪播
				if(!xml_photo_url.equals("null") && !xml_photo_url.equals("null2")){
					p_title_ary_list.clear();
					p_url_ary_list.clear();
					p_photo_ary_list.clear();
				
					url = new URL(xml_photo_url);
					dbf = DocumentBuilderFactory.newInstance();
					// Entity references in the downloaded XML stay unexpanded.
					dbf.setExpandEntityReferences(false);
					db = dbf.newDocumentBuilder();
					doc = db.parse(url.openStream());
					doc.getDocumentElement().normalize();
					nodes = doc.getElementsByTagName("item");

					for (int i = 0; i < nodes.getLength(); i++) {
						node = nodes.item(i);
						// Reads children at odd indices, which are the first, second and third
						// elements only when each element is preceded by a whitespace text node,
						// as in indented XML.
						p_title_ary_list.add(node.getChildNodes().item(1).getTextContent());
						p_url_ary_list.add(node.getChildNodes().item(3).getTextContent());
						p_photo_ary_list.add(node.getChildNodes().item(5).getTextContent());			
					}
					  
					// The arrays are fresh snapshots, so later clears of the lists leave the
					// arrays already given to the adapter unchanged.
					p_title_ary = p_title_ary_list.toArray(new String[p_title_ary_list.size()]);
					p_url_ary = p_url_ary_list.toArray(new String[p_url_ary_list.size()]);
					p_photo_ary = p_photo_ary_list.toArray(new String[p_photo_ary_list.size()]);
				}
					
					// 新聞列表
					n_news_id_ary_list.clear();
					// The news feed is fetched in every mode, and the lists are cleared first so a
					// rerun does not append to earlier results.
					n_title_ary_list.clear();
					n_summary_ary_list.clear();
					n_content_ary_list.clear();
					n_on_line_ary_list.clear();
					n_url_ary_list.clear();
					n_photo_ary_list.clear();
					
					Utility.log(xml_news_url);
					url = new URL(xml_news_url);
					dbf = DocumentBuilderFactory.newInstance();
					dbf.setExpandEntityReferences(false);
					db = dbf.newDocumentBuilder();
					doc = db.parse(url.openStream());
					doc.getDocumentElement().normalize();
					nodes = doc.getElementsByTagName("item");
					
					for (int i = 0; i < nodes.getLength(); i++) {
						node = nodes.item(i);
						// Indices 1 through 13 map to seven fields in a fixed order: id, title,
						// summary, content, on-line value, link and photo.
						n_news_id_ary_list.add(node.getChildNodes().item(1).getTextContent());
						n_title_ary_list.add(node.getChildNodes().item(3).getTextContent());
						n_summary_ary_list.add(node.getChildNodes().item(5).getTextContent());
						n_content_ary_list.add(node.getChildNodes().item(7).getTextContent());
						n_on_line_ary_list.add(node.getChildNodes().item(9).getTextContent());
						n_url_ary_list.add(node.getChildNodes().item(11).getTextContent());
						n_photo_ary_list.add(node.getChildNodes().item(13).getTextContent());
					}
					
					n_news_id_ary = n_news_id_ary_list.toArray(new String[n_news_id_ary_list.size()]);
					n_title_ary = n_title_ary_list.toArray(new String[n_title_ary_list.size()]);
					n_summary_ary = n_summary_ary_list.toArray(new String[n_summary_ary_list.size()]);
					n_content_ary = n_content_ary_list.toArray(new String[n_content_ary_list.size()]);
					n_on_line_ary = n_on_line_ary_list.toArray(new String[n_on_line_ary_list.size()]);
					n_url_ary = n_url_ary_list.toArray(new String[n_url_ary_list.size()]);
					n_photo_ary = n_photo_ary_list.toArray(new String[n_photo_ary_list.size()]);
					
					// Sent only after every array is assigned, so the handler never sees
					// half-filled news data.
					handler_download.sendEmptyMessage(0);
					
			} catch (Exception e) {
				// Any failure in either download or parse, including a short item, ends here and
				// reports code 1.
				Utility.log("thread_type error:"+e);
				handler_download.sendEmptyMessage(1);
			}
		}		 
	};
	
	/**
	 * Touches views, so messages must be handled on the UI thread.
	 */
	Handler handler_download = new Handler () {
		public void handleMessage (Message msg) { 									
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utility.log("handler_download 成功");
				
				// The carousel block and its page label start hidden and are shown only when a
				// photo feed was loaded.
				if(!xml_photo_url.equals("null") && !xml_photo_url.equals("null2")){
					news_ll02.setVisibility(View.VISIBLE);
					news_tv_title.setVisibility(View.VISIBLE);
				
					awesomeAdapter = new AwesomePagerAdapter(p_photo_ary, awesomePager);
					awesomePager.setAdapter(awesomeAdapter);
					// The label starts on the first slide, for example "1/5" for five photos.
					news_tv_page.setText("1/"+p_photo_ary.length);
				}
			
				if(xml_photo_url.equals("null2")){
					// In "null2" mode article 0 gets the larger first-item layout, and the loop
					// below starts at 1 so it is not shown twice.
					itemLayout = (LinearLayout) mInflater.inflate(R.layout.news_item_first, null);
					// The id doubles as the article index that ll_click passes on as "position".
					itemLayout.setId(0);
					itemLayout.setOnClickListener(ll_click);
					
					ImageView iv = (ImageView) itemLayout.findViewById(R.id.news_pager_fragment_iv01);
					imageLoader.DisplayImage(n_photo_ary[0], iv);
					TextView tv = (TextView) itemLayout.findViewById(R.id.news_pager_fragment_tv01);
					tv.setText(n_title_ary[0]);
					
					news_ll.addView(itemLayout);
				}
				
				// 新聞列表
				int start_i;
				if(xml_photo_url.equals("null2")){
					start_i = 1;
				}else{
					start_i = 0;
				}
				
				for(int i=start_i; i<n_news_id_ary.length; i++){
					itemLayout = (LinearLayout) mInflater.inflate(R.layout.news_item, null);
					// For example, the row for the fourth article gets id 3, and tapping it opens
					// newsContent at position 3.
					itemLayout.setId(i);
					itemLayout.setOnClickListener(ll_click);
					
					ImageView iv = (ImageView) itemLayout.findViewById(R.id.news_item_iv_photo);
					imageLoader.DisplayImage(n_photo_ary[i], iv);
					TextView tv = (TextView) itemLayout.findViewById(R.id.news_item_tv_title);
					tv.setText(n_title_ary[i]);
					
					news_ll.addView(itemLayout);
				}
				
				if(!xml_photo_url.equals("null2")){
					// Matches the condition under which thread_download_do created the dialog.
					progressDialog.dismiss();
					}
				break;
				
			case 1:
				Utility.log("handler_download 失敗");
				if(!xml_photo_url.equals("null2")){
					progressDialog.dismiss();
				}
				// On failure no rows are added and the user only sees the error toast.
				Toast.makeText(FragmentMain.me, R.string.error_intent, Toast.LENGTH_SHORT).show();			
				break;
			} 
		}
	};
	
	/**
	 * Passes whole arrays plus the tapped index, so the next screen can show and page through
	 * every article without another download.
	 */
	OnClickListener ll_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FragmentMain.me, newsContent.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", v.getId());
			bundle.putString("title", title);
			bundle.putStringArray("news_id_ary", n_news_id_ary);
			bundle.putStringArray("title_ary", n_title_ary);
			bundle.putStringArray("summary_ary", n_summary_ary);
			bundle.putStringArray("content_ary", n_content_ary);
			bundle.putStringArray("on_line_ary", n_on_line_ary);
			bundle.putStringArray("url_ary", n_url_ary);
			bundle.putStringArray("photo_ary", n_photo_ary);
			intent.putExtras(bundle);
			startActivity(intent);	
		}
	};  
	
	OnClickListener iv_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.log("按下圖片："+v.getId());
			
			// The view id is the carousel position; a slide with an empty link does nothing when
			// tapped.
			if(p_url_ary[v.getId()].length()>0){
				Intent intent = new Intent();
				intent.setClass(FragmentMain.me, wv.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", p_url_ary[v.getId()]);
				bundle.putString("title", p_title_ary[v.getId()]);
				intent.putExtras(bundle);
				startActivity(intent);	
			}	
		}
	};  
	
    /**
     * Serves one ImageView per photo URL and keeps the page label in news_tv_page current.
     */
    private class AwesomePagerAdapter extends PagerAdapter{
    	private String[] photo_url_array;
        private ViewPager pager;
    
        public AwesomePagerAdapter(String [] photo_url_ary, ViewPager awesomePager){
        	photo_url_array = photo_url_ary;
            pager = awesomePager;
        }

        @Override
        public int getCount() {
        	return photo_url_array.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
        	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	ImageView iv = new ImageView(FragmentMain.me);
        	iv.setLayoutParams(lp);
        	// Lets iv_click map the tapped image back to its p_url_ary and p_title_ary entries.
        	iv.setId(position);
        	iv.setOnClickListener(iv_click);
        	imageLoader.DisplayImage(photo_url_array[position], iv);
        	
        	// Set again every time a page is built; each call replaces the previous listener.
        	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int page) {
                	// Page numbers are 0-based, so selecting page 2 of 5 shows "3/5".
                	news_tv_page.setText((page+1)+"/"+photo_url_array.length);
                }
        	});
        	
        	((ViewPager) collection).addView(iv, 0);
        	
            return iv;
        }
        
        /**
         * Removes the same ImageView that instantiateItem returned as the page key.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((ImageView) view);
        }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			// Works because instantiateItem returns the view itself as its key object.
			return view == object;
        }
		
		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState below ignores its input, so pages are rebuilt
			// from the arrays.
			return null;
		}
		
		@Override
		public void startUpdate(View arg0) {
			
		}
		
		@Override
		public void finishUpdate(View arg0) {
	
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
	
		}
	}     
}
