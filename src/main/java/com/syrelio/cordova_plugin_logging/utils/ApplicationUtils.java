package com.syrelio.cordova_plugin_logging.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * The connectivity, alarm and running-service helpers are BackgroundSync's; this adds the storage
 * permission, date formatting and file helpers the logging plugin uses.
 */
public class ApplicationUtils extends com.syrelio.cordova_plugin_background_sync.utils.ApplicationUtils {

    /**
     * Above API 29 only the read permission is required. At 29 and below, both read and write must
     * be granted.
     */
    public static boolean isStoragePermissionGranted(Context context) {
        boolean read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return read && (android.os.Build.VERSION.SDK_INT > 29
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * context must be an Activity.
     */
    public static void requestStoragePermission(Context context, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Returns null if the pattern is invalid.
     */
    public static String getDateTimeInFormat(long timestamp, String format) {
        try {
            return new SimpleDateFormat(format).format(timestamp);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it; true when it is gone.
     */
    public static boolean deleteDir(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return fileOrDirectory.delete();
    }
}
