/*
 * Downloads a zip of team record pages into the app's files folder, unpacks it into newsdata, and
 * then fills six sections, each with a fixed summary WebView and a four-page pager of further
 * local record pages. onCreateView inflates the layout, finds the views, creates the HTTP client
 * and starts the download thread while a progress dialog shows. The thread reports through
 * handler_download with message 0 on success or 1 on failure. Only message 0 fills the views, and
 * both messages dismiss the dialog. FragmentMain.me and FragmentMain.actionBar must be set before
 * the view is created.
 */
package net.lantetix.rockets7;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class dataTeam extends Fragment
{
	RelativeLayout v;
	String title;
	
    LinearLayout dataLin_ll;
    Button datalin_bt_single;
    Button datalin_bt_10;
    Button datalin_bt_all;
    Button datalin_bt_avg;
    private LayoutInflater mInflater;	
    String xml_url;
    
	/**
	 * Views for the six sections; the same number ties a group together, e.g. datateam_wv03,
	 * datateam_vp03 and datateam_tv03 all show record_3_* pages.
	 */
	public WebView datateam_wv01, datateam_wv02, datateam_wv03, datateam_wv04, datateam_wv05, datateam_wv06;
	public ViewPager datateam_vp01, datateam_vp02, datateam_vp03, datateam_vp04, datateam_vp05, datateam_vp06;
	public TextView datateam_tv01, datateam_tv02, datateam_tv03, datateam_tv04, datateam_tv05, datateam_tv06;
	
	/**
	 * Pages 2 to 5 for section 1, since page 1 of each section goes to the fixed WebView instead.
	 * Each array holds four names, matching the fixed total shown in the page label.
	 */
	String[] html_ary01 = {"record_1_2.htm", "record_1_3.htm", "record_1_4.htm", "record_1_5.htm"};
	String[] html_ary02 = {"record_2_2.htm", "record_2_3.htm", "record_2_4.htm", "record_2_5.htm"};
	String[] html_ary03 = {"record_3_2.htm", "record_3_3.htm", "record_3_4.htm", "record_3_5.htm"};
	String[] html_ary04 = {"record_4_2.htm", "record_4_3.htm", "record_4_4.htm", "record_4_5.htm"};
	String[] html_ary05 = {"record_5_2.htm", "record_5_3.htm", "record_5_4.htm", "record_5_5.htm"};
	String[] html_ary06 = {"record_6_2.htm", "record_6_3.htm", "record_6_4.htm", "record_6_5.htm"};
	
	//Google Analytics
	EasyTracker easyTracker;
	
	/**
	 * The dialog is created in thread_download_do and dismissed by handler_download on both
	 * outcomes.
	 */
	ProgressDialog d;
	
    AwesomePagerAdapter awesomeAdapter;
    
	/**
	 * A single client and request are shared with the download thread; both are created in
	 * onCreateView before the thread starts.
	 */
	private HttpClient client;
	private HttpGet request;
	
	private Context context;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);	
		// The arguments come from newInstance; a fragment built without it has no arguments, and
		// this line fails.
		title = getArguments().getString("title");
		FragmentMain.actionBar.setTitle(title);
		
		mInflater = getLayoutInflater(savedInstanceState);
		v = (RelativeLayout) inflater.inflate(R.layout.datateam, container, false);
		
		
		findViews();
		setListener();
		// The application context is kept for getFilesDir, which both the download thread and the
		// adapters use to build file paths.
		context = FragmentMain.me.getApplicationContext();
		
		
		client = new DefaultHttpClient();
		request = new HttpGet();
	    
		// This runs after findViews so that handler_download can reach the WebViews and pagers
		// once the download ends.
		thread_download_do();
		
		
		//Google Analytics
		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		easyTracker.set("&cd", "/ETRockets7/android/\u5404\u968a\u6230\u7e3e");		
		easyTracker.send(MapBuilder.createAppView().build());



		return v;
	}
	
	
	
	private void findViews()
	{
		dataLin_ll = (LinearLayout) v.findViewById(R.id.datalin_ll);		
		datateam_wv01 = (WebView) v.findViewById(R.id.datateam_wv01);
		datateam_wv02 = (WebView) v.findViewById(R.id.datateam_wv02);
		datateam_wv03 = (WebView) v.findViewById(R.id.datateam_wv03);
		datateam_wv04 = (WebView) v.findViewById(R.id.datateam_wv04);
		datateam_wv05 = (WebView) v.findViewById(R.id.datateam_wv05);
		datateam_wv06 = (WebView) v.findViewById(R.id.datateam_wv06);		
		datateam_vp01 = (ViewPager) v.findViewById(R.id.datateam_vp01);
		datateam_vp02 = (ViewPager) v.findViewById(R.id.datateam_vp02);
		datateam_vp03 = (ViewPager) v.findViewById(R.id.datateam_vp03);
		datateam_vp04 = (ViewPager) v.findViewById(R.id.datateam_vp04);
		datateam_vp05 = (ViewPager) v.findViewById(R.id.datateam_vp05);
		datateam_vp06 = (ViewPager) v.findViewById(R.id.datateam_vp06);
		datateam_tv01 = (TextView) v.findViewById(R.id.datateam_tv01);
		datateam_tv02 = (TextView) v.findViewById(R.id.datateam_tv02);
		datateam_tv03 = (TextView) v.findViewById(R.id.datateam_tv03);
		datateam_tv04 = (TextView) v.findViewById(R.id.datateam_tv04);
		datateam_tv05 = (TextView) v.findViewById(R.id.datateam_tv05);
		datateam_tv06 = (TextView) v.findViewById(R.id.datateam_tv06);		
		
	}
	
	private void setListener()
	{

		
	}

	private void thread_download_do()
	{ 		

		d = new ProgressDialog(FragmentMain.me);
		d.setMessage("\u8f09\u5165\u8cc7\u6599\u4e2d\uff0c\u8acb\u7a0d\u5f8c\u2026");
		d.show();
		try {
			// A Thread can be started only once. On a second call, start throws, and the catch
			// wraps the old thread as the Runnable of a new one, which runs the same download
			// again.
			thread_download.start(); 
		} catch (Exception e) { 
			thread_download = new Thread(thread_download); 
			thread_download.start(); 
		}
		
	}
    
    // Downloads record.zip and unpacks it into the app's newsdata folder
	Thread thread_download = new Thread() {
        public void run() {
               
            try {
            	Utility.log("\u4e0b\u8f09\u6a94\u6848:http://www.news.example/pad/rocktes7/content/record.zip");
				// The archive goes into the app's private files folder. The stream opens before
				// the request, so a path that cannot be written ends in the IOException branch.
				BufferedOutputStream bout =  new BufferedOutputStream(new FileOutputStream(context.getFilesDir()+"/record.zip"));
				try {
		   			request.setURI(new URI("http://www.news.example/pad/rocktes7/content/record.zip"));
		   			
		   			HttpResponse response = client.execute(request);
		   			// an error status brings a page, not the archive
		   			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		   				// Throwing inside the inner try still runs the finally close, then lands
		   				// in the IOException catch below, which sends message 1.
		   				throw new IOException(response.getStatusLine().toString());
		   			}
		   			
		   			HttpEntity entity = response.getEntity();
		   			entity.writeTo(bout);
		   			bout.flush();
				} finally {
		   			// Closing in finally releases the file on both success and failure, before any
		   			// unpacking starts.
		   			bout.close();
				}
				Utility.log("\u4e0b\u8f09\u6a94\u6848\u5b8c\u6210:http://www.news.example/pad/rocktes7/content/record.zip");
	   			
	   			ZipUtil zip = new ZipUtil();
				// Unpacking runs only after the stream is closed, so ZipUtil reads a complete
				// file. The record_*.htm names used later must be inside this archive.
				zip.unzip(context.getFilesDir()+"/record.zip", context.getFilesDir()+"/newsdata/");
				FSUtil.rmdir(context.getFilesDir()+"/record.zip");
				// Message 0 is sent only after the archive path has been passed to FSUtil.rmdir;
				// the handler turns 0 into filling the views.
				handler_download.sendEmptyMessage(0);
				
    		} catch (URISyntaxException e) {
    			Utility.log("error:URISyntaxException");
    			e.printStackTrace();
				handler_download.sendEmptyMessage(1);
    		} catch (ClientProtocolException e) {
    			Utility.log("error:ClientProtocolException");
    			e.printStackTrace();
				handler_download.sendEmptyMessage(1);
    		} catch (IOException e) {
				Utility.log("error:IOException");
    			e.printStackTrace();
				handler_download.sendEmptyMessage(1);
    		}		
        }
    };
    
    
	/**
	 * The handler is created on the thread that constructs the fragment, so its messages are
	 * handled there rather than on the download thread, which lets it touch views.
	 */
	Handler handler_download = new Handler(){
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            	case 0: // download succeeded
					Utility.log("handler_download \u6210\u529f");	   				   						
					// Each section follows the same steps: load page 1 from newsdata, block
					// touches, then give its pager an adapter for pages 2 to 5 along with its page
					// label.
					datateam_wv01.loadUrl("file://"+context.getFilesDir()+"/newsdata/record_1_1.htm");
					// Returning true consumes every touch, so the summary page cannot be scrolled
					// or tapped.
					datateam_wv01.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//Return true to indicate that the event has been handled, false otherwise.
							return true;
						}
					});
					// awesomeAdapter is reassigned for each section, so after this block it refers
					// only to the sixth pager's adapter.
					awesomeAdapter = new AwesomePagerAdapter(html_ary01, datateam_vp01, datateam_tv01);  
					datateam_vp01.setAdapter(awesomeAdapter);
					
					datateam_wv02.loadUrl("file://"+context.getFilesDir()+"/newsdata/record_2_1.htm");
					datateam_wv02.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//Return true to indicate that the event has been handled, false otherwise.
							return true;
						}
					});
					awesomeAdapter = new AwesomePagerAdapter(html_ary02, datateam_vp02, datateam_tv02);  
					datateam_vp02.setAdapter(awesomeAdapter);
					
					datateam_wv03.loadUrl("file://"+context.getFilesDir()+"/newsdata/record_3_1.htm");
					datateam_wv03.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//Return true to indicate that the event has been handled, false otherwise.
							return true;
						}
					});
					awesomeAdapter = new AwesomePagerAdapter(html_ary03, datateam_vp03, datateam_tv03);  
					datateam_vp03.setAdapter(awesomeAdapter);
					
					datateam_wv04.loadUrl("file://"+context.getFilesDir()+"/newsdata/record_4_1.htm");
					datateam_wv04.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//Return true to indicate that the event has been handled, false otherwise.
							return true;
						}
					});
					awesomeAdapter = new AwesomePagerAdapter(html_ary04, datateam_vp04, datateam_tv04);  
					datateam_vp04.setAdapter(awesomeAdapter);
					
					datateam_wv05.loadUrl("file://"+context.getFilesDir()+"/newsdata/record_5_1.htm");
					datateam_wv05.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//Return true to indicate that the event has been handled, false otherwise.
							return true;
						}
					});
					awesomeAdapter = new AwesomePagerAdapter(html_ary05, datateam_vp05, datateam_tv05);  
					datateam_vp05.setAdapter(awesomeAdapter);
					
					datateam_wv06.loadUrl("file://"+context.getFilesDir()+"/newsdata/record_6_1.htm");
					datateam_wv06.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							//Return true to indicate that the event has been handled, false otherwise.
							return true;
						}
					});
					awesomeAdapter = new AwesomePagerAdapter(html_ary06, datateam_vp06, datateam_tv06);  
					datateam_vp06.setAdapter(awesomeAdapter);
					
					d.dismiss();
					break;
				case 1:
					Utility.log("handler_download \u5931\u6557");
					// On failure no view is loaded; the user sees only a toast, and the dialog
					// closes.
					Toast.makeText(FragmentMain.me, R.string.error_intent, Toast.LENGTH_SHORT).show();
					d.dismiss();
					break;
            }
		}
	};
	
	/**
	 * Stores the title in the arguments that onCreateView reads.
	 */
	public static dataTeam newInstance(String title)
	{
		
		dataTeam f = new dataTeam();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}	
	
	private class AwesomePagerAdapter extends PagerAdapter {
    	
        ViewPager pager;
        TextView pager_page;
             
    	private String[] url_array;

		/**
		 * Holds the page names, the pager it serves and the TextView that shows that pager's page
		 * number.
		 */
		public AwesomePagerAdapter(String[] page_ary, ViewPager awesomePager, TextView datalin_life_tv_page) {	
			url_array = page_ary;  

	        pager = awesomePager;
	        pager_page = datalin_life_tv_page;
		}
    	   	
    	@Override
    	public int getCount() {
    		return url_array.length;
    	}
    	
		@Override
		public Object instantiateItem(View collection, int position) {		

			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			WebView wv = new WebView(FragmentMain.me);
			wv.setLayoutParams(lp);
	        wv.setBackgroundColor(Color.parseColor("#2b2f35"));     
	        
        	// Page names are relative to newsdata, e.g. position 0 of html_ary02 loads
        	// newsdata/record_2_2.htm.
        	wv.loadUrl("file://"+context.getFilesDir()+"/newsdata/"+url_array[position]);
			
			// The listener is set again on each instantiateItem, replacing the previous one; every
			// copy writes to the same label.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				
				@Override
				public void onPageSelected(int position) {
					
					// The total is fixed at 4 rather than taken from getCount, so selecting
					// position 1 shows 2/4. The label changes only when a page is selected, not
					// for the first page shown.
					pager_page.setText((position+1) +"/"+4);
					
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}
				
				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			

			
	        ((ViewPager)collection).addView(wv, 0);
			// Returns the WebView as its own key, which isViewFromObject compares by identity and
			// destroyItem removes.
			return wv;
		}
	
		@Override
		public void destroyItem(View collection, int position, Object view) {
			
			((ViewPager) collection).removeView((WebView) view);
			
		}
		
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public void finishUpdate(View container) {
			
			
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
			
		}
				
	}
	
}
