package cn.com.melneria.appcenter.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;
import cn.com.melneria.appcenter.module.topic.SpecialTopicActivity;
import stubs.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class URIUtilsTest {
    @BeforeClass
    public static void server() {
        StoreServer.ensureRunning();
    }

    @Test
    public void linksInAPageOpenTheAppAndTopicScreensOrLoadInThePage() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(URIUtils.URI_URL, "https://www.appstore.example/")).setup().get();
        WebView view = page.findViewById(R.id.page_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "appcenter://app-detial/355001"));
        MasterTerminalActivity app = Robolectric.buildActivity(MasterTerminalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView name = app.findViewById(R.id.title);
        Wait.until(() -> "极速清理".contentEquals(name.getText()));

        assertTrue(client.shouldOverrideUrlLoading(view, "appcenter://special-detial/2"));
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(SpecialTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("key", -1)); // the topic screen's index and feed
        assertEquals("index", topic.getStringExtra("type"));

        assertTrue(client.shouldOverrideUrlLoading(view, "http://www.appstore.example/news/1.html"));
        assertEquals("http://www.appstore.example/news/1.html", shadowOf(view).getLastLoadedUrl());
    }
}
