package net.lantetix.rockets7;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil { 
	private static String TAG="ZipUtil";
	
	/**
	 * Directory entries are created as folders. File entries are written under mDestPath, and
	 * existing files are overwritten. A missing or broken archive, or a failed write, is thrown to
	 * the caller; files written so far stay on disk.
	 */
	public void unzip(String unZipfileName,String mDestPath) throws IOException { 
		if (!mDestPath.endsWith("/")) { 
			mDestPath += "/"; 
		} 
			byte[] buf = new byte[4096]; 
			ZipInputStream zipIn = null; 
			try { 
				zipIn = new ZipInputStream( 
					new BufferedInputStream(new FileInputStream(unZipfileName))); 
				// The trailing separator matters. Without it, "/data/out-x/a" would pass a prefix
				// check against "/data/out".
				String destDir = new File(mDestPath).getCanonicalPath() + File.separator; 
				ZipEntry zipEntry ; 
				zipEntry = zipIn.getNextEntry(); 
				while (zipEntry != null) { 
					File file = new File(mDestPath + zipEntry.getName()); 
					// skip entries that would end up outside the destination folder
					if (!file.getCanonicalPath().startsWith(destDir)) { 
						zipIn.closeEntry(); 
						zipEntry = zipIn.getNextEntry(); 
						continue; 
					} 
					if (!zipEntry.isDirectory()){ 
						File parent = file.getParentFile(); 
						// Parent folders are created because an archive may list files without
						// listing their directories.
						if (!parent.exists()){ 
							parent.mkdirs(); 
						} 
						FileOutputStream fileOut = new FileOutputStream(file); 
						try { 
							int readedBytes; 
							// read returns -1 at the end of the current entry, so this copies one
							// entry only.
							while ((readedBytes = zipIn.read(buf)) > 0) { 
								fileOut.write(buf, 0, readedBytes); 
							} 
						} finally { 
							fileOut.close(); 
						} 
					}else{ 
						file.mkdirs(); 
					} 
					zipIn.closeEntry(); 
					zipEntry = zipIn.getNextEntry(); 
				} 
			} catch (IOException e){ 
				e.printStackTrace(); 
				throw e; 
			} finally { 
				if (zipIn != null) { 
					zipIn.close(); 
				} 
			} 
	} 
}
