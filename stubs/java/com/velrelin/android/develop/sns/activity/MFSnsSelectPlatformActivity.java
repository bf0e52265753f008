// Stand-in for the closed Mofang SNS SDK's share panel (com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity).
// Sharing to the platforms it offers needs their closed SDKs and services, which cannot be had, so
// the panel reports the share as failed and closes.
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velrelin.android.develop.sns.MFSnsShareListener;

public class MFSnsSelectPlatformActivity extends Activity {

    private static MFSnsShareListener shareListener;

    public static void setShareListener(MFSnsShareListener listener) {
        shareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shareListener != null) {
            shareListener.onFailed(this, "mf_share_unavailable");
        }
        finish();
    }
}
