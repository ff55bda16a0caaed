package com.obsazo.Utils;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	private static AlertDialog press(int button)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		Unity.idle();
		return dialog;
	}

	@Test
	public void popupButtonsCarryTheirTextsAndAnswers()
	{
		Unity.start();
		AndroidBridge.ShowPopup("Title", "Message", "OK", "Cancel", "go", "m");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("go.m(1)", Unity.last());

		AndroidBridge.ShowPopup("Title", "Message", "OK", "Cancel", "go", "m");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("go.m(0)", Unity.last());
	}
}
