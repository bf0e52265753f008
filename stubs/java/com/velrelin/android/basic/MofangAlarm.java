// Stand-in for the closed Mofang analytics SDK's upload alarm (com.velrelin.android.basic.MofangAlarm).
// Analytics record nothing here, so there is nothing to upload and no alarm is set.
package com.velrelin.android.basic;

import android.content.Context;

public class MofangAlarm {

    public static void startMofangAlarm(Context context) {
    }
}
