/*
 * Drives the native dialogs and toasts that the bridge opens, by clicking their buttons or
 * cancelling them through Robolectric's shadows, then reads what reached Unity. Answers are posted
 * to the UI thread, so press idles the main looper before anything is checked; Unity.received does
 * the same. The tests cover popups, the loading popup, time and date pickers, toasts, and how
 * Unity's pause state changes.
 */
package com.obsazo.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	/**
	 * The latest dialog must be an AlertDialog, which includes the picker dialogs. Idling
	 * afterwards lets the posted answer reach the log.
	 */
	private static void press(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Unity.idle();
	}

	@Test
	public void popupButtonsCarryTheirTextsAndAnswers()
	{
		Unity.start();
		AndroidBridge.ShowPopup("Title", "Message", "OK", "Cancel", "go", "m");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button answers 1 and the negative button answers 0.
		assertEquals("go.m(1)", Unity.last());

		AndroidBridge.ShowPopup("Title", "Message", "OK", "Cancel", "go", "m");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("go.m(0)", Unity.last());
	}

	@Test
	public void onePopupAtATimeAndTheLoadingPopupStaysUntilHidden()
	{
		Unity.start();
		AndroidBridge.ShowPopup("Title", "Message", "OK", "", "go", "m");
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		// An empty negative text hides that button rather than showing an empty one.
		assertEquals(View.GONE, popup.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		AndroidBridge.ShowLoadingPopup("Loading");
		// Opening the loading popup closes the open popup, so only one is shown at a time.
		assertFalse(popup.isShowing());
		Dialog loading = ShadowDialog.getLatestDialog();
		loading.onBackPressed();
		// Back does not close the loading popup; only HidePopup does.
		assertTrue(loading.isShowing());
		AndroidBridge.HidePopup();
		assertFalse(loading.isShowing());
	}

	@Test
	public void timePickerGivesPaddedTimeOrEmptyOnCancel()
	{
		Unity.start();
		AndroidBridge.ShowTimePicker("Time", "", 7, 5, true, "go", "time");
		press(DialogInterface.BUTTON_POSITIVE);
		AndroidBridge.ShowTimePicker("Time", "", 13, 45, true, "go", "time");
		ShadowDialog.getLatestDialog().cancel();
		// Hour 7 and minute 5 are zero-padded to "07:05". Cancelling sends empty text.
		assertEquals(Arrays.asList("go.time(07:05)", "go.time()"), Unity.received());
	}

	@Test
	public void pickersWithoutCallbackCloseQuietly()
	{
		Activity activity = Unity.start();
		// With a null callback, cancelling or pressing must neither throw nor send anything, and
		// the last dialog must end up closed.
		ViewUtils.ShowTimePicker(activity, "OK", "Cancel", 7, 5, true, null);
		ShadowDialog.getLatestDialog().cancel();
		// The arguments are year 2020, month 3, day 9, then the lower bound (-1, 1, 1) and the
		// upper bound (-1, 1, 1).
		ViewUtils.ShowDatePicker(activity, "OK", "Cancel", 2020, 3, 9, -1, 1, 1, -1, 1, 1, null);
		press(DialogInterface.BUTTON_NEGATIVE);
		ViewUtils.ShowDatePicker(activity, "OK", "Cancel", 2020, 3, 9, -1, 1, 1, -1, 1, 1, null);
		ShadowDialog.getLatestDialog().cancel();
		Unity.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Calendar.MONTH counts from zero, so March prints as 2.
	 */
	private static String day(long millis)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.YEAR) + "/" + calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void datePickerGivesOneBasedDateWithinBoundsOrEmptyOnCancel()
	{
		Unity.start();
		AndroidBridge.ShowDatePicker("OK", "Cancel", 2020, 3, 9, 2020, 2, 1, 2020, 4, 30, "go", "date");
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The bounds are given with one-based months, 2020/2/1 and 2020/4/30, and read back
		// zero-based as 2020/1/1 and 2020/3/30.
		assertEquals("2020/1/1 2020/3/30", day(picker.getMinDate()) + " " + day(picker.getMaxDate()));
		press(DialogInterface.BUTTON_POSITIVE);
		AndroidBridge.ShowDatePicker("OK", "Cancel", 2020, 3, 9, -1, 1, 1, -1, 1, 1, "go", "date");
		picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// A year of -1 leaves that bound open, and the picker then spans 1 January 1900 to 31
		// December 2100.
		assertEquals("1900/0/1 2100/11/31", day(picker.getMinDate()) + " " + day(picker.getMaxDate()));
		press(DialogInterface.BUTTON_NEGATIVE);
		// The picked date is sent one-based and zero-padded: 2020, 3, 9 becomes "2020-03-09".
		assertEquals(Arrays.asList("go.date(2020-03-09)", "go.date()"), Unity.received());
	}

	@Test
	public void oneToastAtATime()
	{
		Unity.start();
		AndroidBridge.ShowToast("first");
		Toast first = ShadowToast.getLatestToast();
		AndroidBridge.ShowToast("second");
		// Showing a second toast cancels the first.
		assertTrue(shadowOf(first).isCancelled());
		assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
		AndroidBridge.HideToast();
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	@Test
	public void unityPausesAndResumesOncePerChange()
	{
		Unity.start();
		AndroidBridge.PauseUnity(false);
		// Clearing the log drops the resume logged by the first call, so only the four calls below
		// are counted.
		ShadowLog.clear();
		AndroidBridge.PauseUnity(true);
		AndroidBridge.PauseUnity(true);
		AndroidBridge.PauseUnity(false);
		AndroidBridge.PauseUnity(false);
		// A repeated value logs nothing more; only a change reaches UnityPlayer.
		assertEquals(Arrays.asList("pause", "resume"), Unity.logged("UnityPlayer"));
	}
}
