/*
 * Static helpers shared across the app: logging under one tag, converting dip to pixels, and
 * resolving an image content URI to a file path.
 */
package net.lantetix.rockets7;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

public class Utility {
	
	final public static String TAG = "rockets7";
	
	public static void log(String string){
		Log.v(TAG,string);
	}
	
	public static int getPixels(int dipValue,Resources res) {
	    // Uses the display density and truncates the result; 3 dip at density 1.5 gives 4.5, which
	    // is returned as 4.
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, res.getDisplayMetrics());
	}
	
	/** 
	 * 取得圖檔絕對路徑
	 *
	 * @param contentUri 圖檔路徑 (Ex: content://media/external/images/media/10);
	 * @param act 用來查詢的 Activity
	 *
	 * @return 圖檔絕對路徑
	 */
	public static String getRealPathFromURI(Uri contentUri,Activity act) { 
	    String[] proj = { MediaStore.Images.Media.DATA }; 
	    Cursor cursor = act.managedQuery(contentUri, proj, null, null, null); 
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	    // Reads only the first row of the query result.
	    cursor.moveToFirst(); 
	    return cursor.getString(column_index); 
	}
}
