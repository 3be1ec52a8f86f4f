/*
 * Launch activity: it records a start event, clears the image cache and picks a feed URL from push
 * extras or a default. A background thread waits two seconds, parses the feed and replaces ad_url
 * with the text of its first item's child 1. The handler then opens wv2 with that URL, or opens
 * FragmentMain when the value has fewer than 10 characters or the download failed. Each path
 * finishes this activity so it leaves the back stack.
 */
package net.lantetix.rockets7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lantetix.lazy.ImageLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Main extends Activity {

	private ImageLoader imageLoader;

	// 廣告
	private String ad_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// 開始使用 Google Analytics (GA) tracker
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// 以事件記錄程式啟動
		easyTracker.send(MapBuilder.createEvent("android", // 類別(category)
				"程式啟動", // 動作(action)
				"", // 事件相關標籤
				null).set("&sc", "start") // Start session.
				.build());

		imageLoader = new ImageLoader(this);
		// Clears cached images on each launch.
		imageLoader.clearCache();

		// 取得從push訊息過來的資料
		try {
			// An intent with no extras throws here, and the catch falls back to the default feed
			// URL.
			ad_url = getIntent().getExtras().getString("url");
			Utility.log(ad_url);
		} catch (Exception e) {
			ad_url = "http://www.sportsnews.example/pad/news_2013/xml/Approach_Rockets7.xml";
			Utility.log("沒有推撥過來的資料：" + e);
		}

		thread_download_do();

	}

	private void thread_download_do() {

		// 執行緒只能啟動一次，已啟動過就包一個新的
		try {
			thread_download.start();
		} catch (Exception ei) {
			// Wraps the already-started thread's run() in a new Thread and keeps that wrapper in
			// the field.
			thread_download = new Thread(thread_download);
			thread_download.start();
		}

	}

	Thread thread_download = new Thread() {
		@Override
		public void run() {
			try {

				// Two-second delay before the download; the main layout stays visible meanwhile.
				sleep(2000);

				URL url = new URL(ad_url);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document docT = db.parse(url.openStream());
				docT.getDocumentElement().normalize();

				NodeList nlTT = docT.getElementsByTagName("item");

				Utility.log(nlTT.item(0).getChildNodes().item(1)
						.getTextContent());
				// Overwrites the feed URL with the result, which handler_download reads on the
				// main thread.
				ad_url = nlTT.item(0).getChildNodes().item(1).getTextContent();

				handler_download.sendEmptyMessage(0);

			} catch (Exception e) {
				Utility.log("thread_type error:" + e);
				handler_download.sendEmptyMessage(1);
			}
		}
	};

	// handler_download
	Handler handler_download = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// Any value shorter than 10 characters is treated as no page and goes straight to
				// the home screen.
				if (ad_url.length() < 10) {
					Utility.log("無效的網址");
					Intent intent = new Intent();
					intent.setClass(Main.this, FragmentMain.class);
					startActivity(intent);
					finish();

				} else {

					Utility.log("main handler_download 成功");

					Intent int_wv = new Intent();
					int_wv.setClass(Main.this, wv2.class);

					Bundle bun_wv = new Bundle();
					bun_wv.putString("url", ad_url);
					bun_wv.putString("title", "請點選左方圖示，進入首頁");
					// Passes the page URL, a prompt title and type "a" to wv2.
					bun_wv.putString("type", "a");

					int_wv.putExtras(bun_wv);
					startActivity(int_wv);
					finish();

				}

				break;

			case 1:

				Utility.log("main handler_download 失敗");

				// Any download or parse failure falls back to the home screen.
				Intent intent = new Intent();
				intent.setClass(Main.this, FragmentMain.class);
				startActivity(intent);
				finish();
				break;
			}

		}
	};

}
