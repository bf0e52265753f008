package cn.com.melneria.appcenter.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.melneria.appcenter.TestSupport;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import stubs.server.StoreServer;

/**
 * What the browsing tests share: the store server, a fresh app on a device with Wi-Fi, screens
 * started as the app starts them (destroyed after each test, so their bus subscribers end),
 * waiting on the app's background work, reading the rows a list shows, and the catalog of
 * stubs/server/data.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = BrowseTest.App.class)
public abstract class BrowseTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * The app as the manifest names it, on a device with Wi-Fi and 1.5 of 4 GB memory free.
     */
    public static class App extends TestSupport.App {
        @Override
        public void onCreate() {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = 4L << 30;
            memory.availMem = 3L << 29;
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memory);
            super.onCreate();
            // not the first start: the store's promoted first-install download is not asked for
            PreferencesUtils.setFirstInstall(false);
        }
    }

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    /** Waits until the app's start-up work (DownLoadManager.initData, on an io thread) is done. */
    @Before
    public void appStarted() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        waitFor(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty());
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

    /** Draws the screen frame after frame (running its animations) until the condition holds. */
    protected static void drawUntil(Activity activity, BooleanSupplier condition) {
        View screen = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            screen.draw(frame);
            return condition.getAsBoolean();
        });
    }

    /** Runs what is due on the main looper, with a few frames of layout and animation. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pulls the list's footer up, page after page, until the list says there is no more; returns
     * how many pages were asked for.
     */
    protected static int loadToTheEnd(SmartRefreshLayout refresh) {
        for (int pages = 0; pages < 10; pages++) {
            waitFor(() -> refresh.getState() == RefreshState.None);
            if (!refresh.autoLoadMore()) {
                return pages;
            }
        }
        throw new AssertionError("the list does not end");
    }

    /** The row ranges that the list's adapter reports inserted from now on, each as "start+count". */
    protected static List<String> insertions(RecyclerView list) {
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        return inserted;
    }

    /** Pulls the list down to refresh it and waits until it is back at rest. */
    protected static void pullToRefresh(SmartRefreshLayout refresh) {
        waitFor(() -> refresh.getState() == RefreshState.None);
        if (!refresh.autoRefresh()) {
            throw new AssertionError("no refresh");
        }
        waitFor(() -> refresh.getState() == RefreshState.None);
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

    // ---- the catalog the store server answers from

    private static Map<Integer, String> names;

    /** App names of stubs/server/data/apps.json by id. */
    protected static Map<Integer, String> catalog() {
        if (names == null) {
            names = new HashMap<>();
            JSONArray apps = dataArray("apps.json");
            for (int i = 0; i < apps.length(); i++) {
                names.put(apps.optJSONObject(i).optInt("id"), apps.optJSONObject(i).optString("name"));
            }
        }
        return names;
    }

    /** The catalog id of the app with this name. */
    protected static int catalogId(String name) {
        for (Map.Entry<Integer, String> app : catalog().entrySet()) {
            if (app.getValue().equals(name)) {
                return app.getKey();
            }
        }
        throw new AssertionError(name + " is not in the catalog");
    }

    /** One of the catalog's files, as JSON text. */
    protected static String data(String name) {
        try {
            return new String(Files.readAllBytes(new File("stubs/server/data", name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The catalog's array of this file. */
    protected static JSONArray dataArray(String name) {
        try {
            return new JSONArray(data(name));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Names of the catalog's apps of a type ("app" or "game"; null: all) that match the filter. */
    protected static List<String> appNames(String type, java.util.function.Predicate<JSONObject> filter) {
        try {
            Map<Integer, String> types = new HashMap<>();
            JSONArray categories = dataArray("categories.json");
            for (int i = 0; i < categories.length(); i++) {
                types.put(categories.getJSONObject(i).getInt("channelId"), categories.getJSONObject(i).getString("type"));
            }
            List<String> names = new ArrayList<>();
            JSONArray apps = dataArray("apps.json");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if ((type == null || type.equals(types.get(app.getInt("category")))) && filter.test(app)) {
                    names.add(app.getString("name"));
                }
            }
            return names;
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
