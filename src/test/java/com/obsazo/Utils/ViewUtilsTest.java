/*
 * Checks ViewUtils against an activity from Unity.start(): resource lookup by name, adding and
 * removing overlay views, hiding Unity's render view, running work on the UI thread and waiting
 * for it, and mapping display rotation to a screen orientation code.
 */
package com.obsazo.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest
{
	@Test
	public void resourcesAreLookedUpByName()
	{
		Activity activity = Unity.start();
		assertEquals("Game", ViewUtils.GetString(activity, "app_name"));
		// A name with no matching resource yields id 0 rather than throwing.
		assertEquals(0, ViewUtils.GetResourceId(activity, "no_such_name", ViewUtils.ResourceType.string));
	}

	@Test
	public void viewsGoOverUnityAndUnityCanBeHidden() throws Exception
	{
		Activity activity = Unity.start();
		FrameLayout content = ViewUtils.GetCurrentMainLayout(activity);
		// The content frame holds Unity at index 0 and the overlay group at index 1.
		ViewGroup overlay = (ViewGroup) content.getChildAt(1);
		View view = new View(activity);
		ViewUtils.ShowView(activity, view);
		assertSame(overlay, view.getParent());
		// Showing a view that is already shown must not add a second copy to the overlay.
		ViewUtils.ShowView(activity, view, new ViewGroup.LayoutParams(10, 10));
		assertEquals(1, overlay.getChildCount());
		ViewUtils.HideView(activity, view);
		assertNull(view.getParent());

		View unityView = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		ViewUtils.ShowUnity(false);
		assertEquals(View.INVISIBLE, unityView.getVisibility());
		ViewUtils.ShowUnity(true);
		assertEquals(View.VISIBLE, unityView.getVisibility());

		boolean[] ran = new boolean[1];
		ViewUtils.RunOnUIThreadAndJoin(activity, new Thread(() -> ran[0] = true));
		assertTrue(ran[0]);

		// From another thread it returns only once the UI thread has run the work.
		boolean[] seen = new boolean[2];
		Thread worker = new Thread(() -> {
			ViewUtils.RunOnUIThreadAndJoin(activity, new Thread(() -> seen[0] = true));
			seen[1] = seen[0];
		});
		worker.start();
		worker.join(200);
		// The worker blocks until its work runs on the UI thread, so the test keeps draining the
		// UI queue until the worker ends.
		while (worker.isAlive())
		{
			Unity.idle();
			worker.join(10);
		}
		assertTrue(seen[1]);
	}

	/**
	 * Qualifiers set the display's natural shape before the activity starts; the rotation is
	 * applied afterwards.
	 */
	private static int orientation(String qualifiers, int rotation)
	{
		RuntimeEnvironment.setQualifiers(qualifiers);
		Activity activity = Unity.start();
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
		return ViewUtils.GetScreenOrientation(activity);
	}

	@Test
	public void screenOrientationFollowsRotationAndNaturalShape()
	{
		// Results are ActivityInfo codes: 1 portrait, 0 landscape, 9 reverse portrait, 8 reverse
		// landscape.
		assertEquals(1, orientation("port", Surface.ROTATION_0));
		assertEquals(9, orientation("port", Surface.ROTATION_180));
		assertEquals(0, orientation("land", Surface.ROTATION_0));
		assertEquals(8, orientation("land", Surface.ROTATION_270));
		assertEquals(0, orientation("land", Surface.ROTATION_90));
		assertEquals(1, orientation("port", Surface.ROTATION_90));
	}
}
