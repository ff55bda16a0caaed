/*
 * Follows the app's start. The launcher asks for the two storage permissions, and once both are
 * granted it starts the Unity activity and finishes. The Unity activity's layout then holds the
 * UnityPlayer, with a SurfaceView inside, followed by a RelativeLayout.
 */
package com.obsazo.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elbetor.bakugan.UnityPlayerActivity;
import com.obsazo.Utils.Activities.PermissionCheckActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherStartsUnityActivityOncePermissionsAreAnswered()
	{
		PermissionCheckActivity launcher = Robolectric.setupActivity(PermissionCheckActivity.class);
		String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
		int code = shadowOf(launcher).getLastRequestedPermission().requestCode;
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked);
		// The result must carry the launcher's own request code to be taken as the answer to its
		// request.
		launcher.onRequestPermissionsResult(code, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
		// Starting the Unity activity also finishes the launcher.
		assertTrue(launcher.isFinishing());

		UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
		ViewGroup content = ViewUtils.GetCurrentMainLayout(unity);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(((UnityPlayer) content.getChildAt(0)).getChildAt(0) instanceof SurfaceView);
		// Index 0 is the player and index 1 is the RelativeLayout; later children draw over
		// earlier ones.
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
	}
}
