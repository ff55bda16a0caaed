/*
 * Saves and reads typed values in one private SharedPreferences store named after the activity's
 * package name, so every method here shares the same keys. Each setter opens an editor, writes one
 * value and commits it synchronously before returning. Bytes and arrays are stored as strings
 * produced by ConversionUtils, and the matching getters read those strings back and hand them to
 * the reverse converter. Getters fall back to "", 0 or false when a key is missing.
 */
package com.obsazo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPrefUtils
{
	public static void SetPref(Activity activity, String key, String val)
	{
		// commit() writes to disk before returning and its boolean result is ignored; each
		// overload repeats this open-edit-commit sequence.
		SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
		editor.putString(key, val);
		editor.commit();
	}

    public static void SetPref(Activity activity, String key, long val)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
        editor.putLong(key, val);
        editor.commit();
    }

	/**
	 * A single byte is stored as its decimal text, e.g. 5 becomes "5", so it must be read with
	 * GetBytePref rather than GetIntPref.
	 */
	public static void SetPref(Activity activity, String key, byte val)
	{
		SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
		editor.putString(key, String.valueOf(val));
		editor.commit();
	}

	/**
	 * The boxed Integer is unboxed for putInt, so a null value throws NullPointerException; the
	 * Float and Boolean overloads behave the same way.
	 */
	public static void SetPref(Activity activity, String key, Integer val)
	{
		SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static void SetPref(Activity activity, String key, Float val)
	{
		SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
		editor.putFloat(key, val);
		editor.commit();
	}

	public static void SetPref(Activity activity, String key, Boolean val)
	{
		SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

    /**
     * Byte arrays are kept as strings, so GetByteArrayPref, which reverses
     * ConversionUtils.BytesToString, is the matching reader.
     */
    public static void SetPref(Activity activity, String key, byte[] val)
    {
    	SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
        editor.putString(key, ConversionUtils.BytesToString(val));
		editor.commit();
    }

    /**
     * Any object array becomes one string; it can be read back only through the typed array
     * getters below, whose parsers must accept that format.
     */
    public static void SetPref(Activity activity, String key, Object[] val)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),	Context.MODE_PRIVATE).edit();
        editor.putString(key, ConversionUtils.ArrayToString(val));
        editor.commit();
    }

	public static String GetStringPref(Activity activity, String key)
	{
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
	}

	public static byte GetBytePref(Activity activity, String key)
	{
		// A missing key yields "", and Byte.valueOf rejects that with NumberFormatException, so
		// only keys written by the byte setter should be read here.
		return Byte.valueOf(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, ""));
	}

    public static Long GetLongPref(Activity activity, String key)
    {
        // SharedPreferences throws ClassCastException if the key was stored with a different type,
        // such as a value written by the byte or array setters.
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getLong(key, 0);
    }

	public static Integer GetIntPref(Activity activity, String key)
	{
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static Float GetFloatPref(Activity activity, String key)
	{
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getFloat(key, 0);
	}

	public static Boolean GetBoolPref(Activity activity, String key)
	{
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean(key, false);
	}

    public static Long[] GetLongArrayPref(Activity activity, String key)
    {
        // A missing key passes "" to the converter, so the empty-input result depends on
        // ConversionUtils.
        String strArray = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, "");

        return ConversionUtils.StringToLongArray(strArray);
    }

	public static Integer[] GetIntArrayPref(Activity activity, String key)
	{
		String strArray = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, "");

		return ConversionUtils.StringToIntegerArray(strArray);
	}

	public static Float[] GetFloatArrayPref(Activity activity, String key)
	{
		String strArray = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, "");

		return ConversionUtils.StringToFloatArray(strArray);
	}

	public static Boolean[] GetBoolArrayPref(Activity activity, String key)
	{
		String strArray = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, "");

		return ConversionUtils.StringToBoolArray(strArray);
	}

    public static byte[] GetByteArrayPref(Activity activity, String key)
	{
		String strArray = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString(key, "");

		return ConversionUtils.StringToBytes(strArray);
	}

}
