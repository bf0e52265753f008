package cn.com.fentara.android.browser.recomment;

import static cn.com.fentara.android.browser.OldBrowse.fragment;
import static cn.com.fentara.android.browser.OldBrowse.idle;
import static cn.com.fentara.android.browser.OldBrowse.names;
import static cn.com.fentara.android.browser.OldBrowse.text;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.recomment.wedgit.TopicLayout;
import cn.com.fentara.android.common.widget.PullToRefreshListView;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadService;

/** The Recommend tab: home, its three tiles' pages, the topic detail and the round download buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class RecommendTest {
	private MainActivity main;

	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	/** MainActivity on the Recommend tab, its home list filled. */
	private PullToRefreshListView home() {
		main = OldBrowse.main(0);
		until(() -> names(RecommentHomeFragment.listView).size() > 0);
		return RecommentHomeFragment.listView;
	}

	/** Taps one of the three tiles under the banner and lets its page slide in. */
	private View tile(int id, Class<? extends android.support.v4.app.Fragment> page) {
		main.findViewById(id).performClick();
		idle(400);
		return fragment(main.getSupportFragmentManager(), page).getView();
	}

	@Test
	public void homeShowsBannerTilesAndCatalogAppsPagedWithPullToRefreshAndLoadMore() throws Exception {
		PullToRefreshListView list = home();
		assertEquals(10, names(list).size());
		assertTrue(OldBrowse.catalogNames().containsAll(names(list)));
		assertTrue(main.findViewById(R.id.view_pager).isShown());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.cv)).getChildCount());
		assertTrue(main.findViewById(R.id.focus_necessary_play_layout).isShown());
		((View) main.findViewById(R.id.focus_photo).getParent()).performClick();
		assertTrue(Arrays.asList("355009", "355031", "355014").contains(shadowOf(main).getNextStartedActivity().getStringExtra("id")));
		OldBrowse.loadMore(list);
		until(() -> names(list).size() == 20);
		OldBrowse.pullDown(list);
		until(() -> names(list).size() == 10);
	}

	@Test
	public void topicTileListsTopicsAndATopicOpensItsDetailWithItsApps() throws Exception {
		home();
		View topics = tile(R.id.focus_choiceness_layout, RecommendTopicFragment.class);
		ListView list = topics.findViewById(R.id.lv);
		until(() -> list.getChildAt(1) instanceof TopicLayout);
		list.getChildAt(1).findViewById(R.id.topic_item_up).performClick();
		RecommendDetailsActivity detail = OlderAppSupport.follow(main);
		AdapterView<?> grid = detail.findViewById(R.id.gv);
		until(() -> names(grid).size() > 0);
		assertTrue(OldBrowse.catalogNames().containsAll(names(grid)));
		assertTrue(((TextView) detail.findViewById(R.id.tv)).getText().length() > 0);
	}

	@Test
	public void mustInstallTileListsCategoriesWithTheirApps() throws Exception {
		home();
		View page = tile(R.id.focus_necessary_layout, RecommendNecessaryFragment.class);
		ListView list = page.findViewById(R.id.lv);
		until(() -> list.getChildCount() > 0);
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv)).getText().length() > 0);
		AdapterView<?> apps = list.getChildAt(0).findViewById(R.id.gv);
		assertTrue(names(apps).size() > 0);
		assertTrue(OldBrowse.catalogNames().containsAll(names(apps)));
	}

	@Test
	public void mustPlayTileListsGamesPaged() throws Exception {
		home();
		View page = tile(R.id.focus_necessary_play_layout, RecommedNecessaryPlayFragment.class);
		assertNotNull(text(page, "必玩游戏"));
		PullToRefreshListView list = page.findViewById(R.id.lv);
		until(() -> names(list).size() == 10);
		OldBrowse.loadMore(list);
		until(() -> names(list).size() > 10);
		assertTrue(OldBrowse.catalogNames().containsAll(names(list)));
	}

	@Test
	public void roundButtonDownloadsTheAppThroughTheDownloadLibrary() throws Exception {
		PullToRefreshListView list = home();
		int position = list.getHeaderViewsCount();
		DownloadFile app = (DownloadFile) list.getItemAtPosition(position);
		list.getChildAt(position).findViewById(R.id.iv_right).performClick();
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.hasExtra("downloadFile") || !app.getId().equals(((DownloadFile) started.getSerializableExtra("downloadFile")).getId()));
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		until(() -> text(list.getChildAt(position - list.getFirstVisiblePosition()), "安装") != null);
		assertTrue(new File(((DownloadFile) list.getItemAtPosition(position)).getSavePath()).length() > 0);
	}

	@Test
	public void aTopicThatFailedToLoadIsRetriedByTappingTheErrorView() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendDetailsActivity.class).putExtra("id", "999");
		RecommendDetailsActivity detail = Robolectric.buildActivity(RecommendDetailsActivity.class, intent).setup().get();
		View error = detail.findViewById(R.id.exceptionView);
		until(error::isShown);
		error.performClick();
		assertTrue(detail.findViewById(R.id.loading_progress).isShown());
	}

	@Test
	public void theTopicPageTakesTouchesBeforeItsAnimationEndsAndARightFlingOnARowGoesBack() {
		home();
		main.findViewById(R.id.focus_choiceness_layout).performClick();
		fragment(main.getSupportFragmentManager(), RecommendMainFragment.class).getChildFragmentManager().executePendingTransactions();
		RecommendTopicFragment topics = fragment(main.getSupportFragmentManager(), RecommendTopicFragment.class);
		long now = SystemClock.uptimeMillis();
		// the page is added but not laid out yet: the touch goes to the page itself
		assertTrue(topics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		idle(400);
		ListView list = topics.getView().findViewById(R.id.lv);
		until(() -> list.getChildAt(1) instanceof TopicLayout);
		OldBrowse.flingRight(list, list.getChildAt(1).getTop() + 20);
		idle(400);
		assertFalse(topics.isAdded());
	}
}
