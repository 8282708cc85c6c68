/*
 * Holds one Unity message and delivers it through UnitySendMessage, reporting success as a boolean
 * instead of throwing. SendCallback wraps a JSON reply with its callback_id into an InvokeCallback
 * message.
 */
package unity.telrevo.com.psplugin.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import unity.telrevo.com.psplugin.unity.PSUnityWrapper;

/**
 * Sends a method name and payload to the Unity object TelreVoPlugin.PSPluginController.
 */
public class PSMessage {
	private static final String TAG = "PSMessage";

	private String method;
	private Object payLoad;

	public PSMessage(String method, Object payLoad) {
		this.method = method;
		this.payLoad = payLoad;
	}

	public boolean Send() {
		try {
			// A null payload is sent as an empty string.
			String payLoadStr = "";
			if(payLoad != null) {
			    payLoadStr = payLoad.toString();
            }

            if(PSUnityWrapper.IsDebug) {
                Log.e(TAG, "Sending UnityMessage: " + method + " - " + payLoadStr);
            }

			UnityPlayer.UnitySendMessage("TelreVoPlugin.PSPluginController", method, payLoadStr);

			return true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "(Linker) UnitySendMessage failed" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "UnitySendMessage failed" + e.getMessage());
		}

		return false;
	}

	public static boolean SendCallback(short callbackId, JSONObject json) {
		try {
			// put adds callback_id to the caller's own JSONObject and returns it, so that object
			// is the payload sent.
			return new PSMessage("InvokeCallback", json.put("callback_id", callbackId)).Send();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
