package com.elbetor.bakugan;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.obsazo.Utils.Activities.PermissionCheckActivity;
import com.obsazo.Utils.AndroidBridge;
import com.obsazo.Utils.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android and Unity would: `mvn -B test -Dtest=StartExample`. Android's part is
 * played by Robolectric, Unity's by a few bridge calls; what Unity receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void start()
	{
		// The launcher asks for storage, Android grants it, and the launcher starts the Unity activity.
		PermissionCheckActivity launcher = Robolectric.setupActivity(PermissionCheckActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
		int[] granted = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		Robolectric.buildActivity(UnityPlayerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();

		// Unity's scripts call the bridge.
		System.out.println("GetVersionName() -> " + AndroidBridge.GetVersionName());
		AndroidBridge.SetCliboardText("label", "Hello from Unity");
		AndroidBridge.GetClipboard("Canvas", "OnClipboard");
		AndroidBridge.ShowToast("Hello");
		System.out.println("Toast on screen: " + ShadowToast.getTextOfLatestToast());
		for (String message : Unity.received())
			System.out.println("UnitySendMessage " + message);
	}
}
