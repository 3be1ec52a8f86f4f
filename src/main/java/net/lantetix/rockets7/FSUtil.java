package net.lantetix.rockets7;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FSUtil {
	private static final String TAG = "FileUtil";

	/**
	 * create the folder at destPath if needed and check that a file can be
	 * created in it
	 * 
	 * @param destPath
	 *            absPath
	 * @return the flag, true or false
	 */

	public static boolean mkdir(String destPath) {
		boolean flag = false;
		File f = new File(destPath);
		if (!f.isDirectory()) {
			if (!f.mkdirs()) {
				Log.i(TAG, "無法建立 " + f + " 資料夾");
				return flag;
			} else {
				Log.i(TAG, "建立 " + f + " 資料夾");
			}
		}

		File probe = new File(destPath, ".probe");
		try {
			if (!probe.createNewFile()) {
				Log.i(TAG, destPath + " 檔案已存在");
			} else {
				Log.i(TAG, destPath + " 資料夾已建立");
				probe.delete();
				flag = true;
			}
		} catch (IOException ex) {
			return flag;
		}
		return flag;
	}

	public static boolean rmdir(String destPath) {
		boolean flag = false;
		File f = new File(destPath);
		String[] cmd;
		if(f.exists()){
			cmd = new String[] { "rm", "-r", destPath };
			Runtime runtime = Runtime.getRuntime();
			try {
				Log.i(TAG, "移除 " + destPath);
				flag = runtime.exec(cmd).waitFor() == 0;
			} catch (IOException | InterruptedException e) {
				Log.i(TAG, "錯誤 " + e);
				return flag;
			}
		}
		else{
			Log.i(TAG, destPath + " 不存在");
		}
		
		return flag;
	}

	/**
	 * cut and paste the stringArgs's origFile to a newPath
	 * 
	 * @param origFile
	 * @param newPath
	 */
	public static boolean mv(String origFile, String newPath) {
		File tmp = new File(origFile);
		File f = new File(newPath);
		boolean result = tmp.renameTo(new File(f, tmp.getName()));
		return result;
	}

	public static boolean mv(File origFile, String newPath) {
		File f = new File(newPath);
		boolean result = origFile.renameTo(new File(f, origFile.getName()));
		return result;
	}

	/**
	 * copy a oldPath's file to a newPath's file
	 * 
	 * @param oldPath
	 * @param newPath
	 * @return true once the file is copied, false if it is missing or the copy fails
	 */
	public static boolean cp(String oldPath, String newPath) {
		return cp(new File(oldPath), newPath);
	}

	public static boolean cp(File oldFile, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			if (oldFile.exists()) {
				Log.i(TAG, oldFile + " 複製到 " + newPath);
				InputStream inStream = new FileInputStream(oldFile);
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						Log.i(TAG, "(int) " + bytesum);
						fs.write(buffer, 0, byteread);
					}
				} finally {
					inStream.close();
					if (fs != null) {
						fs.close();
					}
				}
				return true;
			} else {
				Log.i(TAG, oldFile + " 不存在");
			}
		} catch (Exception e) {
			Log.i(TAG, "錯誤: " + e);
			e.printStackTrace();

		}
		return false;
	}
}
