/*
 * Shows a swipeable set of web pages, one per game id passed in the launching intent, and opens on
 * the page at the passed position. onCreate reads the extras, binds the pager, sets up the action
 * bar, attaches the adapter and then records a Google Analytics screen view. The inner adapter
 * builds each WebView on demand from the id at that index. The action bar home item and any page
 * load error both close the activity.
 */
package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class dataLin_score extends Activity
{
	
    int position;
    String[] id_ary;
    String[] game_date_ary;
    AwesomePagerAdapter awesomeAdapter;

	ViewPager awesomePager;

	public ActionBar actionBar;
	EasyTracker easyTracker;
	
	View.OnClickListener datalin_btn_back_click = new View.OnClickListener() {        
	    @Override
	    public void onClick(View v) {
	    	dataLin_score.this.finish();
	    }
	}; 
	

	
	ViewPager.OnPageChangeListener awesomePager_change = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datalin_score);
		

		// The launching intent must carry extras with position and id_ary; getExtras returns null
		// when there are none, and the next line then fails.
		Bundle bundle = this.getIntent().getExtras();
		position = bundle.getInt("position");
    	id_ary = bundle.getStringArray("id_ary");
    	game_date_ary = bundle.getStringArray("game_date_ary");


		findViews();
		setListener();

		actionBar = getActionBar();
		actionBar.setTitle("\u6797\u66f8\u8c6a\u500b\u4eba\u6578\u64da");
		actionBar.setDisplayHomeAsUpEnabled(true);


		awesomeAdapter = new AwesomePagerAdapter(id_ary);
		awesomePager.setAdapter(awesomeAdapter);	
		// This is called after setAdapter so the pager has pages to move to; with position 2, the
		// third id's page is shown first.
		awesomePager.setCurrentItem(position);
		
		//Google Analytics
		easyTracker = EasyTracker.getInstance(this);
		// The custom dimension is set before send so that this app-view hit carries the screen
		// path.
		easyTracker.set("&cd", "/ETRockets7/android/\u6797\u66f8\u8c6a\u500b\u4eba\u6578\u64da");		
		easyTracker.send(MapBuilder.createAppView().build());
		    

	}// onCreate END

	
	
	private void findViews()
	{
		awesomePager = (ViewPager) findViewById(R.id.datalin_score_vp);		

	}
	
	private void setListener()
	{
		awesomePager.setOnPageChangeListener(awesomePager_change);

	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The up arrow enabled in onCreate closes this screen rather than navigating to a
	        // parent.
	        case android.R.id.home: 
	        	dataLin_score.this.finish();	          
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }

	}	

	
	private class AwesomePagerAdapter extends PagerAdapter {
		private String[] id_array;

		public AwesomePagerAdapter(String[] id_ary) {
			id_array = id_ary;
		}

		@Override
		public int getCount() {

			return id_ary.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {						
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			WebView wv = new WebView(dataLin_score.this);
			wv.setLayoutParams(lp);
	        // The game id is appended to the query string unescaped, so page index i requests the
	        // page for id_array[i].
	        wv.loadUrl("http://www.news.example/pad/rocktes7/lin_game.php?gameid="+id_array[position]);    
	        wv.setBackgroundColor(Color.parseColor("#24262b"));     
	        wv.setWebViewClient(new WebViewClient(){
		        // An error on any page shows a short toast and closes the whole activity, not only
		        // that page.
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {	       	
		        	super.onReceivedError(view, errorCode, description, failingUrl);	
					Toast.makeText(dataLin_score.this, R.string.error_intent, Toast.LENGTH_SHORT).show();
					dataLin_score.this.finish();
		        }	        
	        });
	        

	        ((ViewPager)collection).addView(wv, 0);
			// The WebView itself is the page key, which is why isViewFromObject compares by
			// identity and destroyItem casts the key back to remove it.
			return wv;
			
		}
	
		@Override
		public void destroyItem(View collection, int position, Object view) {
			
			((ViewPager) collection).removeView((WebView) view);

			
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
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
			// Returning null means the adapter keeps no state across recreation, so restoreState
			// has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {			
		}		
	}
	

	
	
}
