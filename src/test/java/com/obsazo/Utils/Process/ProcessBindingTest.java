/*
 * Binds an activity to ProcessBindingService in one process through Robolectric's bind shadow and
 * checks messages in both directions. Each side's listener records the type number and the "say"
 * string. Delivery runs on the main looper, so each send is followed by Unity.idle. The test
 * expects type 1 on connect, 3 for each message and 2 after unbinding, and also covers starting an
 * activity and calling a static method by name.
 */
package com.obsazo.Utils.Process;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbetor.bakugan.UnityPlayerActivity;
import com.obsazo.Utils.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessBindingTest
{
	/**
	 * Set by Call, which the service finds by the CALL_CLASS and CALL_METHOD names and invokes
	 * with its own Context.
	 */
	static Context called;

	public static void Call(Context context)
	{
		called = context;
	}

	private static Bundle bundle(String key, String value)
	{
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	@Test
	public void clientAndServiceTalkBothWays()
	{
		Activity activity = Unity.start();
		ProcessBindingService service = Robolectric.setupService(ProcessBindingService.class);
		// Makes bindService for this component return the service's own binder.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, ProcessBindingService.class), service.onBind(null));
		List<String> client = new ArrayList<>(), server = new ArrayList<>();
		// Control bundles carry no "say", so the default "" keeps the entry to the bare type.
		ProcessBindingService.BindService((type, data) -> server.add(type + (data == null ? "" : data.getString("say", ""))));
		ProcessBinding.BindService(activity, (type, data) -> client.add(type + (data == null ? "" : data.getString("say"))));
		// Sent before the connection is up: there is no service yet to take it.
		ProcessBinding.Send(bundle("say", "early"));
		Unity.idle();

		ProcessBinding.Send(bundle("say", "hi"));
		Unity.idle();
		ProcessBindingService.Send(bundle("say", "hello"));
		Unity.idle();
		// The client records only the connect and "hello"; "early" is expected nowhere.
		assertEquals(Arrays.asList("1", "3hello"), client);

		ProcessBinding.Send(bundle("START_ACTIVITY", UnityPlayerActivity.class.getName()));
		Unity.idle();
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Service
		// context.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Bundle call = bundle("CALL_CLASS", ProcessBindingTest.class.getName());
		call.putString("CALL_METHOD", "Call");
		ProcessBinding.Send(call);
		Unity.idle();
		// The called method receives the service itself as its context.
		assertSame(service, called);

		ProcessBinding.UnbindService(activity);
		Unity.idle();
		// The service records the connect, "hi", the two control bundles as bare 3s, and 2 on
		// unbind.
		assertEquals(Arrays.asList("1", "3hi", "3", "3", "2"), server);
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		ProcessBinding.Send(bundle("say", "after"));
		Unity.idle();
		// After unbinding, a send reaches neither side.
		assertEquals(5, server.size());
	}
}
