package cn.com.fentara.android.browser.utils;

import static cn.com.fentara.android.browser.OldBrowse.fragment;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.recomment.RecommendTopicFragment;
import cn.com.fentara.android.browser.recomment.RecommentHomeFragment;
import cn.com.fentara.android.common.config.Env;

/** The SD-card scan's folder list, and the choice header's tiles (FocusUtils). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class ScanAndFocusTest {
	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	@Test
	public void theScanFindsNothingUntilTheFolderListCameAndThenDownloadsTheAppsFound() throws Exception {
		OldBrowse.phone();
		// the scan's root is fixed when the class is first used (an earlier test's storage here)
		String root = ReflectionHelpers.getStaticField(ScanSDCardUtils.class, "scanRootPath");
		File apk = new File(root, "Download/appcenter_bind_355001.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		try {
			ReflectionHelpers.setStaticField(ScanSDCardUtils.class, "scanChildPath", null);
			ScanSDCardUtils scan = new ScanSDCardUtils(RuntimeEnvironment.getApplication());
			assertTrue(scan.getAllAppIds().isEmpty());
			until(() -> ScanSDCardUtils.returnList != null && ScanSDCardUtils.returnList.contains("355001"));
			OlderAppSupport.downloadStarted("355001");
		} finally {
			apk.delete();
		}
	}

	@Test
	public void aChoiceHeaderWithItsTilesOpensTheTopicsPage() {
		MainActivity main = OldBrowse.main(0);
		RecommentHomeFragment home = fragment(main.getSupportFragmentManager(), RecommentHomeFragment.class);
		FocusUtils focus = new FocusUtils(home.getChildFragmentManager(), main, home, true, false, false);
		View head = focus.getHeadView(Env.recommed_home);
		ArrayList<FocusInfo> banners = new ArrayList<FocusInfo>();
		banners.add(new FocusInfo("355001", "极速清理", "https://www.appstore.example/img/banner/355001.png", "", ""));
		focus.setSizeAndRefreshFocus(banners);
		head.findViewById(R.id.focus_choiceness).performClick();
		OldBrowse.idle(400);
		assertNotNull(fragment(main.getSupportFragmentManager(), RecommendTopicFragment.class));
		assertEquals(View.VISIBLE, head.findViewById(R.id.focus_gallery).getVisibility());
	}
}
