// Stand-in for the closed Mofang SNS SDK (com.velrelin.android.develop.sns.MFSnsAuthListener): the
// answer of a platform sign-in. A failure is ignored unless onFail is overridden.
package com.velrelin.android.develop.sns;

import android.content.Context;

public abstract class MFSnsAuthListener {

    public abstract void onSucceeded(Context context, MFSnsUser user);

    public void onFail(Context context, String error) {
    }
}
