/*
 * Signs a player in to Google Play Games and Plus through one GoogleApiClient and reports each
 * attempt back to Unity as a JSON callback keyed by a short callback id. Connect registers a
 * per-id Callback on the UI thread and starts the connection. A failure that has a resolution
 * starts the resolution activity and parks the id until onActivityResult, which arrives through
 * the PSUnityActivity lifecycle subscription, reconnects or reports the error. A success fetches
 * account name, account id, access token and id token on a worker thread before replying. Done
 * unregisters the id's Callback once a reply is sent, so each id gets one final answer.
 */
package unity.telrevo.com.psplugin.login;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.telrevo.common.PSUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unity.telrevo.com.psplugin.utils.PSMessage;

public class GooglePlusLogin implements PSUnityActivity.LifecycleCallbacks {

	/**
	 * Joins both client listener types so one object can be registered for success, suspension and
	 * failure, and be found and removed by a single map lookup.
	 */
	private interface Callback extends GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {}

	/**
	 * Matched in onActivityResult to pick out the result of the resolution activity started in
	 * onConnectionFailed.
	 */
	private static final int RESOLVE_INTENT_REQ_CODE = 12245;

	/**
	 * An "oauth2:" prefix followed by space-separated scopes is the scope form
	 * GoogleAuthUtil.getToken takes for an access token; the same string is echoed in the success
	 * JSON.
	 */
	private static final String SCOPE =
			"oauth2:" + Plus.SCOPE_PLUS_LOGIN + " "
					+ Games.SCOPE_GAMES;

	private static GooglePlusLogin instance;

	/**
	 * Read on every GetIdToken call, so it must be set before a connection succeeds for the id
	 * token to be issued for that server client.
	 */
	public static String ServerClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

	/**
	 * The first call must come after UnityPlayer.currentActivity is set, because the constructor
	 * builds the client against that activity.
	 */
	public static GooglePlusLogin GetInstance() {
		if(instance == null) instance = new GooglePlusLogin();
		return instance;
	}

	private final GoogleApiClient client;
	/**
	 * Entries are added and removed on the UI thread. A second Connect with the same id replaces
	 * the map entry, so Done then unregisters only the newer callback.
	 */
	private final Map<Short, Callback> callbacks = new ConcurrentHashMap<Short, Callback>();

	/**
	 * Holds the id whose resolution activity is open; -1 means none. It is a single slot, so a
	 * later resolution overwrites an earlier one.
	 */
	private short waitingActivityResultCallbackId = -1;

	private GooglePlusLogin() {
		client = new GoogleApiClient.Builder(UnityPlayer.currentActivity)
				.addApi(Plus.API).addApi(Games.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Games.SCOPE_GAMES)
				.build();

		// The subscription is what routes the resolution activity's result into onActivityResult
		// below.
		PSUnityActivity.subscribeToLifecycle(this);
	}

	public boolean IsConnected() {
		return client.isConnected();
	}

	public void Connect(final boolean silent, final short callbackId) throws JSONException {

		// When already connected, success is sent at once and no callback is registered, so the
		// later Done finds nothing to remove.
		if(client.isConnected()) {
			Log.e("GooglePlusLogin", "already connected, success!");
			SendSuccess(callbackId);
			return;
		}

		final Callback callback = new Callback() {

			@Override
			public void onConnected(Bundle bundle) {
				Log.e("GooglePlusLogin", "onConnected(), success!");
				SendSuccess(callbackId);
			}

			@Override
			public void onConnectionSuspended(int cause) {
				Log.e("GooglePlusLogin", "onConnectionSuspended(" + cause + "), error!");
				SendError(callbackId, "connection suspended");
			}

			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				// With silent set, no UI is ever shown: every failure goes straight to Unity as
				// the ConnectionResult text.
				if(silent || !connectionResult.hasResolution()) {
					Log.e("GooglePlusLogin", "onConnectionFailed without resolution (or silent requested), error!");
					SendError(callbackId, connectionResult.toString());
				}
				else {
					Log.e("GooglePlusLogin", "onConnectionFailed with resolution, resolving! " + connectionResult.getResolution());

					try {
						// The id is stored before the activity starts so onActivityResult can find
						// it. The callback stays registered, so the reconnect made there reports
						// through it.
						waitingActivityResultCallbackId = callbackId;
						connectionResult.startResolutionForResult(UnityPlayer.currentActivity, RESOLVE_INTENT_REQ_CODE);
					} catch(IntentSender.SendIntentException e) {
						e.printStackTrace();
						waitingActivityResultCallbackId = -1;
						SendError(callbackId, "resolution failed: " + e.getMessage());
					}
				}
			}
		};

