package cn.com.pc.framwork.module.http;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app runs in the foreground or the background by counting started activities,
 * and tells the listeners when that changes.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    private static final List<OnAppRunInBackgroundListener> listeners = new CopyOnWriteArrayList<>();

    private static Application application;

    private int startedActivities;

    /** Tracks the activities of this application (a new one starts from no started activity). */
    static synchronized void init(Application application) {
        if (SessionManager.application != application) {
            SessionManager.application = application;
            application.registerActivityLifecycleCallbacks(new SessionManager());
        }
    }

    public static void addOnAppRunInBackgroundListenerList(OnAppRunInBackgroundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnAppRunInBackgroundListenerList(OnAppRunInBackgroundListener listener) {
        listeners.remove(listener);
    }

    private static void notifyListeners(boolean inBackground) {
        for (OnAppRunInBackgroundListener listener : listeners) {
            listener.onAppRunInBackground(inBackground);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            notifyListeners(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                notifyListeners(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface OnAppRunInBackgroundListener {
        void onAppRunInBackground(boolean inBackground);
    }
}
