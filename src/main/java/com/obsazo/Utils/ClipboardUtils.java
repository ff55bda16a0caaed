package com.obsazo.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

import com.obsazo.Utils.Callbacks.UnityCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Both clipboard calls post their work to the UI thread and return at once, so results reach the
 * caller only through the callback.
 */
public class ClipboardUtils {

    @SuppressLint("NewApi")
    public static void CopyToClipboard(final Activity activity, final String label, final String text) {
        // The Thread is only used as a Runnable and is never started. runOnUiThread calls its
        // run() on the UI thread.
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                try {
                    // Before Honeycomb only the text-only android.text.ClipboardManager exists.
                    // ClipData needs API 11.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(label, text);
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                    // A failed copy is only logged, and the caller is not told.
                    e.printStackTrace();
                }
            }
        }));
    }

    @SuppressLint("NewApi")
    public static void ReadFromClipboard(final Activity activity, final UnityCallback unityCallback) {
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                String pasteData = "";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    pasteData = clipboard.getText().toString();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboard.getPrimaryClip();
                    // An empty clipboard leaves pasteData as "", so the callback still fires with
                    // "".
                    if (clipData != null) {
                        // Only the first item of the clip is read, and any further items are
                        // ignored.
                        ClipData.Item item = clipData.getItemAt(0);
                        CharSequence text = CoerceToText(context, item);
                        pasteData = text.toString();
                    }
                }
                // Runs on the UI thread once per read, including the empty case.
                unityCallback.callBack(pasteData);
            }
        }));
    }

    /**
     * Falls back in a fixed order: explicit text, then the URI's content read as text, then the
     * URI string, then the intent in intent: form, and finally "".
     */
    @SuppressLint("NewApi")
    private static CharSequence CoerceToText(Context context, ClipData.Item item) {
        // If this Item has an explicit textual value, simply return that.
        CharSequence text = item.getText();
        if (text != null) {
            Log.d("Unity", "CoerceToText : Got text - " + text);
            return text;
        }

        // If this Item has a URI value, try using that.
        Uri uri = item.getUri();

        if (uri != null) {

            // First see if the URI can be opened as a plain text stream
            // (of any sub-type).  If so, this is the best textual
            // representation for it.
            FileInputStream stream = null;
            try {
                // Ask for a stream of the desired type.
                AssetFileDescriptor descr = context.getContentResolver()
                        .openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                // Content is decoded as UTF-8 whatever charset the provider used.
                InputStreamReader reader = new InputStreamReader(
                        stream, "UTF-8");

                // Got it...  copy the stream into a local string and return it.
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                int len;
                // Reads up to 8192 chars per pass until read() signals end of stream.
                while ((len = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }
                Log.d("Unity", "CoerceToText : Got text - builder.toString() - " + builder.toString());
                return builder.toString();

            } catch (FileNotFoundException e) {
                Log.d("Unity", "CoerceToText : FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("Unity", "CoerceToText : IOException");
                e.printStackTrace();
            } catch (SecurityException e) {
                // Another app's content that this app holds no grant to read.
                Log.d("Unity", "CoerceToText : SecurityException");
                e.printStackTrace();
            } finally {
                // Closed on every path out of the try, and a failure to close is only logged.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e1) {
                        Log.d("Unity", "IOException : IOException");
                        e1.printStackTrace();
                    }
                }
            }
            
            // Reached only when the stream could not be opened or read, or reading was refused.
            Log.d("Unity", "CoerceToText : Got text - uri.toString() - " + uri.toString());
            // We coudn't open the URI as a stream, so the best we can do
            // is return the URI.
            return uri.toString();
        }

        // If this Item has an Intent value, convert it to a string
        // representation.
        Intent intent = item.getIntent();
        if (intent != null) {
            Log.d("Unity", "CoerceToText : Got text - intent.toUri - " + intent.toUri(Intent.URI_INTENT_SCHEME));
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }
        // The item holds neither text, URI nor intent
        return "";
    }
}
