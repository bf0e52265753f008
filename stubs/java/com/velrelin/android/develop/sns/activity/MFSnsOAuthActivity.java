// Stand-in for the closed Mofang SNS SDK's sign-in screen (com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity).
// The platforms' sign-in pages cannot be had, so the screen signs in through MFSnsSSOLogin for the
// "platform" extra, hands the answer to the listener and closes.
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;

public class MFSnsOAuthActivity extends Activity {

    private static MFSnsAuthListener authListener;

    public static void setAuthListener(MFSnsAuthListener listener) {
        authListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MFSnsAuthListener listener = authListener;
        if (listener == null) {
            finish();
            return;
        }
        int platform = getIntent().getIntExtra("platform", -1);
        new MFSnsSSOLogin().SSOLogin(this, platform, new MFSnsAuthListener() {
            @Override
            public void onSucceeded(Context context, MFSnsUser user) {
                listener.onSucceeded(context, user);
                finish();
            }

            @Override
            public void onFail(Context context, String error) {
                listener.onFail(context, error);
                finish();
            }
        });
    }
}
