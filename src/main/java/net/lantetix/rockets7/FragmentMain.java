/*
 * Runs a sliding side menu over a fragment screen. A tap on the cover button or the action bar's
 * home item slides the main panel right to reveal the menu, and the next tap slides it back.
 * BtnSlideClick starts a 250 ms translate animation and stores the panel's target bounds in
 * animParams. onAnimationEnd flips menuOut, hides the menu and collapses the cover when closing,
 * then lays the panel at the stored bounds. The views, the flag and the instance reference me are
 * static so the static slide method can reach them.
 */
package net.lantetix.rockets7;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class FragmentMain extends FragmentActivity implements 
	Animation.AnimationListener, ActionBar.OnNavigationListener
{
	EasyTracker easyTracker;
	private ShareActionProvider mShareActionProvider;
	public SharedPreferences pref; 	
	/**
	 * Flipped only in onAnimationEnd, so a tap during a running slide still sees the state from
	 * before it.
	 */
	public static boolean menuOut = false;
	
	public static FragmentMain me;
	public static RelativeLayout main, details;
	public static View menu;
	public static Animation anim;
	public static int left;
	public static Button BtnSlide, bt_cover, BtnFunction;
	public static AnimParams animParams = new AnimParams();
	static int width, height;	
	public static ProgressDialog d;
	public static ActionBar actionBar;
	
	SubMenu subMenu0, subMenu1;
    MenuItem subMenu0Item, subMenu1Item;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		// The static BtnSlideClick uses me for resources and as the animation listener, so it must
		// be set before any slide.
		me=this;		
        setContentView(R.layout.fragment_main);		
		findViews();
		setListener();		
		easyTracker = EasyTracker.getInstance(this);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);					
		actionBar.setIcon(R.drawable.icon_menu);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);	
		bt_cover.setOnClickListener(BtnSlide_click);
		// Replaces whatever the details container holds with a fresh Index fragment and fades it
		// in.
		Index details02 = Index.newInstance("最新賽事");
		FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();						    
		ft2.replace(R.id.details, details02);
		ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft2.commit();
	}

	public void findViews(){
		main = (RelativeLayout)findViewById(R.id.main);
		details = (RelativeLayout)findViewById(R.id.details);
		menu = findViewById(R.id.menu);		
		bt_cover = (Button) main.findViewById(R.id.bt_cover);
	}

	public void setListener(){		
		bt_cover.setOnClickListener(BtnSlide_click);
	}

	View.OnClickListener BtnSlide_click = new View.OnClickListener() {
		public void onClick(View v) {
			BtnSlideClick();
		}
	};

	public static void BtnSlideClick(){
		// Read on every call; both are zero if this runs before the first layout pass.
		int width = main.getMeasuredWidth();
		int height = main.getMeasuredHeight();
		left = Utility.getPixels(200, me.getResources());
		if(!menuOut){
			anim = new TranslateAnimation( 0, left, 0, 0);
			menu.setVisibility(View.VISIBLE);
			// Keeps the panel's width while shifting it, e.g. width 1080 and left 400 give bounds
			// 400,0,1480,height.
			animParams.init(left, 0, left+width , height);
			RelativeLayout.LayoutParams RP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Stretches the cover over the shifted panel so a tap anywhere on it closes the menu.
			bt_cover.setLayoutParams(RP);
		}else{
			// Starts from the laid-out open position, so moving by -left returns the panel to x 0.
			anim = new TranslateAnimation( 0, -left, 0, 0);			
			animParams.init(0, 0, width , height);
		}
		// Holds the last frame until onAnimationEnd moves the real view, avoiding a visible snap
		// back.
		anim.setFillAfter(true);
		anim.setDuration(250);
		anim.setAnimationListener(me);
		main.startAnimation(anim);		
	}

	public void onAnimationEnd(Animation arg0) {
		Utility.log("onAnimationEnd:"+menuOut);
		menuOut = !menuOut;
		if(!menuOut){
			menu.setVisibility(View.INVISIBLE);
			// Zero size stops the cover from catching taps while the menu is closed.
			RelativeLayout.LayoutParams RP = new RelativeLayout.LayoutParams(0, 0);
			bt_cover.setLayoutParams(RP);
		}
		layoutApp(menuOut);
		// Cleared after layout, so the view is already at its target when the transform is
		// removed.
		main.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	void layoutApp(boolean menuOut){
		Log.i(Utility.TAG, "layout "+"["+
				animParams.left+","+
				animParams.top+","+
				animParams.right+","+
				animParams.bottom+"]");
		main.layout(animParams.left,
					animParams.top, 
					animParams.right, 
					animParams.bottom);			
	}

	/**
	 * Carries the target bounds from BtnSlideClick to layoutApp at the end of the animation.
	 */
	static class AnimParams {
		int left, top, right, bottom;
		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}	

	@Override	
	protected void onStart() {
		// Refreshed here too, so me points at the instance that is currently visible.
		me=this;
		super.onStart();
	}
	@Override
	protected void onResume() {
		me=this;
		super.onResume();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {	
		// Logs an analytics event for every options item before it is dispatched.
		easyTracker.send(MapBuilder
			    .createEvent("android",     // Event category (required)
			                 "選單",  // Event action (required)
			                 "", // Event label
			                 null)            // Event value
			    .set("&sc","start")	    .build());
		boolean result = false;		
        int itemId = item.getItemId();		
		switch (itemId) {			
			// The home item shows the menu icon and toggles the slide, consuming the event.
			case android.R.id.home:
					result = true;
					BtnSlideClick();
					break;
			default:
	            result = super.onOptionsItemSelected(item);
		}		
    	return result;
	} 

	public boolean onNavigationItemSelected(int itemPosition, long itemId) 
	{
		// Returns false, so no list navigation item is handled here.
		return false;
	}
}
