/*
 * Reads string values from the app's manifest meta-data, using defaults whenever the meta-data
 * cannot be read.
 */
package com.telrevo.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PSUtils {

    private static final String TAG = "PSUtils";

    public static String getGameName(Context context) {
        final Bundle metaData = getMetaData(context);
        return metaData.getString("app_name", "");
    }

    public static String getGoogleProjectConsoleId(Context context) {
        final Bundle metaData = getMetaData(context);
        // Drops the first character of the stored value; the one-space default means a missing key
        // returns an empty string rather than throwing.
        return metaData.getString("google_project_id", " ").substring(1);
    }

    private static Bundle getMetaData(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting game name:", e);
        }
        
        // An empty Bundle lets callers look up keys without a null check; every lookup then yields
        // its default.
        return new Bundle();
    }
}
