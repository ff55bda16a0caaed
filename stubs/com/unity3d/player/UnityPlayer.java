// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which no registry
// serves. Not the engine: only the members that this project calls. Its first child is the
// SurfaceView that Unity would render into, and what Unity would receive is logged.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		super(activity);
		currentActivity = activity;
		addView(new SurfaceView(activity));
	}

	public void pause()
	{
		Log.i("UnityPlayer", "pause");
	}

	public void resume()
	{
		Log.i("UnityPlayer", "resume");
	}

	/** Delivers message to method of the named game object; here it is logged. */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
	}
}
