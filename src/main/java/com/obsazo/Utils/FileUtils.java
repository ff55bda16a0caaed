/*
 * Reads assets either from the apk or, when isOBB is set, from the expansion zip at dataPath, and
 * copies them into the file system. GetAssetFileList, GetAssetFileDescriptor and
 * GetInputStreamFromAssets choose between the two sources. CopyAssetFolder, CopyAsset and
 * ReadAssetFileToBytes build on them, and CopyAsset goes through the stream copier. Other helpers
 * read files or streams into byte arrays, measure media length with MediaPlayer and open a file in
 * another app. Most failures are printed and become null, false, an empty array or zero instead of
 * being thrown.
 */
package com.obsazo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class FileUtils {
    /**
     * Static mode flag and zip path shared by all calls, set through AndroidBridge.SetAndroidOBB.
     * While isOBB is false, dataPath is not read.
     */
    public static boolean isOBB;
    public static String dataPath;

    /**
     * Returns a list of files that are located at a certain path within the apk's assets folder
     * @param activity
     * @param path
     * @return
     */
    public static String[] GetAssetFileList(Activity activity, String path) {
        // In OBB mode the zip is opened again on each call. Every entry whose name starts with
        // "assets/" plus path is returned at any depth, relative to assets, such as
        // "sounds/fx/a.ogg".
        if(isOBB) {
            ArrayList<String> files = new ArrayList<>();
            try {
                ZipResourceFile expansionFile = new ZipResourceFile(dataPath);
                ZipResourceFile.ZipEntryRO[] entries = expansionFile.getAllEntries();
                for (int i = 0; i < entries.length; i++)
                {
                    if (entries[i].mFileName.startsWith("assets/" + path))
                    {
                        files.add(entries[i].mFileName.replace("assets/", ""));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An exception partway through keeps the entries gathered so far; a failure to open
            // the zip gives an empty array.
            return files.toArray(new String[files.size()]);
        }
        else {
            String[] results = new String[0];
            try {
                // AssetManager.list gives only direct child names, such as "fx" rather than
                // "sounds/fx/a.ogg". On IOException the empty array stays.
                results = activity.getAssets().list(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return results;
        }
    }

    /**
     * Opens a file descriptor for a file located at a certain path within the apk's assets folder
     * @param activity
     * @param path
     * @return
     */
    public static AssetFileDescriptor GetAssetFileDescriptor(Activity activity, String path) {
        // Returns null when the asset cannot be opened, so callers must check before use.
        AssetFileDescriptor descriptor = null;
        try {
            if(isOBB) {
                ZipResourceFile expansionFile = new ZipResourceFile(dataPath);
                descriptor = expansionFile.getAssetFileDescriptor("assets/" + path);
            } else {
                descriptor = activity.getAssets().openFd(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return descriptor;
    }

    public static InputStream GetInputStreamFromAssets(Activity activity, String path) {
        // Null on failure, as with the descriptor; the caller owns a non-null stream and must
        // close it.
        InputStream inputStream = null;
        try {
            if(isOBB) {
                ZipResourceFile expansionFile = new ZipResourceFile(dataPath);
                inputStream = expansionFile.getInputStream("assets/" + path);
            } else {
                inputStream = activity.getAssets().open(path);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Copies the files within a folder in the apk's asset sub-dir to a specified sub-dir of the app's persistent data folder
     * @param activity
     * @param srcDir
     * @param dstDir
     * @return Whether the copy was successful or not
     */
    public static boolean CopyAssetFolder(Activity activity, String srcDir, String dstDir) {
        try {
            String[] assetList = GetAssetFileList(activity, srcDir);
            // The expansion zip lists every entry below srcDir by its full path, so in OBB mode
            // the list is cut down to the direct children, as the apk lists them.
            if (isOBB) {
                LinkedHashSet<String> children = new LinkedHashSet<>();
                for (String entry : assetList) {
                    // For srcDir "sounds", the entry "sounds/fx/a.ogg" yields "fx". The set keeps
                    // one copy of each name in first-seen order, and the length test drops an
                    // entry equal to srcDir plus "/".
                    if (entry.startsWith(srcDir + "/") && entry.length() > srcDir.length() + 1) {
                        children.add(entry.substring(srcDir.length() + 1).split("/")[0]);
                    }
                }
                assetList = children.toArray(new String[children.size()]);
            }

            // Creates dstDir and any missing parents; an existing folder is left as it is.
            new File(dstDir).mkdirs();

            boolean result = true;
            for(String asset : assetList) {
                // Names with a dot are copied as files; all others are treated as folders and
                // copied recursively. Each item is tried even after one fails, and &= keeps the
                // result true only if every copy succeeded, so an empty folder gives true.
                if(asset.contains(".")) {
                    // It's a file
                    result &= CopyAsset(
                            activity,
                            srcDir + "/" + asset,
                            dstDir + "/" + asset);
                }
                else {
                    // It's a folder
                    result &= CopyAssetFolder(
                            activity,
                            srcDir+ "/" + asset,
                            dstDir + "/" + asset);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception escapes the listing or the loop.
        return false;
    }

    /**
     * Copies an asset within the apk's assets folder to the specified path
     * @param activity
     * @param assetPath
     * @param outPath
     * @return Whether the copy of the asset was successful
     */
    public static boolean CopyAsset(Activity activity, String assetPath, String outPath) {
        try {
            // A missing asset gives a null stream; the copy then throws, and the catch turns that
            // into false.
            InputStream inputStream = GetInputStreamFromAssets(activity, assetPath);

            // createNewFile makes the file only if it is absent; the FileOutputStream then
            // truncates any existing content, so an old file is overwritten.
            new File(outPath).createNewFile();
            OutputStream os = new FileOutputStream(outPath);
            CopyFile(inputStream, os);
            inputStream.close();
            os.flush();
            os.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void CopyFile(String srcFile, String dstFile) throws IOException {
        // try-with-resources closes both files even when the copy throws, and any error goes on to
        // the caller.
        try (InputStream in = new FileInputStream(new File(srcFile));
             OutputStream out = new FileOutputStream(new File(dstFile))) {
            CopyFile(in, out);
        }
    }

    /**
     * Copies in 1 KB chunks until the end of the stream. Neither stream is closed here, so the
     * caller still owns both.
     */
    public static void CopyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reads in the contents of a file
     * @param file
     * @return
     */
    public static byte[] ReadFileToBytes(File file) {
        // The array is sized from File.length(), which is 0 for a missing file, so that case
        // returns an empty array. Read errors return the array as it stood.
        byte[] data = new byte[(int) file.length()];
        try {
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            stream.read(data, 0, data.length);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads in the contents of an asset file
     * @param activity
     * @param assetPath
     * @return
     */
    public static byte[] ReadAssetFileToBytes(Activity activity, String assetPath) {
        // A missing asset gives null, as a failed read does.
        try (InputStream inputStream = GetInputStreamFromAssets(activity, assetPath)) {
            return inputStream == null ? null : GetBytesFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads to the end of the stream in chunks of up to 65535 bytes and leaves the input open; an
     * IOException gives null.
     */
    public static byte[] GetBytesFromInputStream(InputStream inputStream){
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[65535];
            for (int len; (len = inputStream.read(buffer)) != -1;)
                output.write(buffer, 0, len);
            output.flush();
            return output.toByteArray();
        } catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    public static long GetDurationOfMediaFile(Context context, Object descriptor) {

        long duration = 0;

        MediaPlayer player = new MediaPlayer();

        try {
            Class descriptorClass = descriptor.getClass();
            // Classes are compared exactly, so subclasses of the three types match no branch. With
            // no data source set, prepare throws and the result stays 0.
            if(descriptorClass == AssetFileDescriptor.class) {
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) descriptor;
                player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The descriptor is closed once the player has it, so the caller must not use it
                // afterwards.
                assetFileDescriptor.close();
            } else if(descriptorClass == String.class) {
                player.setDataSource((String) descriptor);
            } else if(descriptorClass == File.class) {
                player.setDataSource(((File) descriptor).getAbsolutePath());
            }
            player.prepare();
            // getDuration gives milliseconds; a null descriptor or any player error is caught and
            // leaves 0.
            duration = player.getDuration();
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            // Releasing in finally frees the native player on both the success and failure paths.
            player.release();
        }

        return duration;
    }

    public static void OpenFile(String filePath, String fileType, Activity activity) {
        File output = new File(filePath);

        Uri path;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", output);
        }
        else {
            path = Uri.fromFile(output);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Grants the viewing app read access to the content URI for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, fileType);
        // Throws ActivityNotFoundException when no installed app handles the given type.
        activity.startActivity(intent);
    }
}
