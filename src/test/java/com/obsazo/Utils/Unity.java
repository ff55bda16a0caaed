package com.obsazo.Utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbetor.bakugan.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays the hosts' part for the tests: starts the Unity activity and reads what Unity receives. */
public final class Unity
{
	public static UnityPlayerActivity start()
	{
		return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/** Runs what is posted to the UI thread. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the Unity player logged under tag. */
	public static List<String> logged(String tag)
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** Every UnitySendMessage so far, as "gameObject.method(message)". */
	public static List<String> received()
	{
		idle();
		return logged("UnitySendMessage");
	}

	public static String last()
	{
		List<String> messages = received();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
