package cn.com.melneria.appcenter.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.TestSupport;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.game.GameFragment;
import cn.com.melneria.appcenter.module.login.PassportAPI;
import cn.com.melneria.appcenter.module.management.ManagementFragment;
import cn.com.melneria.appcenter.module.personal.PersonalMenuFragment;
import cn.com.melneria.appcenter.module.recommend.RecommendFragment;
import cn.com.melneria.appcenter.module.software.SoftwareFragment;
import cn.com.melneria.appcenter.slidingmenu.lib.SlidingMenu;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubs.server.StoreServer;

/** J6-J9: the main frame, downloads asked for by intent, the promoted first-install download, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    @Before
    public void setUp() {
        TestSupport.phoneMemory();
        PreferencesUtils.setFirstInstall(false);
    }

    private ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup();
    }

    private void installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        PackageUtil.addPackage(app, packageName);
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A second of frames: the menu slides as the screen draws. */
    private static void slide(MainActivity main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static SlidingMenu slidingMenu(View view) {
        if (view instanceof SlidingMenu) {
            return (SlidingMenu) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SlidingMenu found = slidingMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void permissionPromptTabsMenuAndBackTwiceToExit() {
        MainActivity main = start(new Intent()).get();
        AlertDialog permission = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(permission.isShowing());
        permission.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);

        ViewPager pager = main.findViewById(R.id.main_viewpager);
        View[] tabs = {main.findViewById(R.id.tab1), main.findViewById(R.id.tab2), main.findViewById(R.id.tab3), main.findViewById(R.id.tab4)};
        String[] labels = {"推荐", "软件", "游戏", "管理"};
        Class<?>[] pages = {RecommendFragment.class, SoftwareFragment.class, GameFragment.class, ManagementFragment.class};
        assertTrue(tabs[0].isSelected());
        for (int tab = 3; tab >= 0; tab--) {
            tabs[tab].performClick();
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(labels[tab], ((TextView) tabs[tab].findViewById(R.id.tvTab)).getText().toString());
            assertTrue(pages[tab].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)));
            for (View other : tabs) {
                assertEquals(other == tabs[tab], other.isSelected());
            }
        }

        tabs[3].performClick();
        main.findViewById(R.id.management_person).performClick();
        slide(main);
        SlidingMenu menu = slidingMenu(main.getWindow().getDecorView());
        assertTrue(menu.isMenuShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.personal_menu_fragment) instanceof PersonalMenuFragment);
        back(main);
        slide(main);
        assertFalse(menu.isMenuShowing());
        assertNull(ShadowToast.getLatestToast());

        // the test clock starts near 0: let the app run a while, as a user would before leaving
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        back(main);
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void idsAndDeepLinksDownloadWhatIsNotInstalled() {
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        installed("com.example.store.cleaner", 626);
        // 355001 is com.example.store.cleaner, 355002 com.example.store.guard (stubs/server/data/apps.json)
        ActivityController<MainActivity> controller = start(new Intent().putExtra("ids", "355001;355002"));
        MainActivity main = controller.get();
        assertEquals(DownloadManagerActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(355002));
        assertFalse(DownloadDispatcher.getInstance().getAllTasks().containsKey(355001));
        assertFalse(ShadowToast.showedToast("应用已安装"));

        installed("com.example.store.guard", 259);
        controller.newIntent(new Intent().putExtra("ids", "355001;355002"));
        TestSupport.until(() -> ShadowToast.showedToast("应用已安装"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("appcenter://download?id=355003")));
        assertEquals(DownloadManagerActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(355003));
        assertEquals(1, shadowOf(app).getShownToasts().size());
        assertTrue(undelivered.toString(), undelivered.isEmpty());
    }

    @Test
    public void firstInstallDownloadsThePromotedAppOnce() {
        PreferencesUtils.setFirstInstall(true);
        MainActivity main = start(new Intent()).get();
        assertEquals(DownloadManagerActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        // the store promotes 355010 (stubs/server/data/picks.json)
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(355010));
        assertFalse(PreferencesUtils.getFirstInstall());
    }

    @Test
    public void loggedInUserWithoutAPhoneIsSentToBindOne() {
        AccountUtils.saveAccount(app, PassportAPI.pcLogin("newcomer", "New24680", null).blockingFirst());
        MainActivity main = start(new Intent()).get();
        assertEquals(PhoneBindActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
    }

    /** A download link from outside (a web page, another app) opens this main screen, which downloads that app. */
    @Test
    public void downloadLinkFromOutsideOpensTheMainScreenAndDownloads() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appcenter://download?id=355017")).addCategory(Intent.CATEGORY_BROWSABLE);
        boolean resolved = false;
        for (ResolveInfo each : app.getPackageManager().queryIntentActivities(link, PackageManager.MATCH_DEFAULT_ONLY)) {
            resolved |= MainActivity.class.getName().equals(each.activityInfo.name);
        }
        assertTrue(resolved);
        MainActivity main = start(link).get();
        assertEquals(DownloadManagerActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(355017));
    }

    /** The start logs out an account whose session the server no longer knows; a live session stays. */
    @Test
    public void startLogsOutAnEndedSessionAndKeepsALiveOne() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Account account = PassportAPI.pcLogin("storeuser", "Store1234", null).blockingFirst();
        AccountUtils.saveAccount(app, account);
        start(new Intent());
        ShadowLooper.idleMainLooper();
        assertTrue(AccountUtils.isLogin(app));

        account.setSessionId(account.getSessionId() + "0");
        AccountUtils.saveAccount(app, account);
        start(new Intent());
        ShadowLooper.idleMainLooper();
        assertFalse(AccountUtils.isLogin(app));
    }
}
