// Stand-in for Unity's player, the host engine that loads this plug-in (not rebuilt here):
// it holds the current activity and writes each message sent to Unity to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
