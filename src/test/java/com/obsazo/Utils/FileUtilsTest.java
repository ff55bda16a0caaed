/*
 * Exercises FileUtils against two asset sources: the APK's assets, and an expansion zip chosen
 * with AndroidBridge.SetAndroidOBB. The same calls list, read, open and copy assets from either
 * source. The zip test shows where results differ: listing gives relative paths, and only
 * uncompressed entries open as descriptors. The @After hook switches back to the APK so the zip
 * does not carry into the next test.
 */
package com.obsazo.Utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest
{
	@After
	public void backToTheApk()
	{
		AndroidBridge.SetAndroidOBB(false, null);
	}

	private static String text(byte[] bytes)
	{
		// Decodes with the platform charset; every text here is ASCII.
		return new String(bytes);
	}

	private static String read(AssetFileDescriptor descriptor) throws Exception
	{
		// Reads the descriptor's stream fully into memory before decoding it.
		return text(FileUtils.GetBytesFromInputStream(descriptor.createInputStream()));
	}

	@Test
	public void apkAssetsAreListedReadAndCopied() throws Exception
	{
		Activity activity = Unity.start();
		// From the APK, a listing gives the bare file names in the folder.
		assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(FileUtils.GetAssetFileList(activity, "data")));
		assertEquals("alpha", text(FileUtils.ReadAssetFileToBytes(activity, "data/a.txt")));
		assertEquals("not a real video", read(FileUtils.GetAssetFileDescriptor(activity, "clip.mp4")));

		File copy = new File(activity.getFilesDir(), "copy");
		assertTrue(FileUtils.CopyAssetFolder(activity, "data", copy.getPath()));
		assertEquals("beta", text(Files.readAllBytes(new File(copy, "b.txt").toPath())));
		// A missing asset makes CopyAsset return false and ReadAssetFileToBytes return null,
		// rather than throwing.
		assertFalse(FileUtils.CopyAsset(activity, "data/none.txt", new File(copy, "none.txt").getPath()));
		assertNull(FileUtils.ReadAssetFileToBytes(activity, "data/none.txt"));
	}

	@Test
	public void expansionZipStandsInForTheApkAssets() throws Exception
	{
		Activity activity = Unity.start();
		File zip = new File(activity.getCacheDir(), "main.obb");
		// An entry under the "assets/" prefix answers the asset path without that prefix; for
		// example, "assets/data/a.txt" answers "data/a.txt".
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("assets/data/a.txt"));
			out.write("zipped alpha".getBytes());
			out.putNextEntry(new ZipEntry("assets/data/sub/c.txt"));
			out.write("zipped gamma".getBytes());
			byte[] video = "stored video".getBytes();
			// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
			// rejects it. Its bytes stay uncompressed in the zip.
			ZipEntry stored = new ZipEntry("assets/clip.mp4");
			CRC32 crc = new CRC32();
			crc.update(video);
			stored.setMethod(ZipEntry.STORED);
			stored.setSize(video.length);
			stored.setCrc(crc.getValue());
			out.putNextEntry(stored);
			out.write(video);
		}
		AndroidBridge.SetAndroidOBB(true, zip.getPath());

		// Unlike the APK, the zip listing includes the subfolder and gives paths relative to the
		// asset root.
		assertEquals(Arrays.asList("data/a.txt", "data/sub/c.txt"), Arrays.asList(FileUtils.GetAssetFileList(activity, "data")));
		assertEquals("zipped alpha", text(FileUtils.ReadAssetFileToBytes(activity, "data/a.txt")));
		assertEquals("stored video", read(FileUtils.GetAssetFileDescriptor(activity, "clip.mp4")));
		// The deflated entry a.txt cannot be opened as a descriptor, so the result is null.
		assertNull(FileUtils.GetAssetFileDescriptor(activity, "data/a.txt"));
		File copy = new File(activity.getFilesDir(), "a.txt");
		assertTrue(FileUtils.CopyAsset(activity, "data/a.txt", copy.getPath()));
		assertEquals("zipped alpha", text(FileUtils.ReadFileToBytes(copy)));
		// The copy fails even though a target of that name now exists.
		assertFalse(FileUtils.CopyAsset(activity, "data/none.txt", copy.getPath()));
		File folder = new File(activity.getFilesDir(), "folder");
		assertTrue(FileUtils.CopyAssetFolder(activity, "data", folder.getPath()));
		// Copying the folder recreates the subfolder "sub".
		assertEquals("zipped gamma", text(FileUtils.ReadFileToBytes(new File(folder, "sub/c.txt"))));
	}

	@Test
	public void fileHelpers() throws Exception
	{
		Activity activity = Unity.start();
		File source = new File(activity.getFilesDir(), "source.bin");
		File target = new File(activity.getFilesDir(), "target.bin");
		Files.write(source.toPath(), "content".getBytes());
		Files.write(target.toPath(), "older and longer".getBytes());
		// The target starts longer than the source and holds only "content" afterwards, so the
		// copy replaces the old bytes.
		FileUtils.CopyFile(source.getPath(), target.getPath());
		assertEquals("content", text(FileUtils.ReadFileToBytes(target)));
		// A missing file reads as an empty array, not null.
		assertEquals(0, FileUtils.ReadFileToBytes(new File(activity.getFilesDir(), "missing")).length);
		assertEquals("bytes", text(FileUtils.GetBytesFromInputStream(new ByteArrayInputStream("bytes".getBytes()))));

		// Registers a duration of 1234 ms for the source's path with Robolectric's media player
		// shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1234, 0));
		assertEquals(1234, FileUtils.GetDurationOfMediaFile(activity, source));
		assertEquals(1234, FileUtils.GetDurationOfMediaFile(activity, source.getAbsolutePath()));
		assertEquals(0, FileUtils.GetDurationOfMediaFile(activity, target));
		// The target has no registered media info, and 42 is neither a File nor a path, so both
		// give 0.
		assertEquals(0, FileUtils.GetDurationOfMediaFile(activity, 42));
	}
}
