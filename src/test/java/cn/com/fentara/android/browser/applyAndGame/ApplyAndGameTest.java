package cn.com.fentara.android.browser.applyAndGame;

import static cn.com.fentara.android.browser.OldBrowse.fragment;
import static cn.com.fentara.android.browser.OldBrowse.idle;
import static cn.com.fentara.android.browser.OldBrowse.names;
import static cn.com.fentara.android.browser.OldBrowse.text;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.common.widget.PullToRefreshListView;

import com.example.tuesday.down.DownloadFile;

/** The Apps tab (the Games tab is the same page on another channel): choice list and category grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class ApplyAndGameTest {
	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	@Test
	public void choiceListShowsTheHeaderGalleryAndTheChannelsAppsPaged() throws Exception {
		MainActivity main = OldBrowse.main(1);
		PullToRefreshListView list = fragment(main.getSupportFragmentManager(), ApplyGameChoiceFragment.class).getView().findViewById(R.id.lv);
		until(() -> names(list).size() == 20);
		assertTrue(list.findViewById(R.id.focus_gallery).isShown());
		OldBrowse.loadMore(list);
		until(() -> names(list).size() == 26);
		assertEquals(OldBrowse.catalogNames("app"), new HashSet<String>(names(list)));
	}

	@Test
	public void categoryGridComesFromThePreloadedFileAndOpensTheCategorysApps() throws Exception {
		MainActivity main = OldBrowse.main(0);
		idle(15000); // the app preloads the category lists 15 s after its start
		File preloaded = new File(main.getFilesDir(), ApplyGameCategorysFragment.applyLoalName);
		until(() -> preloaded.length() > 0);
		OldBrowse.tab(main, 1);
		text(main.findViewById(R.id.apply_pager_indicator), "分类").performClick();
		idle(300);
		AdapterView<?> grid = main.findViewById(R.id.apply_gv);
		assertEquals(6, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ApplyOrGameCategorysListActivity category = OlderAppSupport.follow(main);
		idle(400);
		PullToRefreshListView list = category.findViewById(R.id.lv);
		until(() -> names(list).size() == 5);
		assertTrue(OldBrowse.catalogNames().containsAll(names(list)));
		assertNull(text(list, "查看更多"));
	}

	@Test
	public void theAppsChoiceListHearsOfAnInstallAfterTheGamesTabWasOpened() throws Exception {
		MainActivity main = OldBrowse.main(1);
		PullToRefreshListView list = fragment(main.getSupportFragmentManager(), ApplyGameChoiceFragment.class).getView().findViewById(R.id.lv);
		until(() -> names(list).size() == 20);
		DownloadFile app = (DownloadFile) list.getItemAtPosition(list.getHeaderViewsCount());
		OldBrowse.tab(main, 2);
		OlderAppSupport.installed(app.getPakgeName(), app.getVersionCode());
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPakgeName())));
		OldBrowse.tab(main, 1);
		int row = list.getHeaderViewsCount();
		until(() -> text(list.getChildAt(row - list.getFirstVisiblePosition()), "打开") != null);
	}
}
