package cn.com.fentara.android.browser;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;
import com.example.tuesday.down.DownloadService;
import com.example.tuesday.down.DownloadUtils;

import cn.com.fentara.android.browser.appdetail.AppDetailUtils;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.service.UpdateUtil;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.common.config.Env;

/**
 * Base of the tests of the older app's management part: the store server, a phone on Wi-Fi with
 * storage to spare and store apps on it, the Manage tab at one of its pages, the download service
 * running what the app asked of it, finding shown texts and fragments, the shown dialog's buttons.
 * Each test runs as a new process of the app: the app's statics, which Robolectric keeps from test
 * to test (the download database, the install callbacks, the installed packages, a running update
 * check), start empty and are left empty for the next test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public abstract class OldManage {

	@BeforeClass
	public static void startStoreServer() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	public static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A later run of the app (no guide, no SD-card scan) on a phone on Wi-Fi with 400 MB free.
	 * HttpsURLConnection's default hostname verifier is OkHttp's, as on Android (the JVM's own
	 * refuses every name).
	 */
	@Before
	public void phone() throws InterruptedException {
		// An update check that an earlier test's MainActivity left running is given 2 s to land (its
		// answer goes to every waiting handler); one whose answer that test's end dropped never does.
		for (int wait = 0; wait < 100 && updateCheckRunning(); wait++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		reset();
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
		Env.isFirstIn = false;
		Env.isFirstDownLoad = false;
		// FileProvider keeps the storage roots it read first, an earlier test's phone's.
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(wifi);
	}

	/** This test's own update check (each MainActivity starts one) is let finish first. */
	@After
	public void newProcess() {
		until(() -> !updateCheckRunning());
		reset();
	}

	private static boolean updateCheckRunning() {
		return ReflectionHelpers.getStaticField(UpdateUtil.class, "isLoading");
	}

	private static void reset() {
		DownloadUtils.map.clear();
		PackageUtil.setPackageNames(null);
		ReflectionHelpers.setStaticField(DownloadDBOperate.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadDBOperate.class, "dbHelper", null);
		// the holders of the database that outlive a screen, else left with no helper to use
		ReflectionHelpers.setStaticField(AppDetailUtils.class, "dbOperate", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "dbOperate", null);
		ReflectionHelpers.setStaticField(UpdateUtil.class, "isLoading", false);
		((List<?>) ReflectionHelpers.getStaticField(UpdateUtil.class, "serviceDataHandlers")).clear();
		Env.isFirstIn = false;
		Env.isFirstDownLoad = true;
	}

	/** A store app on the phone at that version. */
	public static void installed(String packageName, int versionCode) {
		OlderAppSupport.installed(packageName, versionCode);
	}

	/** MainActivity on the Manage tab, at page 0 下载, 1 更新 or 2 卸载. */
	public static MainActivity manage(int page) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(4).performClick();
		idle(300);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		idle(300);
		return main;
	}

	/** The shown view of the activity's fragment of that class. */
	public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
		return fragment(activity.getSupportFragmentManager().getFragments(), type).getView();
	}

	private static Fragment fragment(List<Fragment> fragments, Class<? extends Fragment> type) {
		for (Fragment each : fragments) {
			Fragment found = type.isInstance(each) ? each : each.isAdded() ? fragment(each.getChildFragmentManager().getFragments(), type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static DownloadService downloadService;
	private static int startId;

	/**
	 * Runs the download service (one instance, as the system keeps it) with each start the app
	 * has asked for since the last call.
	 */
	public static void runDownloadService() {
		if (downloadService == null || downloadService.getApplication() != RuntimeEnvironment.getApplication()) {
			downloadService = Robolectric.buildService(DownloadService.class).create().get();
		}
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
				downloadService.onStartCommand(started, 0, ++startId);
			}
		}
	}

	/** The shown TextView under root with exactly this text, or null. */
	public static TextView text(View root, String text) {
		if (!root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The R.id.right_button of the shown list row that names this app. */
	public static TextView rowButton(View page, String name) {
		View row = text(page, name);
		while (row.findViewById(R.id.right_button) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(R.id.right_button);
	}

	/** The shown dialog's views. */
	public static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps the shown dialog's button (R.id.dialog_OK, R.id.dialog_cancel...). */
	public static void dialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		idle(100);
	}

	/** Lets this much time pass on the main looper (animations, delayed posts). */
	public static void idle(long millis) {
		for (long passed = 0; passed < millis; passed += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** A finished download of that store app: its APK (the server's) in the APK folder and its record. */
	public static DownloadFile downloaded(String id, String name, String packageName, int versionCode) throws Exception {
		DownloadFile file = new DownloadFile();
		file.setId(id);
		file.setName(name);
		file.setPakgeName(packageName);
		file.setVersionCode(versionCode);
		file.setUrl("https://dl.appstore.example/apk/" + packageName + "_" + versionCode + ".apk");
		File apk = new File(Env.apkSaveFile, id + "_" + versionCode + ".apk");
		Files.write(apk.toPath(), serverApk(packageName, versionCode));
		file.setSavePath(apk.getPath());
		file.setTotalLength((int) apk.length());
		file.setCurrentLength((int) apk.length());
		file.setStatus(DownloadParams.DOWN_OVER);
		DownloadDBOperate.getInstance(RuntimeEnvironment.getApplication()).saveDownloadFile(file);
		return file;
	}

	/** The APK the store server hands out for that package and version. */
	public static byte[] serverApk(String packageName, int versionCode) throws Exception {
		try (InputStream in = new URL("https://dl.appstore.example/apk/" + packageName + "_" + versionCode + ".apk").openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
	}
}
