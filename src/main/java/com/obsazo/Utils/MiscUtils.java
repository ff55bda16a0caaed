package com.obsazo.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.obsazo.Utils.Callbacks.GenericCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MiscUtils {

    public static void TransferToCameraRoll(final Activity activity, final String path, final GenericCallback callback) {
        // Runs after the permission outcome. It registers the existing file at path as a PNG in
        // MediaStore and reports true only if the insert returned a URI.
        GenericCallback onProcessDone = new GenericCallback() {
            @Override
            public void callBack(Boolean result) {
                if(result) {
                    File output = new File(path);
                    if(!output.exists()) {
                        callback.callBack(false);
                    }
                    else {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, output.getName());
                        values.put(MediaStore.Images.Media.DESCRIPTION, ViewUtils.GetString(activity, "app_name"));
                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                        // Only the path is recorded, and the file is not copied.
                        values.put(MediaStore.MediaColumns.DATA, path);

                        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        callback.callBack(uri != null);
                    }
                }
                else {
                    callback.callBack(false);
                }
            }
        };

        // Before M, storage permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onProcessDone.callBack(true);
        }
        else { // ask for write permission
            RequestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, onProcessDone);
        }
    }

    // Permissions
    private static HashMap<String, RequestObject> requests = new HashMap<>();
    // Counts every request made, so no two pending requests share an index.
    private static int requestCount;
    // Set while pending requests are asked again; see ReaskForPermissions.
    private static boolean reasking;


    /**
     * Pending requests are kept in a static map keyed by "perm1/perm2:index". The callback fires
     * at once when nothing is missing.
     */
    @SuppressLint("NewApi")
    public static void RequestPermission(Activity activity, String[] permissions, GenericCallback callback) {
        // Check if using old OS that don't neeed permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.callBack(true);
            return;
        }

        // It's above marshmallow, so we have to ask for approval
        ArrayList<String> permissionsList = new ArrayList<>();

        // Only permissions not yet granted go into the request and the key.
        for(int i = 0; i < permissions.length; i ++) {
            if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissions[i]);
            }
        }

        // we already have permission
        if(permissionsList.size() == 0) {
            callback.callBack(true);
            return;
        }

        // otherwise store the pending request and ask for the missing permissions
        int index = requestCount++;
        String[] permissionsArray = permissionsList.toArray(new String[permissionsList.size()]);

        // For example, two missing permissions at index 0 give "A/B:0".
        String key = ConversionUtils.ArrayToString(permissionsArray) + ":" + index;

        RequestObject request = new RequestObject(activity, callback, index, permissionsArray);

        // Kept until a matching result arrives.
        requests.put(key, request);

        // The index doubles as the request code and comes back in the result.
        activity.requestPermissions(permissionsArray, index);
    }

    /**
     * Android answers a request made while another is open with an empty result at once. That
     * answer, arriving while the requests are asked again, is left alone: the request stays
     * pending and is asked again after the open one is answered.
     */
    @SuppressLint("NewApi")
    private static void ReaskForPermissions(Activity activity) {
        if(reasking) {
            return;
        }
        reasking = true;
        for(RequestObject request : requests.values()) {
            if(activity == request.currentActivity) {
                activity.requestPermissions(request.permissions, request.index);
            }
        }
        reasking = false;
    }

    /**
     * Takes a request code, permissions and grant results from a permission result. An empty
     * permissions array means the dialog was interrupted, so pending requests are sent again.
     */
    public static void DidReceivePermissionResult(Activity activity, int index, String[] permissions, int[] grantResults) {
        if(permissions.length == 0) {
            ReaskForPermissions(activity);
            return;
        }
        // A matching key needs the same permissions in the same order and the same index as when
        // the request was made.
        String key = ConversionUtils.ArrayToString(permissions) + ":" + index;

        // Results with no pending entry are ignored, and no callback fires.
        if(requests.containsKey(key)) {
            RequestObject request = requests.get(key);
            for(int i = 0; i < permissions.length; i ++) {
                // Permission denied
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // One denial is enough to fail. The entry is removed before the callback, so
                    // each request is answered once.
                    requests.remove(key);
                    ReaskForPermissions(activity);
                    request.callback.callBack(false);
                    return;
                }
            }
            requests.remove(key);
            // Requests that waited for this one are asked now.
            ReaskForPermissions(activity);
            request.callback.callBack(true);
        }
    }
}
