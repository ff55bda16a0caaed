/*
 * Extends the Unity activity so that each overridden lifecycle or permission callback first runs
 * the inherited behavior and then forwards to helper utilities. After creation the inherited Unity
 * player is passed to the view helpers. Video playback pauses and resumes with the activity, and
 * permission results are relayed along with this activity.
 */
package com.elbetor.bakugan;

import android.os.Bundle;

import com.obsazo.Utils.MiscUtils;
import com.obsazo.Utils.VideoPlayer.VideoPlayerInterface;
import com.obsazo.Utils.ViewUtils;
import com.swrve.unity.firebase.MainActivity;

public class UnityPlayerActivity extends MainActivity
{	
	@Override 
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.SetViews(mUnityPlayer);
	}
    
	@Override
    public void onPause()
	{
		super.onPause();
		VideoPlayerInterface.OnPause();
	}
    
	@Override
    public void onResume()
	{
		super.onResume();		
		VideoPlayerInterface.OnResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MiscUtils.DidReceivePermissionResult(this, requestCode, permissions, grantResults);
	}
}
