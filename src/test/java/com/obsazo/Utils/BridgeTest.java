/*
 * Checks the bridge calls that Unity's scripts make. Each test starts the Unity activity and reads
 * every UnitySendMessage back through Unity.received or Unity.last. The tests cover clipboard
 * reads, the manifest version, opening a file through the file provider, and the text each
 * UnityCallback value turns into.
 */
package com.obsazo.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import com.obsazo.Utils.Callbacks.UnityCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest
{
	@Test
	public void clipboardGivesBackTheCopiedTextOrEmpty()
	{
		Unity.start();
		AndroidBridge.GetClipboard("go", "m");
		AndroidBridge.SetCliboardText("label", "copied");
		AndroidBridge.GetClipboard("go", "m");
		// The first read runs on an empty clipboard and gives "go.m()". The read after
		// SetCliboardText gives the copied text, so the order of the calls fixes the expected
		// list.
		assertEquals(Arrays.asList("go.m()", "go.m(copied)"), Unity.received());
	}

	/** Another app's content, which this app holds no grant to read. */
	public static class Locked extends PermissionsTest.Media
	{
		/**
		 * Every typed open throws SecurityException, so no read of this provider's content can
		 * succeed.
		 */
		@Override public AssetFileDescriptor openTypedAssetFile(Uri uri, String type, Bundle options) { throw new SecurityException(); }
	}

	@Test
	public void clipboardLinkThatCannotBeReadGivesTheLink()
	{
		Activity activity = Unity.start();
		// Registers the refusing provider under the authority of the link below, so resolving that
		// link reaches it.
		Robolectric.buildContentProvider(Locked.class).create("other.app");
		Uri link = Uri.parse("content://other.app/note");
		activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("note", link));
		AndroidBridge.GetClipboard("go", "m");
		// When the clip's content can't be read, the expected message carries the link itself.
		assertEquals("go.m(" + link + ")", Unity.last());
	}

	@Test
	public void versionComesFromTheManifest()
	{
		Unity.start();
		assertEquals("1.0", AndroidBridge.GetVersionName());
		assertEquals("1", AndroidBridge.GetVersionCode());
	}

	@Test
	public void openFileViewsItThroughTheFileProvider()
	{
		Activity activity = Unity.start();
		File file = new File(activity.getFilesDir(), "report.pdf");
		AndroidBridge.OpenFile(file.getPath(), "application/pdf");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// A file in getFilesDir is expected as the path "files/report.pdf" under the authority
		// com.elbetor.bakugan.fileprovider.
		assertEquals(Uri.parse("content://com.elbetor.bakugan.fileprovider/files/report.pdf"), intent.getData());
		assertEquals("application/pdf", intent.getType());
		// The read-grant bit must be set, or the viewing app could not open the content URI.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void unityCallbackSendsEveryValueAsText()
	{
		// No activity is started here; the messages still reach the UnitySendMessage log.
		UnityCallback callback = new UnityCallback("go", "m");
		callback.callBack();
		callback.callBack("text");
		callback.callBack(Boolean.TRUE);
		callback.callBack(Long.valueOf(5));
		callback.callBack(Integer.valueOf(7));
		callback.callBack(Float.valueOf(1.5f));
		callback.callBack((byte) -1);
		callback.callBack(new byte[] { 0x0a, (byte) 0xff });
		callback.callBack(new Object[] { "a", 1 });
		// Booleans are lowercase and a byte is signed decimal. A byte array gives two hex digits
		// per byte (0x0a gives "0a", 0xff gives "ff"). An Object array is joined with "/".
		assertEquals(Arrays.asList("go.m()", "go.m(text)", "go.m(true)", "go.m(5)", "go.m(7)", "go.m(1.5)",
				"go.m(-1)", "go.m(0aff)", "go.m(a/1)"), Unity.received());
		assertTrue(callback.isValid());
		// A callback with an empty method name is not valid.
		assertFalse(new UnityCallback("go", "").isValid());
	}
}
