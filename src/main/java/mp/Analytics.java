/*
 * Records analytics events and attributes only by writing them to the debug log, and reads a
 * channel id from the application's manifest meta-data.
 */
package mp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;

import mp.lib.Logger;

public final class Analytics {

    public static void event(String name) {
        Logger.debug.log("Analytics event: " + name);
    }

    public static void event(String name, Map<String, String> attributes) {
        Logger.debug.log("Analytics event: " + name + " " + attributes);
    }

    public static void setAttribute(String name, String value) {
        Logger.debug.log("Analytics attribute: " + name + "=" + value);
    }

    /**
     * The channel id from the app's meta-data "channel_id"; null where none is set.
     */
    public static String getChannelId(Context context) {
        try {
            // metaData itself is null when the manifest declares no meta-data at all, so it is
            // checked before getString is called.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("channel_id");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
