/*
 * Lays Android views over a Unity player and drives dialogs for it; SetViews must run first,
 * because the overlay, player and surface it stores in static fields are used by ShowView,
 * HideView, PauseUnity and ShowUnity. Pickers and popups report back through GenericCallback, with
 * "" or a number as the result. Only one popup and one toast are tracked at a time, and showing a
 * new one first removes the old. RunOnUIThreadAndJoin lets a background caller run work on the UI
 * thread and block until it ends.
 */
package com.obsazo.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obsazo.Utils.Callbacks.GenericCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class ViewUtils
{
	/**
	 * Constant names are passed through toString() as the resource type for getIdentifier, so they
	 * must match Android resource type names exactly, lowercase included.
	 */
	public enum ResourceType
	{
		layout,
		drawable,
		string,
		anim,
		raw,
		id
	}

	/**
	 * Static state shared across all calls; until SetViews runs these are null and the methods
	 * that use them throw NullPointerException.
	 */
	private static UnityPlayer unityPlayer;
	private static RelativeLayout viewHandler;
	private static SurfaceView unityView;
	private static Dialog alertView;
	private static Toast toast;
	/**
	 * Hold the last default or chosen picker time, overwritten on every ShowTimePicker call.
	 */
	private static int hour, min;
	/**
	 * Remembers the pause state so PauseUnity calls pause() or resume() only when the state
	 * actually changes.
	 */
	private static boolean unityPaused;

	public static void SetViews(UnityPlayer _unityPlayer)
	{
		unityPlayer = _unityPlayer;
		// The player's first child is cast to SurfaceView, so this fails if the first child has
		// any other type.
		unityView = (SurfaceView) unityPlayer.getChildAt(0);
		unityView.setZOrderMediaOverlay(false);
		viewHandler = new RelativeLayout(unityPlayer.getContext());
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// addContentView adds the overlay on top of the activity's existing content, so views
		// placed in it draw above Unity's surface.
		UnityPlayer.currentActivity.addContentView(viewHandler, params);
	}

	public static FrameLayout GetCurrentMainLayout(Activity activity) {
		return activity.getWindow().getDecorView().findViewById(android.R.id.content);
	}

	public static void ShowView(final Activity activity, final View view)
	{
		// The Thread is never started; runOnUiThread calls its run(), which runs the wrapped
		// Runnable on the UI thread.
		activity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				viewHandler.addView(view);
			}
		}));
	}

	public static void ShowView(final Activity activity, final View view, final ViewGroup.LayoutParams layout)
	{
		activity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Views already attached to a parent are skipped, so a repeated call does nothing,
				// where addView would throw IllegalStateException.
				if (view.getParent() == null) {
						viewHandler.addView(view, layout);
				}
			}
		}));
	}

	public static void HideView(final Activity activity, final View view)
	{
		activity.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				viewHandler.removeView(view);
			}
		}));
	}

	public static int GetResourceId(Activity activity, String resName, ResourceType type)
	{
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		return activity.getResources().getIdentifier(resName, type.toString(), activity.getPackageName());
	}

	public static String GetString(Activity activity, String stringName)
	{
		int resId = GetResourceId(activity, stringName, ResourceType.string);
		// A name that is not found gives id 0, and getString then throws
		// Resources.NotFoundException.
		return activity.getApplicationContext().getString(resId);
	}

	public static View ViewFromLayout(Activity activity, String layoutName)
	{
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		int resId = GetResourceId(activity, layoutName, ResourceType.layout);

		// Inflating with a null root means the layout_ attributes on the XML root are not applied
		// until the view is added with its own params.
		return layoutInflater.inflate(resId, null);
	}

	public static int GetChildViewIdFromLayout(Activity activity, String layoutName, String viewName)
	{
		View view = ViewFromLayout(activity, layoutName);
		// The id is looked up by name in the package; the inflated view only supplies the
		// Resources object.
		return view.getResources().getIdentifier(viewName, ResourceType.id.toString(), activity.getPackageName());
	}

	public static boolean IsUnityPaused()
	{
		return unityPaused;
	}

	public static void PauseUnity(boolean value)
	{
		if (unityPaused != value)
		{
			if (value)
			{
				unityPlayer.pause();
			}
			else
			{
				unityPlayer.resume();
			}

			unityPaused = value;
		}
	}

	public static void ShowUnity(boolean value)
	{
		// INVISIBLE keeps the surface's space in the layout, unlike GONE.
		unityView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
	}

	// Maps the display rotation to an ActivityInfo screen orientation value
	public static int GetScreenOrientation(final Activity activity)
	{
		int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
		boolean natural = false;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// Natural is true when the screen is taller than wide at 0 or 180 degrees, or wider than
		// tall at 90 or 270. For example, 1080x1920 at ROTATION_0 gives natural, so PORTRAIT; a
		// 1920x1200 screen at ROTATION_0 is not natural, so LANDSCAPE. A square screen is never
		// natural.
		if (((orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) &&
			height > width) ||
			((orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) &&
			width > height))
		{
			natural = true;
		}
		else
		{
			natural = false;
		}

		if (natural)
		{
			if (orientation == Surface.ROTATION_0)
			{
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else if (orientation == Surface.ROTATION_90)
			{
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else if (orientation == Surface.ROTATION_180)
			{
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			else if (orientation == Surface.ROTATION_270)
			{
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}

			// Reached only for a rotation value outside the four Surface constants.
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		else
		{
			if (orientation == Surface.ROTATION_0)
			{
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else if (orientation == Surface.ROTATION_90)
			{
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else if (orientation == Surface.ROTATION_180)
			{
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			else if (orientation == Surface.ROTATION_270)
			{
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}

			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	public static void ShowTimePicker(Activity activity, String okText, String cancelText, int defaultHour, int defaultMin, boolean is24HourView, final GenericCallback callback)
	{
		hour = defaultHour;
		min = defaultMin;

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				hour = hourOfDay;
				min = minute;

				if (callback != null)
				{
					// Single digits get a leading zero, so 7 and 5 become "07:05"; 12 stays "12".
					String hourString = hour > 9 ? "" + hour : "0" + hour;
					String minuteString = min > 9 ? "" + min : "0" + min;
					callback.callBack(hourString + ":" + minuteString);
				}
			}
		};

		TimePickerDialog timePickerDialog = new TimePickerDialog(activity, onTimeSetListener, hour, min, is24HourView);
		timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (callback != null)
				{
					// Dismissing the picker with back or an outside touch reports "" instead of a
					// time.
					callback.callBack("");
				}
			}
		});

		timePickerDialog.show();
	}

	public static void ShowDatePicker(
			Activity activity,
            String okText, String cancelText, 
            int defaultYear, int defaultMonth, int defaultDay,
            int minYear, int minMonth, int minDay,
            int maxYear, int maxMonth, int maxDay,
            final GenericCallback callback)
	{
		// defaultMonth is taken as 1-based and converted to Calendar's 0-based month, so 3 becomes
		// 2. The listener is null because the buttons are replaced below.
		final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, null, defaultYear, defaultMonth - 1, defaultDay);
		final DatePicker datePicker = datePickerDialog.getDatePicker();
		final Calendar calendar = Calendar.getInstance();

		DialogInterface.OnClickListener datePickerListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE: //Ok
					{
						if (callback != null)
						{
							// getMonth is 0-based, so 1 is added back; month 0 and day 9 give
							// "-01-09" after the year.
							int month = datePicker.getMonth() + 1;
							int day = datePicker.getDayOfMonth();
							String monthString = month > 9 ? "" + month : "0" + month;
							String dayString = day > 9 ? "" + day : "0" + day;

							callback.callBack(datePicker.getYear() + "-" + monthString + "-" + dayString);
						}
					}
					break;

					case DialogInterface.BUTTON_NEGATIVE: //Cancel
					{
						if (callback != null)
						{
							callback.callBack("");
						}
					}
					break;

					// Any other button, such as a neutral one, reports "" like a cancel.
					default:
					{
						if (callback != null)
						{
							callback.callBack("");
						}
					}
					break;
				}
			}
		};

		// A negative year skips the bound. The shared Calendar keeps the current time of day,
		// because set only changes the date fields.
		if (minYear >= 0)
		{
			calendar.set(minYear, minMonth - 1, minDay);
			datePicker.setMinDate(calendar.getTimeInMillis());
		}

		if (maxYear >= 0)
		{
			calendar.set(maxYear, maxMonth - 1, maxDay);
			datePicker.setMaxDate(calendar.getTimeInMillis());
		}

		// Replacing both default buttons routes every click through datePickerListener, which
		// reads the picker itself.
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, datePickerListener);
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, datePickerListener);

		datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (callback != null)
				{
					callback.callBack("");
				}
			}
		});

		datePickerDialog.show();
	}

	public static void HidePopup()
	{
		// cancel() dismisses the dialog; clearing the field lets a later ShowPopup or
		// ShowLoadingPopup start fresh.
		if (alertView != null)
		{
			alertView.cancel();
			alertView = null;
		}
	}

    public static void ShowPopup(Activity activity, String header, String content, String negativeBtnDescr, String positiveBtnDescr, final GenericCallback callback)
        {
        HidePopup();

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
            {
            public void onClick(DialogInterface dialog, int which)
                {
                switch (which)
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Positive reports 1 and negative reports 0, only while the callback is
                        // valid; closing the dialog with back reports nothing.
                        if (callback != null && callback.isValid())
                            {
                            callback.callBack(1);
                            }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        {
                        if (callback != null && callback.isValid())
                            {
                            callback.callBack(0);
                            }
                        }
                        break;
                    }
                }
            };

    
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(header);
        builder.setMessage(content).setNegativeButton(negativeBtnDescr, clickListener);
        // The negative button is always added; the positive one only for non-empty text, giving a
        // one-button popup otherwise.
        if ((positiveBtnDescr != null) && !positiveBtnDescr.equals("")) {
            builder.setPositiveButton(positiveBtnDescr, clickListener);
        }
        
        alertView = builder.create();
        
        alertView.show();
        }

    public static void ShowLoadingPopup(Activity activity, String header)
        {
        HidePopup();

        alertView = new ProgressDialog(activity);
        alertView.setTitle(header);
        // The spinner cannot be dismissed by the user, so it stays until HidePopup or another
        // popup replaces it.
        alertView.setCancelable(false);
        ((ProgressDialog)alertView).setProgressStyle(ProgressDialog.STYLE_SPINNER);

        alertView.show();
        }

	public static void ShowToast(Activity activity, String text)
	{
		// Cancelling the previous toast makes a new one replace it instead of queueing behind it.
		HideToast();

		toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void HideToast()
	{
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
	}

	public static void RunOnUIThreadAndJoin(Activity activity, final Thread _thread)
    {
        // Called on the UI thread, runOnUiThread runs run() immediately; from any other thread it
        // posts run() to the UI queue. The Thread is never started, so this waits on a latch that
        // counts down once run() has finished.
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    _thread.run();
                }
                finally {
                    done.countDown();
                }
            }
        });
        // If the wait is interrupted, the stack trace is printed and the method returns, possibly
        // before run() has finished.
        try {
            done.await();
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

	public static int GetToastDuration()
	{
        // Returns a fixed 2000, regardless of the duration ShowToast actually uses.
        return 2000;
	}

}
