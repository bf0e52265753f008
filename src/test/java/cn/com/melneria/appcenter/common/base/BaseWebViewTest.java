package cn.com.melneria.appcenter.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.URIUtils;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BaseWebViewTest.LoadedUrls.class)
public class BaseWebViewTest {
    /** An event page on another site; the app's own hosts are *.appstore.example. */
    private static final String PAGE = "https://event.example/act/1.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        LoadedUrls.urls.clear();
    }

    @Test
    public void aPageOpenedLoggedInHandsTheSessionToItsHostAndTheAppsHosts() {
        logIn("s-20001");
        open();
        assertEquals("common_session_id=s-20001", CookieManager.getInstance().getCookie(PAGE));
        assertEquals("common_session_id=s-20001", CookieManager.getInstance().getCookie(".appstore.example"));
        assertEquals(PAGE, LoadedUrls.urls.get(0));
    }

    @Test
    public void aPageAsksForLogInAndItsCallbackGetsTheSession() {
        WebViewActivity page = open();
        assertTrue(click(page, "pcaction://user-login?callback=onLogin"));
        ShadowLooper.idleMainLooper(); // one-key login is unavailable here: the app's login screen opens
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("s-20001");
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, login);
        assertTrue(LoadedUrls.urls.contains("javascript:onLogin('s-20001')"));
    }

    @Test
    public void writeoutSuccessLogsOutClosesThePageAndEmptiesTheSessionCookie() {
        logIn("s-20001");
        WebViewActivity page = open();
        assertTrue(click(page, "pcaction://writeoutSuccess"));
        assertFalse(AccountUtils.isLogin(app));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        open();
        assertEquals("common_session_id=", CookieManager.getInstance().getCookie(".appstore.example"));
    }

    private WebViewActivity open() {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(URIUtils.URI_URL, PAGE)).setup().get();
    }

    /** The page navigates to url, as a tapped link does. */
    private static boolean click(WebViewActivity page, String url) {
        WebView view = page.findViewById(R.id.page_webview);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private void logIn(String session) {
        Account account = new Account();
        account.setUsername("storeuser");
        account.setSessionId(session);
        AccountUtils.saveAccount(app, account);
    }

    /** Keeps every URL a web view loads (Robolectric's own shadow keeps the last one only). */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }
}
