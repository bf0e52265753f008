package cn.com.melneria.appcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownLoadStatusUtil;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.info.DownloadSQLiteHelper;
import cn.com.melneria.appcenter.module.update.UpdateManager;
import cn.com.pc.framwork.module.http.HttpCDNManager;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.SessionManager;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

/**
 * Shared by the current app's tests: the app, whose process ends with each test, the phone's memory,
 * and waits for work that the app runs on RxJava and OkHttp threads (idling the main looper until the
 * condition holds, at most ~10 s).
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The current app as the manifest names it (robolectric.properties), whose process ends with each
     * test. Robolectric keeps the app's statics and threads from one test to the next, so the work a
     * test's app start left running would else reach the next test's app (an HttpDNS answer rewrote
     * HttpCDNManager's static list while the next start read it; an update check wrote the next app's
     * preferences; a launcher's splash timer opened a screen in it). When Robolectric ends the app, its
     * timers are dropped, its HTTP calls cancelled, its RxJava io and single work (DownLoadManager.initData,
     * update checks) and HTTP threads waited for; the network timer and the download status loop stop,
     * and the singletons go, as a new process starts without them (at the start too: a download still
     * running, as the user started it, can make them again).
     */
    public static class App extends PCApplication {
        private final ExecutorService io = Executors.newCachedThreadPool();
        private final Scheduler ioScheduler = Schedulers.from(io);
        private final ScheduledExecutorService computation = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        private final Scheduler computationScheduler = Schedulers.from(computation);

        @Override
        public void onCreate() {
            // a download an earlier test started may have made them again after that test ended
            dropSingletons();
            RxJavaPlugins.setIoSchedulerHandler(scheduler -> ioScheduler);
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> computationScheduler);
            super.onCreate();
        }

        @Override
        public void onTerminate() {
            OkHttpClient http = ReflectionHelpers.getField(HttpManager.getInstance(), "client");
            http.dispatcher().cancelAll();
            computation.shutdownNow();
            ended(io);
            Completable.complete().subscribeOn(Schedulers.single()).blockingAwait(10, TimeUnit.SECONDS);
            ended(http.dispatcher().executorService());
            DownLoadManager.getInstance().stopDownloadService(this);
            dropSingletons();
            ReflectionHelpers.setStaticField(HttpCDNManager.class, "httpCDNManager", null);
            ReflectionHelpers.<List<?>>getStaticField(SessionManager.class, "listeners").clear();
            RxJavaPlugins.reset();
            super.onTerminate();
        }

        /** Drops the app's singletons (and the download buttons' last tap time), as a new process starts without them. */
        private static void dropSingletons() {
            DownLoadStatusUtil.getInstance().stopGlobalObservale();
            if (ReflectionHelpers.getStaticField(DownloadSQLiteHelper.class, "instance") != null) {
                DownloadSQLiteHelper.getInstance().close();
            }
            for (Class<?> type : new Class<?>[]{DownLoadManager.class, DownLoadStatusUtil.class, DownloadDispatcher.class,
                    DownloadSQLiteHelper.class, UpdateManager.class, RxBus.class}) {
                ReflectionHelpers.setStaticField(type, "instance", null);
            }
            ReflectionHelpers.setStaticField(DownLoadManager.class, "preClickTime", 0L);
        }

        private static void ended(ExecutorService threads) {
            threads.shutdown();
            try {
                threads.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void until(BooleanSupplier condition) {
        for (int round = 0; !condition.getAsBoolean(); round++) {
            if (round == 500) {
                throw new AssertionError("not reached within 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one starts, once it has started it. */
    public static Intent nextStarted(Activity from) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A phone with 4 GB of memory, half of it free (the personal menu shows the free share). */
    public static void phoneMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }
}
