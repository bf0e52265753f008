// Stand-in for the closed Mofang self-update SDK (com.velrelin.android.basic.update.MFUpdateService).
// Its update server cannot be had, so the automatic check finds no update and shows nothing.
package com.velrelin.android.basic.update;

import android.app.Activity;

public class MFUpdateService {

    /**
     * Would check for a newer version and prompt with the app's name and icon; no update is ever
     * found here.
     */
    public static void autoUpdate(Activity activity, int appNameResId, int iconResId) {
    }
}
