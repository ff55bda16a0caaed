/*
 * Round-trips each value kind through PlayerPrefUtils, checks the defaults for missing keys, and
 * pins the text and byte forms ConversionUtils produces. Array prefs are written as Object arrays
 * and read back as boxed arrays of the requested kind.
 */
package com.obsazo.Utils;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class ValuesTest
{
	@Test
	public void playerPrefsSurviveARoundTrip()
	{
		Activity activity = Unity.start();
		PlayerPrefUtils.SetPref(activity, "string", "text");
		// 2^40 does not fit an int, so this checks that the full long is kept.
		PlayerPrefUtils.SetPref(activity, "long", 1L << 40);
		PlayerPrefUtils.SetPref(activity, "byte", (byte) -5);
		PlayerPrefUtils.SetPref(activity, "int", Integer.valueOf(7));
		PlayerPrefUtils.SetPref(activity, "float", Float.valueOf(1.5f));
		PlayerPrefUtils.SetPref(activity, "bool", Boolean.TRUE);
		PlayerPrefUtils.SetPref(activity, "bytes", new byte[] { 1, (byte) 0xfe });
		PlayerPrefUtils.SetPref(activity, "longs", new Object[] { 1L, -2L });
		PlayerPrefUtils.SetPref(activity, "ints", new Object[] { 3, 4 });
		PlayerPrefUtils.SetPref(activity, "floats", new Object[] { 0.5f });
		PlayerPrefUtils.SetPref(activity, "bools", new Object[] { true, false });

		assertEquals("text", PlayerPrefUtils.GetStringPref(activity, "string"));
		assertEquals(Long.valueOf(1L << 40), PlayerPrefUtils.GetLongPref(activity, "long"));
		// The byte comes back signed, as -5.
		assertEquals(-5, PlayerPrefUtils.GetBytePref(activity, "byte"));
		assertEquals(Integer.valueOf(7), PlayerPrefUtils.GetIntPref(activity, "int"));
		assertEquals(Float.valueOf(1.5f), PlayerPrefUtils.GetFloatPref(activity, "float"));
		assertEquals(Boolean.TRUE, PlayerPrefUtils.GetBoolPref(activity, "bool"));
		// 0xfe round-trips as the signed byte -2.
		assertArrayEquals(new byte[] { 1, (byte) 0xfe }, PlayerPrefUtils.GetByteArrayPref(activity, "bytes"));
		assertArrayEquals(new Long[] { 1L, -2L }, PlayerPrefUtils.GetLongArrayPref(activity, "longs"));
		assertArrayEquals(new Integer[] { 3, 4 }, PlayerPrefUtils.GetIntArrayPref(activity, "ints"));
		assertArrayEquals(new Float[] { 0.5f }, PlayerPrefUtils.GetFloatArrayPref(activity, "floats"));
		assertArrayEquals(new Boolean[] { true, false }, PlayerPrefUtils.GetBoolArrayPref(activity, "bools"));
	}

	@Test
	public void missingPrefsGiveTheDefaults()
	{
		Activity activity = Unity.start();
		assertEquals("", PlayerPrefUtils.GetStringPref(activity, "none"));
		// A missing key gives 0, 0, 0.0, false and "" for the scalar kinds.
		assertEquals(Long.valueOf(0), PlayerPrefUtils.GetLongPref(activity, "none"));
		assertEquals(Integer.valueOf(0), PlayerPrefUtils.GetIntPref(activity, "none"));
		assertEquals(Float.valueOf(0), PlayerPrefUtils.GetFloatPref(activity, "none"));
		assertEquals(Boolean.FALSE, PlayerPrefUtils.GetBoolPref(activity, "none"));
		// A missing byte array comes back empty, not null.
		assertEquals(0, PlayerPrefUtils.GetByteArrayPref(activity, "none").length);
		// A missing bool array gives one false element, not an empty array.
		assertArrayEquals(new Boolean[] { false }, PlayerPrefUtils.GetBoolArrayPref(activity, "none"));
	}

	@Test
	public void conversionsAsTheirCommentsGiveThem()
	{
		// null prints as "null", and the elements are joined with "/".
		assertEquals("a/1/null", ConversionUtils.ArrayToString(new Object[] { "a", 1, null }));
		assertEquals("", ConversionUtils.ArrayToString(new Object[0]));
		// Only "true" in any letter case is true; any other word reads as false.
		assertArrayEquals(new Boolean[] { true, false, false }, ConversionUtils.StringToBoolArray("TRUE/no/false"));
		// Empty text does not give an empty array; parsing it throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> ConversionUtils.StringToLongArray(""));
		// Each byte becomes two lowercase hex digits, so -1 gives "ff" and 127 gives "7f".
		assertEquals("00ff7f", ConversionUtils.BytesToString(new byte[] { 0, -1, 127 }));
		assertArrayEquals(new byte[] { 0, -1, 127 }, ConversionUtils.StringToBytes("00ff7f"));
		// Eight bits, most significant first, zero-padded: 5 gives 00000101.
		assertEquals("00000101", ConversionUtils.ByteToBits((byte) 0x05));
		// The bits of each byte are concatenated in array order: 0x80 then 0x01.
		assertEquals("1000000000000001", ConversionUtils.BytesToBits(new byte[] { (byte) 0x80, 0x01 }));
		// Reverses the byte order of the whole array.
		assertArrayEquals(new byte[] { 3, 2, 1 }, ConversionUtils.LittleToBigEndian(new byte[] { 1, 2, 3 }));
		short[] shorts = { 0x0102 };
		// 0x0102 gives 1, 2 big-endian and 2, 1 little-endian.
		assertArrayEquals(new byte[] { 1, 2 }, ConversionUtils.ShortsToBytes(shorts, ByteOrder.BIG_ENDIAN));
		assertArrayEquals(new byte[] { 2, 1 }, ConversionUtils.ShortsToBytes(shorts, ByteOrder.LITTLE_ENDIAN));
		// The odd trailing byte 9 is dropped, and 2, 1 read little-endian gives 0x0102.
		assertArrayEquals(shorts, ConversionUtils.BytesToShorts(new byte[] { 2, 1, 9 }, ByteOrder.LITTLE_ENDIAN));
	}
}
