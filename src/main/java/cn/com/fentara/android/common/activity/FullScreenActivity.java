/*
 * Shows one web page full screen. onCreate reads the target URL and an initial title from the
 * launching intent's extras, wires up the views, configures the WebView, then syncs cookies and
 * loads the page. A private WebViewClient drives the progress bar and title as pages load, and
 * hands each link click first to BaseWebView and then to URIUtils.dispatchByUrl. When the user is
 * logged in, each finished page and each returning activity result calls the page's JavaScript
 * function logined().
 */
package cn.com.fentara.android.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.inforcenter.InforCenterFragment;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.melneria.appcenter.common.base.BaseWebView;

public class FullScreenActivity extends BaseFragmentActivity {

    private BaseWebView webview;
    private TextView tittleTv;
    private String url;
    private String tittle;
    private ProgressBar loadProgressBar;
    private ImageView iconImage;
    private ImageView pageBack;

    /**
     * Order matters here. Extras are read before initView so the title is available, and initView
     * assigns webview before the cookie sync and load use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_activity);
        getBunddleDate();

        initUrl();
        initView();
        webview.syncCookie(this, url);
        webview.loadUrl(url);
    }

    private void getBunddleDate() {

        // Without extras, url and tittle stay null and the layout's own title text is kept.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            url = bundle.getString("uri_url");
            tittle = bundle.getString("tittle");
        }
    }

    private void initUrl() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result goes to BaseWebView first. Then, for a logged-in user, the page is told and
        // InforCenterFragment is flagged so it can pick up the login change.
        if (webview != null) {
            webview.onActivityResult(requestCode, resultCode, data);
            if (AccountUtils.isLogin(getApplicationContext())) {
                webview.loadUrl("javascript:logined()");
                InforCenterFragment.setHasLoginChanged(true);
            }
        }
    }

    private void initView() {
        iconImage = (ImageView) findViewById(R.id.app_icon);
        // The icon is made visible here and, like the back arrow, closes the screen through
        // clickListener.
        iconImage.setVisibility(View.VISIBLE);
        tittleTv = (TextView) findViewById(R.id.tv_topic_title);
        // This intent title is provisional; onPageFinished replaces it with the page's own title
        // when that title is non-null.
        if (tittle != null)
            tittleTv.setText(tittle);


        webview = (BaseWebView) findViewById(R.id.page_webview);
        loadProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        pageBack = (ImageView) findViewById(R.id.iv_back);
        initWebview(webview);
        pageBack.setOnClickListener(clickListener);
        iconImage.setOnClickListener(clickListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView articleWebView) {

        WebSettings webSettings = articleWebView.getSettings();
        // JavaScript must be on for the javascript:logined() calls made after each load and after
        // activity results.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        // getDir returns an app-private "database" directory, creating it if needed, which becomes
        // the WebView database path.
        String dir = getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        articleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        articleWebView.setWebViewClient(new SampleWebViewClient());
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both the back arrow and the app icon route to onBackPressed; the icon is matched
            // through its view id.
            if (id == R.id.iv_back) {

                onBackPressed();

            } else if (iconImage.getId() == id) {
                onBackPressed();
            }
        }
    };


    private class SampleWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onReceivedError hides the WebView, and it is shown again here each time a load
            // finishes.
            webview.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.INVISIBLE);
            String title = webview.getTitle();
            if (title != null)
                tittleTv.setText(title);

            if (AccountUtils.isLogin(getApplicationContext())) {
                webview.loadUrl("javascript:logined()");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar becomes visible at each page start and invisible again in
            // onPageFinished.
            loadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webview.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logs.v("wb", url);

            // BaseWebView gets first say, and true stops the WebView from loading the URL.
            // Otherwise URIUtils.dispatchByUrl decides, and its boolean likewise tells the WebView
            // whether to skip loading the URL itself.
            if (webview.shouldOverrideUrlLoading(view, url))
                return true;

            return URIUtils.dispatchByUrl(FullScreenActivity.this, view, url);
        }
    }


}
