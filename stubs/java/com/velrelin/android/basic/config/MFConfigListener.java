// Stand-in for the closed Mofang online-config SDK (com.velrelin.android.basic.config.MFConfigListener).
package com.velrelin.android.basic.config;

import android.content.Context;

import java.util.Map;

public interface MFConfigListener {

    void onReceived(Context context, Map<String, String> config);

    void onChanged(Context context, Map<String, String> config);

    void onFailed(Context context);
}
