// Stand-in for the closed Mofang SNS SDK's web sign-in description (com.velrelin.android.develop.sns.OauthBuilder):
// the page to open, the redirect that ends it, and how the token becomes the stored user JSON.
package com.velrelin.android.develop.sns;

public interface OauthBuilder {

    String doResult(String token, String expiresIn, String userInfo);

    String getRequestUrl();

    String getRedirectUrl();
}
