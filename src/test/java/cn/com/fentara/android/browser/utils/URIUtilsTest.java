package cn.com.fentara.android.browser.utils;

import static cn.com.fentara.android.browser.OldBrowse.names;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.recomment.RecommendDetailsActivity;
import cn.com.fentara.android.common.activity.FullScreenActivity;
import cn.com.fentara.android.common.config.Env;

/** URIUtils.dispatchByUrl: the links of banners, tiles, pushes, web pages and scans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class URIUtilsTest {
	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();

	private Intent dispatched(String url) {
		assertTrue(URIUtils.dispatchByUrl(from, null, url, Env.recommed_home));
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void appAndTopicLinksOpenTheirPagesCarryingTheCounter() throws Exception {
		AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class, dispatched("appcenter://app-detial/355001")).setup().get();
		until(() -> "极速清理".equals(((TextView) app.findViewById(R.id.app_name)).getText().toString()));
		assertEquals(Env.recommed_home, app.countId);
		RecommendDetailsActivity topic = Robolectric.buildActivity(RecommendDetailsActivity.class, dispatched("appcenter://special-detial/1")).setup().get();
		AdapterView<?> apps = topic.findViewById(R.id.gv);
		until(() -> names(apps).size() > 0);
		assertTrue(OldBrowse.catalogNames().containsAll(names(apps)));
	}

	/** A query with a slash in a value and a key without one still opens the app's page with its id and flag. */
	@Test
	public void anAppLinkWithAnOddQueryOpensItsPage() {
		Intent open = dispatched("appcenter://app-detial/355001?from=a/b&isAutoLoad=1&ref");
		assertEquals(AppDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("355001", open.getStringExtra(URIUtils.URI_ID));
		assertTrue(open.getBooleanExtra(URIUtils.URI_AUTOLOAD, false));
	}

	@Test
	public void webLinksOpenTheWebPageApkLinksTheSystemAndPackageLinksTheInstalledApp() throws Exception {
		String page = "http://www.appstore.example/about.html";
		FullScreenActivity web = Robolectric.buildActivity(FullScreenActivity.class, dispatched(page)).setup().get();
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.page_webview)).getLastLoadedUrl());

		String apk = "http://dl.appstore.example/apk/com.example.store.cleaner_626.apk";
		Intent view = dispatched(apk);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());

		OlderAppSupport.installed("com.example.store.cleaner", 626);
		ComponentName launcher = new ComponentName("com.example.store.cleaner", "com.example.store.cleaner.Main");
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(from.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(from.getPackageManager()).addIntentFilterForActivity(launcher, main);
		assertEquals(launcher, dispatched("http://www.appstore.example/open.html?pkg=com.example.store.cleaner").getComponent());
		String notInstalled = "http://www.appstore.example/open.html?pkg=com.example.store.chat";
		assertEquals(notInstalled, dispatched(notInstalled).getDataString());
	}
}
