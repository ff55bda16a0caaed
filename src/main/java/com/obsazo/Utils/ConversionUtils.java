/*
 * Converts between arrays and "/"-joined strings, between bytes and hex or bit strings, and
 * between short and byte arrays. The join and split helpers undo each other for values whose text
 * has no "/", which lets arrays such as permission lists travel as one string. Every method is
 * static and keeps no state.
 */
package com.obsazo.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConversionUtils {
    /**
     * Joins with "/" between elements, so {1, 2, 3} gives "1/2/3". An empty array gives "", and a
     * null element appears as "null".
     */
    public static String ArrayToString(Object[] arr) {
        String result = "";
        boolean first = true;
        for(int i = 0; i < arr.length; i++) {
            if(first) {
                result += arr[i];
                first = false;
            }
            else {
                result += "/" + arr[i];
            }
        }
        return result;
    }

    public static Long[] StringToLongArray(String text) {
        // split drops trailing empty parts, so "1/2/" gives two values. "" gives one empty part,
        // which parseLong rejects with a NumberFormatException.
        String[] unconverted = text.split("/");
        Long[] converted = new Long[unconverted.length];
        for(int i = 0; i < unconverted.length; i ++) {
            converted[i] = Long.parseLong(unconverted[i]);
        }
        return converted;
    }

    public static Integer[] StringToIntegerArray(String text) {
        String[] unconverted = text.split("/");
        Integer[] converted = new Integer[unconverted.length];
        for(int i = 0; i < unconverted.length; i ++) {
            converted[i] = Integer.parseInt(unconverted[i]);
        }
        return converted;
    }

    public static Float[] StringToFloatArray(String text) {
        String[] unconverted = text.split("/");
        Float[] converted = new Float[unconverted.length];
        for(int i = 0; i < unconverted.length; i ++) {
            converted[i] = Float.parseFloat(unconverted[i]);
        }
        return converted;
    }

    public static Boolean[] StringToBoolArray(String text) {
        String[] unconverted = text.split("/");
        Boolean[] converted = new Boolean[unconverted.length];
        for(int i = 0; i < unconverted.length; i ++) {
            // parseBoolean never throws: anything other than "true", in any letter case, becomes
            // false, including an empty part.
            converted[i] = Boolean.parseBoolean(unconverted[i]);
        }
        return converted;
    }

    /**
     * Convert a byte array to a hex string
     * @param bytes
     * @return
     */
    public static String BytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff" rather than as a
            // negative value.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Convert a hex string to a byte array
     * @param s
     * @return byte array
     */
    public static byte[] StringToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters makes one byte: "1f" gives (1 << 4) + 15 = 31. The length
            // must be even, since an odd length reads past the end at charAt(i+1).
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Convert a byte to a binary string
     * @param b
     * @return string
     */
    public static String ByteToBits(byte b) {
        StringBuilder str = new StringBuilder(8);

        for (int i = 0; i < 8; i++)
        {
            // Shifting left by i moves bit 7 - i into the 0x80 position, so bits come out most
            // significant first: 5 gives "00000101".
            if((b << (i % 8) & 0x80) == 0) str.append('0');
            else str.append('1');
        }

        return str.toString();
    }

    /**
     * Convert a byte array to a binary string
     * @param b
     * @return string
     */
    public static String BytesToBits(byte[] b) {
        StringBuilder str = new StringBuilder(8 * b.length);
        for (int i = 0; i < b.length * 8; i++)
        {
            // Output bit i is bit 7 - i % 8 of byte i / 8, so bytes keep array order and each is
            // written most significant bit first.
            if((b[i / 8] << (i % 8) & 0x80) == 0) str.append('0');
            else str.append('1');
        }
        return str.toString();
    }

    /**
     * Convert a byte array to an array that has opposite order
     * @param b
     * @return array
     */
    public static byte[] LittleToBigEndian(byte[] b) {
        // Reverses the given array in place and returns that same array, so the caller's array
        // changes too: {1, 2, 3} becomes {3, 2, 1}.
        int left = 0;
        int right = b.length - 1;
        while (left < right) {
            byte temp = b[left];
            b[left] = b[right];
            b[right] = temp;

            left++;
            right--;
        }
        return b;
    }

    public static byte[] ShortsToBytes(short[] shorts, ByteOrder order) {
        byte[] bytes = new byte[shorts.length * 2];
        // The order sets the byte layout: 0x0102 becomes {1, 2} in BIG_ENDIAN and {2, 1} in
        // LITTLE_ENDIAN.
        ByteBuffer.wrap(bytes).order(order).asShortBuffer().put(shorts);
        return bytes;
    }

    public static short[] BytesToShorts(byte[] bytes, ByteOrder order) {
        // An odd trailing byte is dropped, because integer division halves the length.
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(order).asShortBuffer().get(shorts);
        return shorts;
    }
}
