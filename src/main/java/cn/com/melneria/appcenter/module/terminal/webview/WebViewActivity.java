package cn.com.melneria.appcenter.module.terminal.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.base.BaseWebView;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.URIUtils;

/**
 *
 * 通用的展示用browser类
 */
public class WebViewActivity extends BaseFragmentActivity{

    private BaseWebView webview;
    private TextView tittleTv;
    private RelativeLayout msgLayout;
    private String url;
    private String tittle;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_webview);
        // Must run before initView, which uses the title, and before the first load; without
        // extras url and tittle stay null.
        getBunddleDate();
        initUrl();
        initView();
        // Cookie sync is done before loadUrl so it precedes the first request.
        webview.syncCookie(this,url);
        webview.loadUrl(url);
    }

    private void getBunddleDate() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Reads the keys "uri_url" and "title"; a missing key gives null.
            url = bundle.getString("uri_url");
            tittle = bundle.getString("title");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(webview != null){
            // The WebView gets the result first; then a logged-in user triggers logined() so a
            // page that sent the user off to log in can update.
            webview.onActivityResult(requestCode, resultCode, data);
            if(AccountUtils.isLogin(getApplicationContext())){//用户登陆后返回刷新
                webview.loadUrl("javascript:logined()");
            }
        }

    }
    private void initView() {
        findViewById(R.id.master_back).setOnClickListener(view -> finish());
        msgLayout = findViewById(R.id.msg_layout);
        tittleTv = findViewById(R.id.tv_topic_title);
        // An empty title label lets onPageFinished fill it from the page's own title later.
        if (tittle != null) tittleTv.setText(tittle);
        webview = findViewById(R.id.page_webview);
        initWebview(webview);
        // Stays shown until SampleWebViewClient.onPageFinished hides it.
        showLoadingView(msgLayout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Web databases go under the app-private "database" directory.
        settings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new SampleWebViewClient());
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back-key release, steps back in web history while there is any; otherwise the default
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Drives the loading and exception views and routes URLs the page navigates to.
     */
    private class SampleWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webview.setVisibility(View.VISIBLE);
            hideLoadingView(msgLayout);
            String title = webview.getTitle();
            // Only fills an empty label, so a title passed in the intent always wins over the page
            // title.
            if (title != null && TextUtils.isEmpty(tittleTv.getText()))
                tittleTv.setText(title);

            if(AccountUtils.isLogin(getApplicationContext())){//用户登陆后返回刷新
                webview.loadUrl("javascript:logined()");
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The exception view offers retry, which lands in reloadDataFromException.
            showExceptionView(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matched anywhere in the URL; returning true stops the WebView from loading it.
            if (url.contains("pcaction://writeoutSuccess")) {
                //页面通知注销成功，退出登录并关闭
                AccountUtils.loginOut(getApplicationContext());
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
            // BaseWebView gets the first chance; otherwise URIUtils decides, and its result tells
            // the WebView whether the URL was consumed.
            if (webview.shouldOverrideUrlLoading(view, url)) {
                return true;
            }else{
                //标准跳转不能识别的url的话，交给URIUtils跳转
                return URIUtils.dispatchByUrl(WebViewActivity.this, view, url);
            }
        }

    }
    @Override
    protected void reloadDataFromException() {
        super.reloadDataFromException();
        // The loading view is not shown again; the exception view is hidden and the same URL is
        // loaded once more.
        hideExceptionView(webview);
        webview.loadUrl(url);
    }

    @Override
    public Object getPresenter() {
        // No presenter backs this screen.
        return null;
    }


    /**
     * Leaves url exactly as read from the extras; runs after getBunddleDate and before the views
     * are built.
     */
    private void initUrl() {

    }
}
