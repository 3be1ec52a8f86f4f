package net.lantetix.rockets7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does: Main, then the screens it opens (the ad page's home icon
 * enters the main screen), until the home screen shows. Prints its title and texts and writes
 * target/home.png. Run by the README's start command; not part of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// decoding once here sets up the native graphics on the main thread, before the app's image threads use them
		BitmapFactory.decodeFile("src/main/res/drawable/lazydownload.png");
		Activity activity = Robolectric.buildActivity(Main.class).setup().get();
		while (!(activity instanceof FragmentMain)) {
			Activity current = activity;
			waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null);
			Intent intent = shadowOf(current).getNextStartedActivity();
			activity = (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			if (activity instanceof wv2) {
				shadowOf(activity).clickMenuItem(android.R.id.home);
			}
		}
		FragmentMain home = (FragmentMain) activity;
		waitUntil(() -> home.findViewById(R.id.news_item_tv_title) != null);
		System.out.println("title: " + home.getActionBar().getTitle());
		printTexts(FragmentMain.main);
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/home.png");
	}

	static void printTexts(View view) {
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
