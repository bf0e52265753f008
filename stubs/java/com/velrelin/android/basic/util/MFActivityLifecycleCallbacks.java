// Stand-in for the closed Mofang SDK's lifecycle adapter (com.velrelin.android.basic.util.MFActivityLifecycleCallbacks):
// every callback does nothing, so a subclass overrides only the ones it needs.
package com.velrelin.android.basic.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MFActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
