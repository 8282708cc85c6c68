/*
 * Runs the device vibrator for one duration or a pattern. Overloads without a Context use Unity's
 * current activity. Nothing happens for a null context or a device without a vibrator.
 */
package unity.telrevo.com.psplugin.utils;

import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class PSVibrator {
    /** Vibrate for the given millisec */
    public static void vibrate(Context context, long millisec) {
        if(context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator.hasVibrator()) {
                vibrator.vibrate(millisec);
            }
        }
    }

    public static void vibrate(long millisec) {
        vibrate(UnityPlayer.currentActivity, millisec);
    }

    /** Vibrate with the given pattern, repeating from index repeat (-1 for no repeat) */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        if(context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator.hasVibrator()) {
                // Pattern entries alternate off and on durations in milliseconds, starting with a
                // delay: {0, 200, 100, 200} buzzes twice. A repeat index of 0 or more loops from
                // that entry until the vibration is cancelled elsewhere.
                vibrator.vibrate(pattern, repeat);
            }
        }
    }

    public static void vibrate(long[] pattern, int repeat) {
        vibrate(UnityPlayer.currentActivity, pattern, repeat);
    }
}
