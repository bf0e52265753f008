// Stand-in for the closed phone-number one-key login SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper).
// The carrier gateway it needs cannot be had, so the environment is never available and every
// token request fails with code 600008; the app then falls back to its own login screen.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    private static final String TAG = "PhoneNumberAuthHelper";
    /** The SDK's code for "the environment does not allow one-key login". */
    private static final int CODE_ENV_UNAVAILABLE = 600008;

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private boolean debugMode;

    private PhoneNumberAuthHelper() {
    }

    /**
     * One helper per process; each call replaces the listener that receives the answers.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * The secret would unlock the carrier gateway; there is none here, so it is not used.
     */
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    /**
     * The login page is never shown, so its look is not kept.
     */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    /**
     * Answers on the main thread, as the SDK does once its request ends, with a failure whose code
     * is 600008.
     */
    public void getLoginToken(Context context, int timeoutMillis) {
        final TokenResultListener answerTo = listener;
        final String json;
        try {
            json = new JSONObject()
                    .put("code", CODE_ENV_UNAVAILABLE)
                    .put("msg", "one-key login environment unavailable")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (debugMode) {
            Log.d(TAG, "getLoginToken: " + json);
        }
        if (answerTo != null) {
            new Handler(Looper.getMainLooper()).post(() -> answerTo.onTokenFailed(json));
        }
    }

    /**
     * No login page is open, so there is no loading state to hide.
     */
    public void hideLoginLoading() {
    }

    /**
     * No login page is open, so there is nothing to close.
     */
    public void quitLoginPage() {
    }
}
