/*
 * Static entry points that pass calls on to ClipboardUtils, MiscUtils, ViewUtils and FileUtils,
 * each using UnityPlayer.currentActivity as the activity. Calls that answer later go through a
 * UnityCallback built from a game object name and a method name. GetToastDuration and the two
 * version getters return their value directly. SetAndroidOBB stores state on FileUtils that its
 * asset readers consult, so it must come before any asset access.
 */
package com.obsazo.Utils;

import android.content.pm.PackageManager;

import com.obsazo.Utils.Callbacks.UnityCallback;
import com.unity3d.player.UnityPlayer;

public class AndroidBridge {

    // Clipboard
    public static void GetClipboard(String gameobject, String method) {
        // The text is handed to the callback rather than returned; an empty clipboard gives an
        // empty string.
        ClipboardUtils.ReadFromClipboard(UnityPlayer.currentActivity, new UnityCallback(gameobject, method));
    }

    public static void SetCliboardText(String label, String text) {
        ClipboardUtils.CopyToClipboard(UnityPlayer.currentActivity, label, text);
    }

    // Misc Utils
    public static void TransferToCameraRoll(String path, String gameobject, String method) {
        MiscUtils.TransferToCameraRoll(UnityPlayer.currentActivity, path, new UnityCallback(gameobject, method));
    }

    public static void RequestPermission(String permissions, String gameobject, String method) {
        // Permissions arrive as one string joined by "/", the format ConversionUtils.ArrayToString
        // produces, so "a/b" becomes {"a", "b"}.
        String[] permissionsArray = permissions.split("/");
        MiscUtils.RequestPermission(UnityPlayer.currentActivity, permissionsArray, new UnityCallback(gameobject, method));
    }

    // View Utils
    public static void PauseUnity(boolean pause) {
        ViewUtils.PauseUnity(pause);
    }

    public static void HidePopup() {
        ViewUtils.HidePopup();
    }

    public static void ShowTimePicker(String title, String message, int hour, int minute, boolean is24HourView, String gameobject, String method) {
        ViewUtils.ShowTimePicker(UnityPlayer.currentActivity, title, message, hour, minute, is24HourView, new UnityCallback(gameobject, method));
    }

    public static void ShowDatePicker(String title, String message, int year, int month, int day, int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay, String gameobject, String method) {
        ViewUtils.ShowDatePicker(UnityPlayer.currentActivity, title, message, year, month, day, minYear, minMonth, minDay, maxYear, maxMonth, maxDay, new UnityCallback(gameobject, method));
    }

    public static void ShowLoadingPopup(String message) {
        ViewUtils.ShowLoadingPopup(UnityPlayer.currentActivity, message);
    }

    public static void ShowPopup(String title, String message, String positiveButton, String negativeButton, String gameobject, String method) {
        ViewUtils.ShowPopup(UnityPlayer.currentActivity, title, message, negativeButton, positiveButton, new UnityCallback(gameobject, method));
    }

    public static void ShowToast(String message) {
        ViewUtils.ShowToast(UnityPlayer.currentActivity, message);
    }

    public static void HideToast() {
        ViewUtils.HideToast();
    }

    public static int GetToastDuration() {
        return ViewUtils.GetToastDuration();
    }

    // File Utils
    public static void SetAndroidOBB(boolean isOBB, String dataPath) {
        // Both fields are static, so the mode holds for every later FileUtils asset call until it
        // is set again. With isOBB true, assets are read from the zip at dataPath instead of the
        // apk.
        FileUtils.isOBB = isOBB;
        FileUtils.dataPath = dataPath;
    }

    public static void OpenFile(String filePath, String type) {
        FileUtils.OpenFile(filePath, type, UnityPlayer.currentActivity);
    }

    public static String GetVersionName() {
        // Looks up this app's own package; if that lookup fails, the stack trace is printed and an
        // empty string is returned.
        try {
            return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String GetVersionCode() {
        try {
            // versionCode is an int, turned into a string so both getters share one return type
            // and the same empty-string failure value.
            return String.valueOf(UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
