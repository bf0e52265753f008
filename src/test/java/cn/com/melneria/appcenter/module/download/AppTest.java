package cn.com.melneria.appcenter.module.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.TestSupport;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.InBackgroundEvent;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanModel;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.update.UpdateManager;
import stubs.server.StoreServer;

/**
 * Base of the tests of the download, update, uninstall, clean, management and personal parts: the
 * app starts as a new process on a device with Wi-Fi, the store server stand-in runs, and the
 * helpers below act as the user and as the system.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = AppTest.FreshApp.class)
public abstract class AppTest {
    /** Device state a test class sets up before the app starts (files, download_info.db). */
    protected static Consumer<Context> beforeStart;

    protected PCApplication app;
    private long lastTap;

    /**
     * The app as the manifest names it. Robolectric keeps FileProvider's roots and the cleaner's
     * storage path from one test to the next, where a device starts a new process: they are dropped
     * before PCApplication.onCreate runs. The device is on Wi-Fi, has 1.5 of 4 GB memory free, and the
     * user has granted the permissions MainActivity asks for.
     */
    public static class FreshApp extends TestSupport.App {
        @Override
        public void onCreate() {
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
            ReflectionHelpers.setStaticField(RubbishCleanModel.class, "CACHE_DIR", new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "Android/data").getPath());
            InBackgroundEvent.postCount = 0;
            setNetwork(this, ConnectivityManager.TYPE_WIFI);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = 4L << 30;
            memory.availMem = 3L << 29;
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memory);
            shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            PCApplication.app = this;
            if (beforeStart != null) {
                beforeStart.accept(this);
            }
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    /**
     * Waits until the app's start-up work (DownLoadManager.initData, on an io thread) is done and
     * its update check has answered.
     */
    @Before
    public void appStarted() {
        app = PCApplication.app;
        waitFor(() -> !shadowOf(connectivity()).getNetworkCallbacks().isEmpty() && UpdateManager.getInstance().getUpdateCheckBean() != null);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        TestSupport.until(condition);
    }

    /** A user's tap; download buttons ignore taps less than a second apart. */
    protected void tap(View view) {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastTap = System.currentTimeMillis();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog on screen. */
    protected static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** MainActivity as a returning user opens it (the first-install promotion has been shown). */
    protected ActivityController<MainActivity> startMain() {
        PreferencesUtils.setFirstInstall(false);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The screen the activity opened last (waiting for it for at most 10 s). */
    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Shows the management tab of MainActivity once its featured apps are there. */
    protected static void showManagementTab(MainActivity main) {
        main.findViewById(R.id.tab4).performClick();
        View slot = main.findViewById(R.id.management_recommend_app1);
        waitFor(slot::isShown);
    }

    /** What the recommend tab leaves in the preferences: the home feed's featured apps. */
    protected static void storeFeatured() throws Exception {
        JSONObject home = new JSONObject(fetch(Interface.RECOMMET_HOME_URL));
        PreferencesUtils.setFeaturedJson(home.getJSONObject("data").getJSONArray("featured_recommend").toString());
    }

    /** The store's detail of an app (APP_DETAIL_URL). */
    protected static AppInfoBean appInfo(int masterId) throws Exception {
        JSONObject detail = new JSONObject(fetch(Interface.APP_DETAIL_URL + "?masterId=" + masterId));
        return new Gson().fromJson(detail.getJSONObject("data").toString(), AppInfoBean.class);
    }

    /** The bytes the store server serves for this app version. */
    protected static byte[] serverApk(String packageName, int versionCode) throws Exception {
        try (InputStream in = new URL("https://dl.appstore.example/apk/" + packageName + "_" + versionCode + ".apk").openStream()) {
            return in.readAllBytes();
        }
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Where the app saves the download of this app version. */
    protected static File downloadFile(String packageName, int versionCode) {
        return new File(Env.externalCacheDir, packageName + "_" + versionCode + ".apk");
    }

    protected ConnectivityManager connectivity() {
        return (ConnectivityManager) PCApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The device moves to Wi-Fi or to mobile data, and the system tells the app's network callback. */
    protected void switchNetwork(boolean wifi) {
        setNetwork(app, wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onAvailable(connectivity().getActiveNetwork());
        }
        waitFor(() -> DownLoadManager.isWIFI == wifi);
    }

    private static void setNetwork(Context context, int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Installs (or replaces) a package as the system does, with its PACKAGE_ADDED broadcast. */
    protected void install(String packageName, int versionCode, String versionName) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(packageName, versionCode, versionName));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        ShadowLooper.idleMainLooper();
    }

    protected static PackageInfo packageInfo(String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.lastUpdateTime = System.currentTimeMillis();
        return info;
    }

    /** Removes a package as the system does, with its PACKAGE_REMOVED broadcast. */
    protected void uninstall(String packageName) {
        shadowOf(app.getPackageManager()).removePackage(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
        ShadowLooper.idleMainLooper();
    }
}
