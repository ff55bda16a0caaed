/*
 * Static entry points that forward each video request to the shared VideoPlayerInterface, which
 * getInstance creates and initializes on first use. The four callback setters wrap a target object
 * name and method name in a Callback that relays the player's string parameter through
 * UnityPlayer.UnitySendMessage. DestroyVideoPlayer drops the shared instance, so the next call
 * through any other method builds a fresh one with no callbacks registered.
 */
package com.obsazo.Utils.VideoPlayer;

import com.unity3d.player.UnityPlayer;

public class AndroidBridge
{
	public static void PreloadVideo(String videoName, String extension)
	{
		VideoPlayerInterface.getInstance().PreloadVideo(videoName, extension);
	}

	public static void PlayVideo(String videoName, String extension, boolean loop)
	{
		VideoPlayerInterface.getInstance().PlayVideo(videoName, extension, loop);
	}

	public static void StopVideo()
	{
		VideoPlayerInterface.getInstance().StopVideo();
	}

	public static void PauseVideo()
	{
		VideoPlayerInterface.getInstance().PauseVideo();
	}

	public static void ResumeVideo()
	{
		VideoPlayerInterface.getInstance().ResumeVideo();
	}

	/**
	 * Position and size become pixel margins measured against the display size; the call is
	 * ignored while the player is stopped.
	 */
	public static void ShowVideoPlayer(int originX, int originY, int width, int height, byte red, byte green, byte blue, byte alpha)
	{
		VideoPlayerInterface.getInstance().ShowVideoPlayer(originX, originY, width, height, red, green, blue, alpha);
	}

	public static void ShowFullscreenVideoPlayer(byte red, byte green, byte blue, byte alpha)
	{
		VideoPlayerInterface.getInstance().ShowFullscreenVideoPlayer(red, green, blue, alpha);
	}

	public static void HideVideoPlayer()
	{
		VideoPlayerInterface.getInstance().HideVideoPlayer();
	}
	
	/**
	 * Callbacks registered earlier belong to the discarded instance, so they must be set again
	 * after the next call creates a new one.
	 */
	public static void DestroyVideoPlayer()
	{
		VideoPlayerInterface.DestroyInstance();
	}

	/**
	 * The two names are captured by the anonymous Callback; param is empty for prepare, finish and
	 * error events and is the buffered percentage for stream updates.
	 */
	public static void SetPrepareFinishedCallback(final String callbackObjectName, final String callbackMethodName)
	{
		VideoPlayerInterface.getInstance().SetPrepareFinishedCallback(new VideoPlayerInterface.Callback() {
			@Override
			public void callBack(String param) {
				// Delivers param as a string to the named method on the named object.
				UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, param);
			}
		});
	}

	public static void SetVideoFinishedCallback(final String callbackObjectName, final String callbackMethodName)
	{
		VideoPlayerInterface.getInstance().SetVideoFinishedCallback(new VideoPlayerInterface.Callback() {
			@Override
			public void callBack(String param) {
				UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, param);
			}
		});
	}

	public static void SetErrorCallback(final String callbackObjectName, final String callbackMethodName)
	{
		VideoPlayerInterface.getInstance().SetErrorCallback(new VideoPlayerInterface.Callback() {
			@Override
			public void callBack(String param) {
				UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, param);
			}
		});
	}

	public static void SetStreamUpdateCallback(final String callbackObjectName, final String callbackMethodName)
	{
		VideoPlayerInterface.getInstance().SetStreamUpdateCallback(new VideoPlayerInterface.Callback() {
			@Override
			public void callBack(String param) {
				UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethodName, param);
			}
		});
	}
}
