package net.lantetix.rockets7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

public class DataTeamTest extends AppTest {

	@Test
	public void standingsAreDownloadedUnzippedAndShown() {
		FragmentMain activity = startMainScreen();
		openSection(activity, "NBA各隊戰績");
		String data = "file://" + activity.getFilesDir() + "/newsdata/";
		WebView first = (WebView) activity.findViewById(R.id.datateam_wv01);
		waitUntil(() -> (data + "record_1_1.htm").equals(shadowOf(first).getLastLoadedUrl()));
		assertEquals(data + "record_6_1.htm",
				shadowOf((WebView) activity.findViewById(R.id.datateam_wv06)).getLastLoadedUrl());
		assertEquals(30, new File(activity.getFilesDir(), "newsdata").list().length);
		waitUntil(() -> !new File(activity.getFilesDir(), "record.zip").exists());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.datateam_vp06);
		Set<String> urls = new TreeSet<String>(DataLinTest.pageUrls(pager));
		pager.setCurrentItem(1);
		assertEquals("2/4", HomeTest.text(activity.getWindow().getDecorView(), R.id.datateam_tv06));
		pager.setCurrentItem(3);
		urls.addAll(DataLinTest.pageUrls(pager));
		assertEquals(Set.of(data + "record_6_2.htm", data + "record_6_3.htm", data + "record_6_4.htm",
				data + "record_6_5.htm"), urls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedDownloadShowsTheError() throws Exception {
		FragmentMain activity = startMainScreen();
		waitUntil(() -> MainScreenTest.menuRows(activity).getChildCount() == 14);
		ContentServer.stop();
		try {
			tapMenuRow(activity, "NBA各隊戰績");
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			ContentServer.start();
		}
		assertEquals(activity.getString(R.string.error_intent), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unzipWritesNestedEntriesAndSkipsThoseOutsideTheTarget() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = new File(dir, "in.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "a/b/c.htm", "d/", "../out-x/evil.htm" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					out.write(name.getBytes("UTF-8"));
				}
				out.closeEntry();
			}
		}
		new ZipUtil().unzip(zip.getPath(), dir + "/out");
		assertEquals("a/b/c.htm", new String(Files.readAllBytes(new File(dir, "out/a/b/c.htm").toPath()), "UTF-8"));
		assertTrue(new File(dir, "out/d").isDirectory());
		assertFalse(new File(dir, "out-x/evil.htm").exists());
	}

	@Test
	public void unzipReportsAMissingOrCutArchive() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File zip = new File(dir, "cut.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("record_1_1.htm"));
			out.write(new byte[4096]);
		}
		byte[] whole = Files.readAllBytes(zip.toPath());
		Files.write(zip.toPath(), Arrays.copyOf(whole, 40));
		for (File archive : new File[] { zip, new File(dir, "missing.zip") }) {
			try {
				new ZipUtil().unzip(archive.getPath(), dir + "/out");
				fail(archive.getName());
			} catch (IOException expected) {
			}
		}
	}
}
