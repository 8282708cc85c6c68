// Stand-in for Account Kit (a sign-in service, not rebuilt here): it has nothing to load, so it
// is ready at once.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {
    public interface InitializeCallback {
        void onInitialized();
    }

    public static void initialize(Context applicationContext, InitializeCallback callback) {
        callback.onInitialized();
    }
}
