// Stand-in for Unity's player activity (the host engine is not rebuilt here): it makes itself
// UnityPlayer.currentActivity when created, as Unity's own does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows no player view, where Unity's own activity builds and hosts one.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
