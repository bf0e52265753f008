package cn.com.fentara.android.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import com.example.tuesday.down.DownloadFile;

import cn.com.melneria.appcenter.TestSupport;
import stubs.server.StoreServer;

/**
 * Shared by the older app's tests: the store server, store apps on the phone, the next screen an
 * activity starts, the downloads it asks for, the app's local server, swipes and animations run to
 * their end.
 */
public final class OlderAppSupport {
	private OlderAppSupport() {
	}

	/**
	 * StoreServer.ensureRunning, on the class the system class loader holds: inside the Robolectric
	 * sandbox the class has no code source to start the server's JVM from.
	 */
	public static void startStoreServer() throws Exception {
		ClassLoader.getSystemClassLoader().loadClass(StoreServer.class.getName()).getMethod("ensureRunning").invoke(null);
	}

	/** A store app on the phone, at the given version. */
	public static void installed(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionCode / 100 + "." + versionCode / 10 % 10 + "." + versionCode % 10;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Brings up the next screen the activity starts, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = TestSupport.nextStarted(from);
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits until the app has asked the download service to download the app of that id. */
	public static void downloadStarted(String id) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		TestSupport.until(() -> {
			for (Intent started; (started = app.getNextStartedService()) != null; ) {
				DownloadFile file = (DownloadFile) started.getSerializableExtra("downloadFile");
				if (file != null && id.equals(file.getId())) {
					return true;
				}
			}
			return false;
		});
	}

	/** What the app's local server on 127.0.0.1:5889 answers (waiting until it listens). */
	public static String localAnswer() {
		String[] answer = new String[1];
		TestSupport.until(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:5889/?callback=getAppData").openConnection();
				try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
					answer[0] = connection.getHeaderField("Access-Control-Allow-Origin") + " " + text.next();
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return answer[0];
	}

	/** A finger moving across the window, from and to these shares of its width, half way down. */
	public static void swipe(Activity activity, float from, float to) {
		View decor = activity.getWindow().getDecorView();
		long start = SystemClock.uptimeMillis();
		float y = decor.getHeight() / 2f;
		decor.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from * decor.getWidth(), y, 0));
		for (int step = 1; step <= 10; step++) {
			float x = (from + (to - from) * step / 10) * decor.getWidth();
			decor.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, to * decor.getWidth(), y, 0));
	}

	/**
	 * A second passes and the window is drawn, which runs the views' scroll animations (the
	 * sliding menu's) to their end.
	 */
	public static void settle(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
	}
}
