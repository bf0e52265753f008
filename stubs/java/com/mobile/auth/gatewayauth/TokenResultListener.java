// Stand-in for the closed phone-number one-key login SDK (com.mobile.auth.gatewayauth.TokenResultListener).
// Both answers are JSON text with a "code" (600000 is success) and, on success, a "token".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
