// Stand-in for the base of the app's Unity activity (com.swrve.unity.firebase.MainActivity), which
// no registry serves: a plain Activity that creates the Unity player and shows it.
package com.swrve.unity.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
