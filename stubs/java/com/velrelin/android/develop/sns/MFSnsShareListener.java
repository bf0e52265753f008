// Stand-in for the closed Mofang SNS SDK's share callbacks (com.velrelin.android.develop.sns.MFSnsShareListener).
// Every callback does nothing unless overridden.
package com.velrelin.android.develop.sns;

import android.content.Context;

public abstract class MFSnsShareListener {

    public void onSucceeded(Context context) {
    }

    public void onSinaSucceeded(Context context) {
    }

    public void onTencentWeiBoSucceeded(Context context) {
    }

    public void onFailed(Context context, String error) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }
}
