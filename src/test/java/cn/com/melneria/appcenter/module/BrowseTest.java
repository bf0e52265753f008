package cn.com.melneria.appcenter.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import stubs.server.StoreServer;

/**
 * What the browsing tests share: the store server, a device on Wi-Fi with 1.5 of 4 GB memory free, screens started as the app
 * starts them (destroyed after each test, so their bus subscribers end), waiting on the app's
 * background work, reading the rows a list shows, and the catalog of stubs/server/data.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class BrowseTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * StoreServer.ensureRunning, on the class the system class loader holds: inside the Robolectric
     * sandbox the class has no code source to start the server's JVM from.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass(StoreServer.class.getName()).getMethod("ensureRunning").invoke(null);
    }

    @Before
    public void device() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        DownLoadManager.isWIFI = true;
        DownLoadManager.isNetAvaliable = true;
        // download buttons ignore a tap within a second of the last one (of any test)
        Field preClickTime = DownLoadManager.class.getDeclaredField("preClickTime");
        preClickTime.setAccessible(true);
        preClickTime.set(null, 0L);
        PreferencesUtils.setFirstInstall(false);
    }

    @After
    public void destroyScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Brings up the screen the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = next(from, type);
        return start(type, next);
    }

    /** The intent of the screen the activity started last, which must be of the given type. */
    protected static Intent next(Activity from, Class<? extends Activity> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return next;
    }

    /** Idles the main looper (and lets animations run) until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("not reached within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Runs what is due on the main looper, with a few frames of layout and animation. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowLooper.idleMainLooper();
    }

    /** The row at this position as the list shows it, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " is not shown");
        }
        return holder.itemView;
    }

    /** The text of the view with this id inside the row. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of every row of the list with a view of this id, scrolling through it. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View view = row(list, position).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** All texts shown inside the view. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    // ---- the catalog the store server answers from

    private static Map<Integer, String> names;

    /** App names of stubs/server/data/apps.json by id. */
    protected static Map<Integer, String> catalog() {
        if (names == null) {
            names = new HashMap<>();
            try {
                JSONArray apps = new JSONArray(data("apps.json"));
                for (int i = 0; i < apps.length(); i++) {
                    names.put(apps.getJSONObject(i).getInt("id"), apps.getJSONObject(i).getString("name"));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return names;
    }

    /** One of the catalog's files, as JSON text. */
    protected static String data(String name) {
        try {
            return new String(Files.readAllBytes(new File("stubs/server/data", name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The catalog's object of this file. */
    protected static JSONObject dataObject(String name) {
        try {
            return new JSONObject(data(name));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
