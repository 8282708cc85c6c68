/*
 * Subscribers join one static list shared by every instance. Each override runs Unity's base
 * behaviour first, then calls the subscribers in the order they joined, on the thread that
 * delivered the activity callback. Request codes for startActivityForResult come from one static
 * counter.
 */
package com.telrevo.common;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unity's activity, which hands its results, pauses and resumes on to the plug-in's subscribers.
 */
public class PSUnityActivity extends UnityPlayerActivity {

    public interface LifecycleCallbacks {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onResume();
        void onPause();
    }

    /**
     * This is a copy-on-write list, so a subscriber added while a callback is being dispatched
     * neither breaks that loop nor is called by it. The same object added twice is called twice.
     */
    private static final List<LifecycleCallbacks> subscribers = new CopyOnWriteArrayList<>();

    /**
     * Above the fixed codes that other files use (1001, 9000, 12245).
     */
    private static int nextRequestCode = 20000;

    public static void subscribeToLifecycle(LifecycleCallbacks callbacks) {
        subscribers.add(callbacks);
    }

    /**
     * This method is synchronized, so concurrent callers never share a code. Successive calls give
     * 20000, 20001 and so on.
     */
    public static synchronized int getUniqueIntentRequestCode() {
        return nextRequestCode++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifecycleCallbacks callbacks : subscribers) {
            callbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleCallbacks callbacks : subscribers) {
            callbacks.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleCallbacks callbacks : subscribers) {
            callbacks.onPause();
        }
    }
}
