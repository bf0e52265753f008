/*
 * Configures a WebView for pages that need the app's login session, and handles the login requests
 * those pages make. syncCookie copies the stored session id into WebView cookies.
 * shouldOverrideUrlLoading catches login URLs that carry a JavaScript callback name and opens the
 * login screen. After login, the callback is called with the session id by one of two paths: the
 * LoginEvent subscription that init sets up for FragmentActivity hosts, or onActivityResult when
 * the host forwards it. Both paths read the callback name from the FUN_KEY extra of the login
 * intent and use it only if isCallbackName accepts it.
 */
package cn.com.melneria.appcenter.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.LoginManager;
import cn.com.melneria.appcenter.module.login.LoginActivity;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.regex.Pattern;

/**
 * 重写 WebView，统一处理登录
 */
public class BaseWebView extends WebView {

    /**
     * Request code for the login activity; onActivityResult ignores results that arrive with any
     * other code.
     */
    public static int REQUEST_CODE = 200;
    /**
     * Intent extra that carries the page's callback name from the login URL through to the
     * post-login step.
     */
    public static String FUN_KEY = "callback";

    public static final String WEBVIEW_LOGIN = "pcaction://user-login?callback=";

    /**
     * Matches a plain or dotted JavaScript identifier such as onLogin or app.user.onLogin; a value
     * like a();b, or one with quotes or spaces, fails, so only a bare function reference goes into
     * the javascript: URL.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

    private WebSettings mWebSettings;

    /**
     * Host context from the constructor; the login paths cast it to FragmentActivity or Activity,
     * so it must be an Activity for shouldOverrideUrlLoading to open login.
     */
    private Context context;

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 同步cookie
     * @param ctx 上下文
     * @param url 待同步cookie的url
     */
    public void syncCookie(Context ctx, String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        // Logged in: sets the session cookie on the page URL and on the shared parent domain,
        // whose leading dot covers its subdomains. The cookie name gains a 1 outside release
        // builds, e.g. session abc gives common_session_id=abc in release and
        // common_session_id1=abc otherwise.
        if (AccountUtils.isLogin(ctx)) {
            String cookie = AccountUtils.getLoginAccount(ctx).getSessionId();
            // createInstance has to run before the CookieSyncManager.getInstance() call at the
            // end, which then flushes the cookies with sync.
            CookieSyncManager.createInstance(ctx);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url ,
                    "common_session_id" + (Env.IS_ENV_RELEASE ? "" : "1") + "=" + cookie);
            // the domain of the hosts the app calls (Interface)
            cookieManager.setCookie(".appstore.example" ,
                    "common_session_id" + (Env.IS_ENV_RELEASE ? "" : "1") + "=" + cookie);
            CookieSyncManager.getInstance().sync();
        } else {
            // Logged out: writes the same cookie names with an empty value, so pages no longer see
            // a previous session id.
            CookieSyncManager.createInstance(ctx);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url ,
                    "common_session_id" + (Env.IS_ENV_RELEASE ? "" : "1") + "=");
            cookieManager.setCookie(".appstore.example" ,
                    "common_session_id" + (Env.IS_ENV_RELEASE ? "" : "1") + "=");
        }

    }

    /**
     * Called from every constructor. JavaScript must stay enabled because login callbacks are
     * delivered as javascript: URLs, and the database path points into the app's private database
     * directory. Calling init again adds a second LoginEvent subscription, so each callback would
     * then run twice.
     */
    public void init(Context context) {
        this.context = context;
        mWebSettings = this.getSettings();
        mWebSettings.setSupportZoom(false);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDatabaseEnabled(true);
        String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
        mWebSettings.setDatabasePath(dir);
        mWebSettings.setDomStorageEnabled(true);
        setWebChromeClient();
        onLoginEvent();
    }

    /**
     * Only FragmentActivity hosts subscribe. The subscription is tied to the host lifecycle and
     * disposed at ON_DESTROY, and events are handled on the main thread because loadUrl must run
     * there.
     */
    private void onLoginEvent() {
        if (context instanceof FragmentActivity) {
            RxBus.get()
                    .toObservable(LoginEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(((FragmentActivity) context).getLifecycle(), Lifecycle
                            .Event.ON_DESTROY)))
                    .subscribe(loginEvent -> {
                        // Only login events that carry an intent are handled. The callback name
                        // comes from that intent's FUN_KEY extra and is called only if the user is
                        // now logged in and the name passes isCallbackName. Example: callback
                        // onLogin with session abc loads javascript:onLogin('abc').
                        if(loginEvent.isLogin && loginEvent.intent!=null){
                            String funName = loginEvent.intent.getStringExtra(FUN_KEY);
                            System.out.println("funName"+funName);
                            if (AccountUtils.isLogin(context) && isCallbackName(funName)) {
                                loadUrl("javascript:" + funName + "('" + AccountUtils.getLoginAccount(context).getSessionId() + "')");
                            }
                        }
                    });
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view == null || !url.contains(WEBVIEW_LOGIN)) {
            return false;
        }
        if (AccountUtils.isLogin(context)) {
            // Already logged in: only a toast is shown, and the page callback is not called.
            ToastUtils.show(context ,"已登录" ,Toast.LENGTH_SHORT);
        } else {
            // replace strips every occurrence of the prefix, leaving the callback name that
            // travels in the FUN_KEY extra to the login step.
            String funName = url.replace(WEBVIEW_LOGIN, "");
            Intent intent = new Intent(context ,LoginActivity.class);
            intent.putExtra(FUN_KEY ,funName);
            // FragmentActivity hosts go through LoginManager's dialog. Any other host must be an
            // Activity because of the cast, and its result comes back through onActivityResult.
            if (context instanceof  FragmentActivity) {
                LoginManager.getInstance().showLoginDialog((FragmentActivity)context ,
                        intent ,REQUEST_CODE);
            } else {
                ((Activity) context).startActivityForResult(intent ,REQUEST_CODE);
            }
        }
        return true;
    }

    /**
     * Must be forwarded from the host's onActivityResult. Only REQUEST_CODE with RESULT_OK is
     * handled, and data must then be non-null. The callback is called with the session id under
     * the same checks as the event path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String funName = data.getStringExtra(FUN_KEY);
                System.out.println("funName"+funName);
                if (AccountUtils.isLogin(context) && isCallbackName(funName)) {
                    loadUrl("javascript:" + funName + "('" + AccountUtils.getLoginAccount(context).getSessionId() + "')");
                }
            }
        }
    }

    private static boolean isCallbackName(String name) {
        return name != null && CALLBACK_NAME.matcher(name).matches();
    }

    /**
     * Each override only calls super, so this client behaves like a default WebChromeClient.
     */
    private void setWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }
        });
    }

}
