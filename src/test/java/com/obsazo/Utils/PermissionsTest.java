/*
 * Checks how the bridge asks for runtime permissions and reports the outcome to Unity as true or
 * false. Robolectric does not answer the system permission dialog, so answer plays it: it takes
 * the dialog intent the activity started for result, grants the chosen names, and delivers the
 * result back. The tests cover filtering out granted names, an interrupted dialog, queued
 * requests, and saving an image to MediaStore after a grant.
 */
package com.obsazo.Utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest
{
	private static final String CAMERA = Manifest.permission.CAMERA, AUDIO = Manifest.permission.RECORD_AUDIO;

	/**
	 * The permission dialog intent lists the requested names under this extra, and the result
	 * intent carries them back under it.
	 */
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	private static ShadowActivity.PermissionsRequest asked(Activity activity)
	{
		return shadowOf(activity).getLastRequestedPermission();
	}

	/** Answers the open permission dialog as Android does; no results is an interrupted dialog. */
	private static void answer(Activity activity, int... results)
	{
		// Taking the dialog removes it from the started-for-result queue, so the next answer finds
		// the next dialog.
		Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
		String[] names = dialog.getStringArrayExtra(NAMES);
		// Grants are made before the result is delivered, so any check made while handling the
		// result already sees them.
		for (int i = 0; i < results.length; i++)
			if (results[i] == PERMISSION_GRANTED)
				shadowOf(activity.getApplication()).grantPermissions(names[i]);
		Intent answer = new Intent().putExtra(NAMES, names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// Null data with RESULT_OK reaches the activity as empty arrays, which is how an
		// interrupted dialog arrives.
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, results.length == 0 ? null : answer);
	}

	@Test
	public void onlyMissingPermissionsAreAskedAndTheAnswerReachesUnity()
	{
		Activity activity = Unity.start();
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		AndroidBridge.RequestPermission(CAMERA + "/" + AUDIO, "go", "m");
		// CAMERA is already granted, so only AUDIO is asked.
		assertArrayEquals(new String[] { AUDIO }, asked(activity).requestedPermissions);
		answer(activity, PERMISSION_GRANTED);
		assertEquals(Arrays.asList("go.m(true)"), Unity.received());
	}

	@Test
	public void permissionRules()
	{
		Activity activity = Unity.start();
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		AndroidBridge.RequestPermission(CAMERA, "go", "granted");
		// When every name is already granted, true arrives without any dialog being answered.
		assertEquals("go.granted(true)", Unity.last());

		AndroidBridge.RequestPermission(AUDIO + "/" + Manifest.permission.READ_CONTACTS, "go", "denied");
		ShadowActivity.PermissionsRequest request = asked(activity);
		// An empty result, an interrupted dialog, asks the pending requests again.
		answer(activity);
		// The same request code is asked again after the empty result.
		assertNotNull(shadowOf(activity).peekNextStartedActivityForResult());
		assertEquals(request.requestCode, asked(activity).requestCode);
		// One denial is enough; the request is answered once, and a result that matches no
		// pending request is ignored.
		answer(activity, PERMISSION_GRANTED, PERMISSION_DENIED);
		// The same code arrives again after the request was answered, and the expected list shows
		// it sends nothing more.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
		assertEquals(Arrays.asList("go.granted(true)", "go.denied(false)"), Unity.received());
	}

	@Test
	public void aRequestMadeWhileAnotherIsOpenIsAskedAfterIt()
	{
		Activity activity = Unity.start();
		AndroidBridge.RequestPermission(CAMERA, "go", "first");
		AndroidBridge.RequestPermission(AUDIO, "go", "second");
		answer(activity, PERMISSION_GRANTED);
		// The second request waits until the first is answered, and only then asks for AUDIO.
		assertArrayEquals(new String[] { AUDIO }, asked(activity).requestedPermissions);
		answer(activity, PERMISSION_DENIED);
		assertEquals(Arrays.asList("go.first(true)", "go.second(false)"), Unity.received());
	}

	/** MediaStore as it stands before scoped storage, for the app's target SDK: it takes the insert. */
	public static class Media extends ContentProvider
	{
		/**
		 * Static so the test can read the values after the bridge inserts them, since Robolectric
		 * creates the provider instance.
		 */
		static ContentValues inserted;

		@Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return Uri.withAppendedPath(uri, "1"); }
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraRollRegistersTheImageOnceAllowed() throws Exception
	{
		// Registered before the activity starts, under MediaStore's authority, so the bridge's
		// insert lands here.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		Activity activity = Unity.start();
		File image = new File(activity.getFilesDir(), "shot.png");
		image.createNewFile();
		AndroidBridge.TransferToCameraRoll(image.getPath(), "go", "refused");
		answer(activity, PERMISSION_DENIED, PERMISSION_DENIED);

		AndroidBridge.TransferToCameraRoll(image.getPath(), "go", "saved");
		answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED);
		// The inserted row holds the file path in DATA and "Game" as the description.
		assertEquals(image.getPath(), Media.inserted.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Game", Media.inserted.getAsString(MediaStore.Images.Media.DESCRIPTION));

		// The permissions are already granted, so the missing file is answered false without a
		// dialog.
		AndroidBridge.TransferToCameraRoll(image.getPath() + ".gone", "go", "missing");
		assertEquals(Arrays.asList("go.refused(false)", "go.saved(true)", "go.missing(false)"), Unity.received());
	}
}
