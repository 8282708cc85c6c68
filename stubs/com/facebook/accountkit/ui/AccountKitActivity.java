// Stand-in for Account Kit's login screen (a sign-in service, not rebuilt here): it has no login
// of its own to show, so it hands the caller a cancelled login under "account_kit_log_in_result".
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.configuration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration extra is never read, where Account Kit's screen runs the login it
        // describes.
        setResult(RESULT_CANCELED, new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(null, null, true)));
        finish();
    }
}
