package cn.com.fentara.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;

/**
 * Shared by the older app's browsing tests: the main screen and its tabs, waits that also run the
 * views' animations, finding shown texts, the list gestures, and the catalog the server serves.
 */
public final class OldBrowse {
	private OldBrowse() {
	}

	/** The names of the store server's catalog (stubs/server/data/apps.json). */
	public static Set<String> catalogNames() throws Exception {
		return catalogNames(null);
	}

	/** The names of the catalog's apps of a type ("app" or "game"; null: all). */
	public static Set<String> catalogNames(String type) throws Exception {
		JSONArray categories = new JSONArray(read("categories.json"));
		Set<Integer> ofType = new HashSet<Integer>();
		for (int i = 0; i < categories.length(); i++) {
			if (type == null || type.equals(categories.getJSONObject(i).getString("type"))) {
				ofType.add(categories.getJSONObject(i).getInt("channelId"));
			}
		}
		JSONArray apps = new JSONArray(read("apps.json"));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < apps.length(); i++) {
			if (ofType.contains(apps.getJSONObject(i).getInt("category"))) {
				names.add(apps.getJSONObject(i).getString("name"));
			}
		}
		return names;
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), StandardCharsets.UTF_8);
	}

	/**
	 * The phone is on Wi-Fi (downloads are Wi-Fi only by default) and has room for APKs;
	 * HttpsURLConnection's default hostname verifier is OkHttp's, as on Android. A new process: no
	 * screen's install callback is left from an earlier test (Robolectric keeps the statics).
	 */
	public static void phone() {
		DownloadUtils.map.clear();
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		onWifi();
	}

	/** The phone is on Wi-Fi. */
	public static void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(wifi);
	}

	/**
	 * MainActivity on such a phone in a later start (no first-run SD-card scan), showing the given tab
	 * (0 推荐 ... 4 管理). Its home and choice lists were refreshed a moment ago, so each loads once
	 * (else it loads its first page twice, and an early load-more races the second one).
	 */
	public static MainActivity main(int tab) {
		phone();
		Env.isFirstDownLoad = false;
		for (String list : new String[] {"RecommentHomeFragment", "applyChoiceFragment", "GameChoiceFragment"}) {
			PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "pull_to_refresh_time", list, System.currentTimeMillis());
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, tab);
		return main;
	}

	/** Taps one of the main screen's tabs. */
	public static void tab(MainActivity main, int tab) {
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		tabs.getChildAt(tab).performClick();
		idle(300);
	}

	/** The newest fragment of this class under the manager, its fragments' managers searched too. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
		T found = null;
		for (Fragment each : manager.getFragments()) {
			if (type.isInstance(each)) {
				found = (T) each;
			} else if (each.isAdded()) {
				T inner = fragment(each.getChildFragmentManager(), type);
				found = inner != null ? inner : found;
			}
		}
		return found;
	}

	/** Waits (at most 10 s) for work on other threads, running the main looper, its clock following. */
	public static void until(BooleanSupplier condition) {
		for (int round = 0; !condition.getAsBoolean(); round++) {
			if (round == 500) {
				throw new AssertionError("not reached within 10 s");
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the app's HTTP client runs no request, so that no answer of this test's screens
	 * reaches a later test's main looper (a process ends with its requests).
	 */
	public static void requestsEnded() {
		ThreadPoolExecutor pool = ReflectionHelpers.getField(AsyncHttpClient.getHttpClientInstance(), "threadPool");
		until(() -> pool.getActiveCount() == 0);
	}

	/** Lets this much time pass on the main looper (animations, delayed posts). */
	public static void idle(long millis) {
		for (long passed = 0; passed < millis; passed += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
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
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The apps a list or grid holds (what scrolling it shows), by name. */
	public static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof DownloadFile) {
				names.add(((DownloadFile) adapter.getItem(i)).getName());
			}
		}
		return names;
	}

	/** Taps the list's "查看更多" footer. */
	public static void loadMore(PullToRefreshListView list) {
		((ViewGroup) list.getmFooterView()).getChildAt(0).performClick();
	}

	/** Pulls the list down from its top and lets go. */
	public static void pullDown(View list) {
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, 460, 0));
	}

	/** A quick fling to the right across the view, at height y of it. */
	public static void flingRight(View view, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 160, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 240, y, 0));
	}
}
