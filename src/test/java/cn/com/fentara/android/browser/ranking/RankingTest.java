package cn.com.fentara.android.browser.ranking;

import static cn.com.fentara.android.browser.OldBrowse.idle;
import static cn.com.fentara.android.browser.OldBrowse.names;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.common.widget.PullToRefreshListView;

import com.example.tuesday.down.DownloadFile;

/** The Ranking tab: the weekly app and game rankings and the sectioned special ranking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class RankingTest {
	private ViewPager pager;

	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	/** The pages the pager made load while the test ran; their answers come before it ends. */
	@After
	public void pagesAnswered() {
		OldBrowse.requestsEnded();
	}

	private View page(MainActivity main, int position) {
		pager = main.findViewById(R.id.ranking_viewpager);
		pager.setCurrentItem(position, false);
		idle(300);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	@Test
	public void weeklyRankingsListTheChannelsAppsUpToTheirLastPage() throws Exception {
		MainActivity main = OldBrowse.main(3);
		PullToRefreshListView apps = page(main, 0).findViewById(R.id.ranking_listview);
		PullToRefreshListView games = page(main, 1).findViewById(R.id.ranking_listview);
		until(() -> names(apps).size() == 26 && names(games).size() == 22);
		assertTrue(OldBrowse.catalogNames().containsAll(names(apps)));
		assertTrue(OldBrowse.catalogNames().containsAll(names(games)));
		OldBrowse.loadMore(games);
		assertEquals("没有更多内容", ShadowToast.getTextOfLatestToast());
		assertEquals(22, names(games).size());
	}

	@Test
	public void specialRankingShowsItsSectionsUnderAPinnedHeader() throws Exception {
		ListView list = page(OldBrowse.main(3), 2).findViewById(R.id.special_ranking_listview);
		until(() -> list.getChildCount() > 1);
		DownloadFile first = (DownloadFile) list.getItemAtPosition(0);
		assertTrue(OldBrowse.catalogNames().contains(first.getName()));
		TextView section = list.getChildAt(0).findViewById(R.id.header);
		assertTrue(section.isShown());
		assertEquals(first.getSection(), section.getText().toString());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.header).getVisibility());
		View pinned = ReflectionHelpers.getField(list, "headerView");
		assertEquals(first.getSection(), ((TextView) pinned.findViewById(R.id.header)).getText().toString());
	}

	@Test
	public void anInstallHeardBeforeTheSpecialRankingCameLeavesItToCome() {
		MainActivity main = OldBrowse.main(3);
		pager = main.findViewById(R.id.ranking_viewpager);
		pager.setCurrentItem(2, false);
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.store.cleaner")));
		ListView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.special_ranking_listview);
		until(() -> list.getChildCount() > 1);
	}
}
