/*
 * Shows a list of videos read from an XML feed and opens the chosen one for playback. onCreateView
 * sets the title from the arguments, shows a progress dialog and starts a worker thread that
 * downloads and parses the feed into maps. The worker posts its result to a Handler, which closes
 * the dialog and, on success, fills the list through ImageAdapter and attaches a click listener. A
 * click records an analytics screen view, then opens the video's YouTube code in an app, or in a
 * browser when no app accepts the intent. The adapter and the click listener share the mediaMaps
 * list, so a list position indexes straight into it.
 */
package net.lantetix.rockets7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Media extends ListFragment {
	final private String TAG="Media";
	/**
	 * Filled only by the handler on success; each map holds the string fields v_id, v_name, time,
	 * img_url and youtube_code, in list position order.
	 */
	ArrayList<HashMap<String,Object>> mediaMaps=new ArrayList<HashMap<String,Object>>();
	
	private static final String xml_url="http://media.example/pad/video/12.xml";
	ProgressDialog progressDialog;
	
	EasyTracker easyTracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	//set menu
		setHasOptionsMenu(true);
		//set title, get from arguments
		Bundle arg = getArguments();
		// Arguments must already be set, as newInstance does, or getArguments returns null here.
		String title = arg.getString("title");
		FragmentMain.actionBar.setTitle(title);
        
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.media, container, false);
		
		// Started before the view is returned; the list itself is filled later, when the handler
		// gets the result.
		thread();

		// Get tracker.
		easyTracker = EasyTracker.getInstance(FragmentMain.me);
		// Sets the analytics screen name before sending the app view, so the view is recorded
		// under this list's name.
		easyTracker.set("&cd", "/ETRockets7/android/影音列表");
		easyTracker.send(MapBuilder.createAppView().build());
		
		return v;
	}
		
	private void thread(){
		progressDialog = new ProgressDialog(FragmentMain.me);
    	progressDialog.setMessage("檔案下載中…");
    	progressDialog.show();
		
		try{
			// A Thread can be started only once, so a later call lands in the catch, which wraps
			// the old thread object as the Runnable of a new Thread and starts that one.
			thread.start();
		}catch(Exception ex){
			thread = new Thread(thread);
			thread.start();
		}
	}
	
	/**
	 * Downloads and parses the feed off the UI thread into a list of its own. It reports to the
	 * handler with 0 and that list on success, and 1 on any failure.
	 */
	Thread thread = new Thread() {

		@Override
		public void run() {
			try{
				URL url=new URL(xml_url);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities from the downloaded feed
				dbf.setExpandEntityReferences(false);
				try{
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}catch(ParserConfigurationException ignored){
					// parser does not support these features
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(url.openStream());
				ArrayList<HashMap<String,Object>> maps=new ArrayList<HashMap<String,Object>>();
				NodeList itemNodes = doc.getElementsByTagName("item");			
				
				Log.v(TAG, "取得 "+itemNodes.getLength() +" 筆資料");
				for(int i=0;i<itemNodes.getLength();i++){
					HashMap<String,Object> newsMap=new HashMap<String,Object>();

					// Reads child nodes at odd positions 1, 3, 5, 7 and 9, which matches an item
					// whose five elements are each preceded by a whitespace text node; another
					// layout shifts the fields or throws, and the catch then sends 1.
					newsMap.put("v_id", itemNodes.item(i).getChildNodes().item(1).getTextContent());	
					newsMap.put("v_name", itemNodes.item(i).getChildNodes().item(3).getTextContent());	
					newsMap.put("time", itemNodes.item(i).getChildNodes().item(5).getTextContent());	
					newsMap.put("img_url", itemNodes.item(i).getChildNodes().item(7).getTextContent());	
					newsMap.put("youtube_code", itemNodes.item(i).getChildNodes().item(9).getTextContent());
					maps.add(newsMap);
				}
				// The list is built locally and handed over only through the message, so this
				// thread never writes mediaMaps.
				handler.obtainMessage(0, maps).sendToTarget();
			}catch(Exception ex){	
				Utility.log("thread_type error:"+ex);
				handler.sendEmptyMessage(1);
			}
		}	
	};
	
	/**
	 * With no Looper given, it binds to the thread that built the fragment, which is where the
	 * dialog and the list may be changed.
	 */
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the dialog closes on both success and failure.
			progressDialog.dismiss();
			switch(msg.what){
				case 0:
					Utility.log("handler: download 成功");				
					mediaMaps = (ArrayList<HashMap<String,Object>>) msg.obj;
					ImageAdapter imageAdapter=new ImageAdapter(FragmentMain.me,mediaMaps);
					setListAdapter(imageAdapter);
					
					ListView lv=getListView();
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							//Doc track
							easyTracker.set("&cd", "/ETRockets7/android/影音列表/"+mediaMaps.get(position).get("v_name").toString());
							easyTracker.send(MapBuilder.createAppView().build());
										
							try {
				    			//用youtube app 播放
							    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + mediaMaps.get(position).get("youtube_code").toString()));
							    startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								 //用瀏覽器播放
				    	     	 Intent web = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v="+mediaMaps.get(position).get("youtube_code").toString()));
				   	    	     startActivity(web);	
					    	}
						}					
					});			
					
					break;
				case 1:
					// Only logged; the list stays as it was and no error is shown.
					Utility.log("handler: download 失敗");
					break;
			}
		}
	};
	
	public class ImageAdapter extends BaseAdapter {
        private ArrayList<HashMap<String,Object>> hashArray;
        private LayoutInflater mInflater;
        private ImageLoader imageLoader;
    
        public ImageAdapter(Activity activity,ArrayList<HashMap<String,Object>> hashArray) {
            super();
            // Keeps the list reference itself, the same object the click listener reads, so the
            // adapter and the listener agree on positions.
            this.hashArray = hashArray;
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(activity.getApplicationContext());
        }
 
		@Override
		public int getCount() {
			return hashArray.size();
		}
		@Override
		public Object getItem(int position) {
			return hashArray.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder in its tag, so the view lookups run
			// only when a row is first inflated.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.album_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView)convertView.findViewById(R.id.album_item_imageView);
				viewHolder.name = (TextView)convertView.findViewById(R.id.album_item_name);
				viewHolder.createdate = (TextView)convertView.findViewById(R.id.album_item_createdate);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			imageLoader.DisplayImage(hashArray.get(position).get("img_url").toString(), viewHolder.image);//使用ImageLoader物件下載圖片
			viewHolder.name.setText( hashArray.get(position).get("v_name").toString());
			viewHolder.createdate.setText( hashArray.get(position).get("time").toString());
			return convertView;
		}
	}
    
	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView createdate;
	}
   
    /**
     * Stores the title in the arguments that onCreateView reads to set the action bar title.
     */
    public static Media newInstance(String title) {
    	Media fragment = new Media();
    	   	
    	Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        
    	return fragment;
    }

}
