/*
 * Gates the launch of the app's Unity player activity on storage permissions. Below API 23 it
 * launches at once. Otherwise it asks MiscUtils to request any missing storage permission and
 * launches when that request answers. The activity finishes itself after starting the player, and
 * it hands permission results back to MiscUtils.
 */
package com.obsazo.Utils.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.obsazo.Utils.Callbacks.GenericCallback;
import com.obsazo.Utils.MiscUtils;

public class PermissionCheckActivity extends Activity
{
	/**
	 * Both permissions go into one request, even when only one of them is missing.
	 */
	private final String[] permissions =
	{
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runtime permissions only exist from API 23 on
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{ LaunchUnity(); return; }
		
		RequestPermissions();
	}
	
	@SuppressLint("NewApi")
	private void RequestPermissions()
	{
		boolean notGranted = false;
		for(int i = 0; i < permissions.length; i++)
		{
			//if we get here, the permission isn't granted yet.
			if(checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				notGranted = true;
				// The callback ignores success, so the player starts whether or not the user
				// granted access.
				MiscUtils.RequestPermission(this, permissions, new GenericCallback()
				{
					@Override
					public void callBack(Boolean success)
					{
						PermissionCheckActivity.this.LaunchUnity();
					}
				});

				// Stops at the first missing permission, so only one request is made.
				break;
			}
		}

		// notGranted is still false only when every permission is already held.
		if(!notGranted) { LaunchUnity(); }
	}
	
	private void LaunchUnity()
	{
		try
		{
			Context context = getApplicationContext();
			// The player class is looked up by name under the app's own package. If it can't be
			// found, the trace is printed and the activity still finishes.
			Intent launchIntent = new Intent(context, Class.forName(context.getPackageName() + ".UnityPlayerActivity"));
			// NEW_TASK is required because the start comes from the application context, not an
			// activity.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to MiscUtils, the same class that was asked to request the
		// permissions.
		MiscUtils.DidReceivePermissionResult(this, requestCode, permissions, grantResults);
	}
}