		// Registration, the map entry and connect run together on the UI thread, the same thread
		// Done uses to remove entries, so a removal cannot run before its registration.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				client.registerConnectionCallbacks(callback);
				client.registerConnectionFailedListener(callback);
				callbacks.put(callbackId, callback);
				client.connect();
			}
		});
	}

	public void Disconnect() {
		if(client.isConnected()) {
			// These sign-out calls need a live connection, which is why they run only inside the
			// isConnected check; when not connected nothing happens.
			Plus.AccountApi.clearDefaultAccount(client);
			Games.signOut(client);
			client.disconnect();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e("GooglePlusLogin", "onActivityResult " + resultCode);
		if(requestCode == RESOLVE_INTENT_REQ_CODE) {
			if(waitingActivityResultCallbackId >= 0) {
				short callbackId = waitingActivityResultCallbackId;
				// Cleared before acting so a repeated result for the same request cannot reconnect
				// or report twice.
				waitingActivityResultCallbackId = -1;

				if(resultCode == Activity.RESULT_OK) {
					client.connect(); // will invoke the delegated callback
				}
				else SendError(callbackId, "activity result is not RESULT_OK: " + resultCode);

				// for debug purpose:
				Log.e("GooglePlusLogin", "extras = " + ((intent != null && intent.getExtras() != null) ? intent.getExtras().toString() : "NULL"));
			}
			else Log.e("GooglePlusLogin", "OnActivityResult: callbackId = -1");
		}
	}

	// internal messages

	private void SendSuccess(final short callbackId) {
		Log.e("GooglePlusLogin", "SendSuccess");
		// Unregisters first so later connection events on the shared client no longer answer this
		// id.
		Done(callbackId);

		// GoogleAuthUtil token and account-id lookups block and may not run on the main thread, so
		// they run on a new thread. Any failure, including the missing account, becomes an error
		// reply instead. SendCallback adds callback_id to this object.
		new Thread() {
			@Override
			public void run() {
				try {
					Account account = GetAccount();
					PSMessage.SendCallback(callbackId, new JSONObject()
							.put("success", true)
							.put("scope", SCOPE)
							.put("accountName", account.name)
							.put("accountId", GetAccountId(account))
							.put("token", GetToken(account))
							.put("idToken", GetIdToken(account)));
				}
				catch(Throwable e) {
					SendError(callbackId, "error getting success callback parameters: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void SendError(short callbackId, String error) {
		Log.e("GooglePlusLogin", "SendError");
		// Called both from client callbacks on the UI thread and from SendSuccess's worker thread;
		// Done posts its removal to the UI thread either way.
		Done(callbackId);
		try {
			PSMessage.SendCallback(callbackId, new JSONObject()
					.put("success", false)
					.put("error", error));
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}

	private void Done(final short callbackId) {
		// An id with no entry (already done, or answered on the already-connected path) is
		// ignored.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Callback callback = callbacks.get(callbackId);
				if(callback != null) {
					callbacks.remove(callbackId);
					client.unregisterConnectionCallbacks(callback);
					client.unregisterConnectionFailedListener(callback);
				}
			}
		});
	}

	// helper methods

	private Account GetAccount() {
		String accountName = Plus.AccountApi.getAccountName(client);
		// A missing account name is replaced with "NULL" so an Account can still be built; lookups
		// for it that then fail are caught in SendSuccess and sent as an error.
		if(accountName == null) accountName = "NULL";
		return new Account(accountName, "com.google");
	}

	private static String GetAccountId(Account account)
			throws IOException, GoogleAuthException {
		return GoogleAuthUtil.getAccountId(UnityPlayer.currentActivity, account.name);
	}

	private static String GetToken(Account account)
			throws GoogleAuthException, IOException {
		return GoogleAuthUtil.getToken(UnityPlayer.currentActivity, account, SCOPE);
	}

	private static String GetIdToken(Account account)
			throws GoogleAuthException, IOException {
		// The "audience:server:client_id:" scope asks GoogleAuthUtil for an ID token addressed to
		// ServerClientId rather than an access token.
		return GoogleAuthUtil.getToken(
				UnityPlayer.currentActivity,
				account,
				"audience:server:client_id:" + ServerClientId
		);
	}

	// unused methods

	@Override public void onResume() {}
	@Override public void onPause() {}
}
