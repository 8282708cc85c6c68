/*
 * Connects a Unity game to Account Kit phone and email login and reports the outcome through a
 * LoginCallback. init creates one shared instance only after the library finishes initializing,
 * and that instance subscribes itself to the Unity activity's lifecycle events. A login call
 * builds a configuration, lets a decorator prefill the number or address, stores the callback and
 * starts the login activity under a request code owned by this bridge. The result returns through
 * onActivityResult, which fires one callback method and then clears the stored callback, so at
 * most one login is pending at a time.
 */
package com.telrevo.accountkit;

import android.content.Intent;
import android.util.Log;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.telrevo.common.PSUnityActivity;
import com.unity3d.player.UnityPlayer;

public class AccountKitBridge implements PSUnityActivity.LifecycleCallbacks {

    public interface LoginCallback {
        void onLogin(String authorizationCode);
        void onLoginCancelled();
        void onLoginError(String errorMessage);
    }

    public interface InitCallback {
        void onInitialized(AccountKitBridge instance);
    }

    private interface ConfigurationDecorator {
        void decorate(AccountKitConfiguration.AccountKitConfigurationBuilder builder);
    }

    private static final String TAG = "PSAccountKitBridge";
    /**
     * Stays null until the library's initialize callback has run, so init is the only way callers
     * obtain the bridge.
     */
    private static AccountKitBridge instance;

    /**
     * Assigned once per bridge; onActivityResult compares against it to pick its own result out of
     * every result the activity receives.
     */
    private final int ACCOUNT_KIT_ACTIVITY_REQUEST_CODE;

    /**
     * Callback of the login in progress, or null when none is pending; set by loginWith and
     * cleared once a result is delivered.
     */
    private LoginCallback currentCallback = null;
    
    public static void init(final InitCallback callback) {
        // The first call waits for the library before creating the instance; later calls answer at
        // once with the existing one.
        if (instance == null) {
            AccountKit.initialize(UnityPlayer.currentActivity.getApplicationContext(), new AccountKit.InitializeCallback() {
                @Override
                public void onInitialized() {
                    Log.i(TAG, "AccountKit initialized successfully");
                    instance = new AccountKitBridge();
                    callback.onInitialized(instance);
                }
            });
        } else {
            callback.onInitialized(instance);
        }
    }

    private AccountKitBridge() {
        // The code has to be unique because the lifecycle subscription below delivers results for
        // every request the activity makes.
        ACCOUNT_KIT_ACTIVITY_REQUEST_CODE = PSUnityActivity.getUniqueIntentRequestCode();
        PSUnityActivity.subscribeToLifecycle(this);
    }

    public void loginWithPhone(final String initialValue, LoginCallback callback) {
        ConfigurationDecorator decorator = new ConfigurationDecorator() {
            @Override
            public void decorate(AccountKitConfiguration.AccountKitConfigurationBuilder builder) {
                if (initialValue == null) {
                    return;
                }

                // Expects exactly two hyphen-joined parts, passed to PhoneNumber in order:
                // "44-7700900123" gives ("44", "7700900123"), while "1-555-0100" splits into three
                // parts and is only logged, so the login still opens, just without a prefilled
                // number.
                String[] components = initialValue.split("-");
                if (components.length != 2) {
                    Log.w(TAG, "Did not receive a properly formatted phone number");
                    return;
                }

                builder.setInitialPhoneNumber(new PhoneNumber(
                    components[0],
                    components[1]
                ));
            }
        };

        loginWith(LoginType.PHONE, decorator, callback);
    }

    public void loginWithEmail(final String initialValue, LoginCallback callback) {
        ConfigurationDecorator decorator = new ConfigurationDecorator() {
            @Override
            public void decorate(AccountKitConfiguration.AccountKitConfigurationBuilder builder) {
                // A null value leaves the email unfilled; the login still starts.
                if (initialValue == null) {
                    return;
                }

                builder.setInitialEmail(initialValue);
            }
        };

        loginWith(LoginType.EMAIL, decorator, callback);
    }

    private synchronized void loginWith(LoginType loginType, ConfigurationDecorator decorator, final LoginCallback callback) {
        // Starting a new login first tells the earlier caller it was cancelled, so every callback
        // still gets exactly one answer.
        if (currentCallback != null) {
            currentCallback.onLoginCancelled();
            currentCallback = null;
            Log.e(TAG, "Cancelling previous login process");
        }

        Intent intent = new Intent(UnityPlayer.currentActivity, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
            new AccountKitConfiguration.AccountKitConfigurationBuilder(
                loginType,
                AccountKitActivity.ResponseType.CODE
            );
        
        if (decorator != null) {
            // Runs before build, so the prefilled value is part of the configuration put into the
            // intent.
            decorator.decorate(configurationBuilder);
        }

        AccountKitConfiguration configuration = configurationBuilder.build();
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);

        // Stored before the activity starts, so the result can find the callback it belongs to.
        currentCallback = callback;
        UnityPlayer.currentActivity.startActivityForResult(intent, ACCOUNT_KIT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored; returning before the try also leaves the
        // pending callback in place.
        if (requestCode != ACCOUNT_KIT_ACTIVITY_REQUEST_CODE) {
            Log.i(TAG, "Filtering out onActivityResult");
            return;
        } else if (data == null) {
            Log.e(TAG, "Received no data from AccountKit activity");
            if (currentCallback != null) {
                currentCallback.onLoginError("Received no data from AccountKit activity");
                currentCallback = null;
            }
            return;
        }

        try {
            // A missing extra makes loginResult null; the call on it then throws and the catch
            // reports an error instead.
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            if (currentCallback == null) {
                Log.e(TAG, "There is no callback set up, ignoring");
            } else if (loginResult.wasCancelled()) {
                Log.i(TAG, "Login cancelled");
                currentCallback.onLoginCancelled();
            } else {
                AccountKitError error = loginResult.getError();
                if (error == null) {
                    Log.i(TAG, "Logged in successfully, returning the authorization code");
                    String authorizationCode = loginResult.getAuthorizationCode();

                    // nullToEmpty means callers never receive a null string.
                    currentCallback.onLogin(nullToEmpty(authorizationCode));
                } else {
                    Log.i(TAG, "Login response has errors: " + error);
                    currentCallback.onLoginError(nullToEmpty(error.toString()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing activity result");
            if (currentCallback != null) {
                currentCallback.onLoginError("Error parsing activity result");
            }
        } finally {
            // Runs on every path through the try, so each callback fires at most once and a later
            // result finds no callback.
            currentCallback = null;
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Required by the lifecycle interface; this bridge reacts only to activity results.
     */
    @Override
    public void onResume() {}

    @Override
    public void onPause() {}
}
