package cn.com.melneria.appcenter.module.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.TestSupport;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.common.utils.URIUtils;
import cn.com.melneria.appcenter.common.view.ProtocolDialog;
import cn.com.melneria.appcenter.common.view.ProtocolReconfirmDialog;
import cn.com.melneria.appcenter.module.launcher.binding.BindingInstallActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;
import stubs.server.StoreServer;

/** J1-J4: start-up, privacy consent, splash routing and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {
    private Application app;

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private LauncherActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private boolean accepted() {
        return PreferencesUtils.getPreference(app, "privacy", "accept1", false);
    }

    @Test
    public void startUpChecksUpdatesAndMapsAppUris() {
        // the update check of the download set-up has reached the store and its answer is kept
        TestSupport.until(() -> !android.text.TextUtils.isEmpty(PreferencesUtils.getUpdateJson()));
        Intent detail = URIUtils.getIntent("appcenter://app-detial/355001", app);
        assertEquals(MasterTerminalActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void disagreeAsksAgainAndAgreeingThereStartsTheSplash() {
        LauncherActivity launcher = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ProtocolDialog && consent.isShowing());
        consent.findViewById(R.id.tv_disagree).performClick();
        TestSupport.until(() -> !consent.isShowing());
        Dialog reconfirm = ShadowDialog.getLatestDialog();
        assertTrue(reconfirm instanceof ProtocolReconfirmDialog && reconfirm.isShowing());
        assertFalse(accepted());
        reconfirm.findViewById(R.id.tv_agree).performClick();
        assertTrue(accepted());
        assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void consentLinksOpenTheDocumentsAndAgreeStartsTheSplash() {
        LauncherActivity launcher = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.tv_content);
        Set<String> opened = new HashSet<>();
        for (ClickableSpan link : ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class)) {
            link.onClick(content);
            Intent document = shadowOf(launcher).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), document.getComponent().getClassName());
            opened.add(document.getStringExtra("uri_url"));
        }
        assertEquals(new HashSet<>(Arrays.asList(Interface.PCONLINE_SERVICE, Interface.PCONLINE_PRIVATE_SERVICE)), opened);
        consent.findViewById(R.id.tv_agree).performClick();
        assertTrue(accepted());
        assertEquals(GuideActivity.class.getName(), TestSupport.nextStarted(launcher).getComponent().getClassName());
    }

    @Test
    public void disagreeingTwiceClosesTheApp() {
        LauncherActivity launcher = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        int[] exitStatus = {-1};
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    exitStatus[0] = status;
                    throw new SecurityException("exit");
                }
            });
        } catch (UnsupportedOperationException e) {
            Assume.assumeNoException(e);
        }
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(launcher.isFinishing());
        assertFalse(accepted());
    }

    @Test
    public void changedDocumentRevokesConsentAndTheLauncherAsksAgain() {
        PreferencesUtils.setPreferences(app, "privacy", "accept1", true);
        ProtocolDialog.checkUpdate(app);
        TestSupport.until(() -> !PreferencesUtils.getPreference(app, "privacy", "service", "").isEmpty()
                && !PreferencesUtils.getPreference(app, "privacy", "private", "").isEmpty());
        assertTrue("a first check only records the dates", accepted());

        PreferencesUtils.setPreferences(app, "privacy", "private", "Thu, 01 Jan 1970 00:00:00 GMT");
        ProtocolDialog.checkUpdate(app);
        TestSupport.until(() -> !PreferencesUtils.getPreference(app, "privacy", "private", "").startsWith("Thu, 01 Jan 1970"));
        assertFalse(accepted());
        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProtocolDialog);
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageLeadsToBinding() {
        PreferencesUtils.setPreferences(app, "privacy", "accept1", true);
        LauncherActivity launcher = launch();
        assertNull(ShadowDialog.getLatestDialog());
        Intent guideIntent = TestSupport.nextStarted(launcher);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertFalse(PreferencesUtils.isFirstIn());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        TestSupport.until(() -> true);
        // only the last page answers a tap
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(BindingInstallActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunGoesToBindingUntilItIsDoneThenStraightToMain() {
        PreferencesUtils.setPreferences(app, "privacy", "accept1", true);
        PreferencesUtils.setIsFirstIn(false);
        assertEquals(BindingInstallActivity.class.getName(), TestSupport.nextStarted(launch()).getComponent().getClassName());
        PreferencesUtils.setIsFirstBinding(false);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(launch()).getComponent().getClassName());
    }
}
