package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	@Test
	public void validAdUrlOpensAdPage() {
		Robolectric.buildActivity(Main.class).setup();
		waitUntil(() -> nextStarted() != null);
		Intent intent = nextStarted();
		assertEquals(wv2.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.sportsnews.example/pad/rocktes7/content/ad.htm",
				intent.getStringExtra("url"));
		assertEquals("請點選左方圖示，進入首頁", intent.getStringExtra("title"));
	}
}
