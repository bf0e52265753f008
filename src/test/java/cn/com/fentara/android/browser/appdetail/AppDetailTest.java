package cn.com.fentara.android.browser.appdetail;

import static cn.com.fentara.android.browser.OldBrowse.idle;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.appdetail.adapter.ImageGridAdapter;
import cn.com.fentara.android.browser.appdetail.widget.DetailPagerIndicator;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CommentInfo;
import cn.com.fentara.android.browser.recomment.RecommendMainFragment;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.photo.PhotoView;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadService;

/** The app page: detail tab, screenshots, comments, writing a comment, the download button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class AppDetailTest {
	/** 极速清理, com.example.store.cleaner. */
	private static final String APP = "355001";

	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	/** The app page as a list row opens it, its facts loaded. */
	private static ActivityController<AppDetailActivity> open(String id) {
		OldBrowse.phone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("id", id).putExtra(Env.COUNT_ID, Env.recommed_home);
		ActivityController<AppDetailActivity> page = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
		until(() -> page.get().findViewById(R.id.content_layout).isShown());
		return page;
	}

	private static List<String> gridNames(ViewGroup grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
		}
		return names;
	}

	private static List<String> comments(AdapterView<?> list) {
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof CommentInfo) {
				CommentInfo comment = (CommentInfo) list.getAdapter().getItem(i);
				contents.add(comment.getNickName() + ":" + comment.getContent());
			}
		}
		return contents;
	}

	/** Shows the comments tab of the page; its list. */
	private static PullToRefreshListView commentsTab(AppDetailActivity page) {
		((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1, false);
		idle(300);
		return page.findViewById(R.id.comment_listview);
	}

	@Test
	public void detailTabShowsTheFactsScreenshotsAndRecommendedAndSameAuthorApps() throws Exception {
		AppDetailActivity page = open(APP).get();
		assertEquals("极速清理", ((TextView) page.findViewById(R.id.app_name)).getText().toString());
		assertEquals("大小：59.6M", ((TextView) page.findViewById(R.id.app_size)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.tv_version)).getText().toString().endsWith("6.2.6"));
		assertTrue(((TextView) page.findViewById(R.id.tv_category)).getText().toString().endsWith("系统工具"));
		ViewGroup recommended = page.findViewById(R.id.recommend_gridview);
		ViewGroup sameAuthor = page.findViewById(R.id.same_author_gridview);
		assertEquals(4, recommended.getChildCount());
		assertTrue(OldBrowse.catalogNames().containsAll(gridNames(recommended)));
		assertTrue(sameAuthor.getChildCount() > 0);
		assertTrue(OldBrowse.catalogNames().containsAll(gridNames(sameAuthor)));
		ViewGroup shots = page.findViewById(R.id.app_img_gridview);
		assertEquals(3, shots.getChildCount());
		shots.getChildAt(1).findViewById(1).performClick(); // the cover's id is its position
		BigImagesActivity images = OlderAppSupport.follow(page);
		ViewPager pager = images.findViewById(R.id.images_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		PhotoView shot = (PhotoView) pager.getChildAt(0).findViewById(R.id.photos_gridview_detail_big_image);
		assertTrue(shot.canZoom());
	}

	/** The screenshot strip is as wide as its adapter sets it, each shot at its size. */
	@Test
	public void screenshotStripKeepsTheWidthItsAdapterSets() {
		AppDetailActivity page = open(APP).get();
		GridView shots = page.findViewById(R.id.app_img_gridview);
		idle(300);
		assertEquals(3 * ((ImageGridAdapter) shots.getAdapter()).getImgItemWidth(), shots.getWidth());
		assertEquals(page.getResources().getDimensionPixelSize(R.dimen.app_detail_img_w), shots.getChildAt(0).findViewById(R.id.app_desc_img).getWidth());
	}

	/** The page's tab bar, made in code as well and bound once more, shows one row of its tabs. */
	@Test
	public void aTabBarMadeInCodeBindsToThePagerAgain() {
		AppDetailActivity page = open(APP).get();
		DetailPagerIndicator tabs = new DetailPagerIndicator(page);
		tabs.setViewPager(page.getViewPager());
		tabs.setViewPager(page.getViewPager());
		assertEquals(2, tabs.getChildCount());
		assertEquals(page.getViewPager().getAdapter().getCount(), ((ViewGroup) tabs.getChildAt(0)).getChildCount());
	}

	@Test
	public void commentsTabPagesTheCommentsOnTheServer() throws Exception {
		String app = "355002";
		AtomicInteger posted = new AtomicInteger();
		for (int i = 1; i <= 12; i++) {
			RequestParams params = new RequestParams();
			params.put("id", app);
			params.put("content", "第" + i + "条");
			params.put("anonymous", "1");
			params.put("username", "网友" + i);
			AsyncHttpClient.getHttpClientInstance().post(Interface.COMMENT_POST_URL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					posted.incrementAndGet();
				}
			});
			int count = i;
			until(() -> posted.get() == count);
		}
		PullToRefreshListView list = commentsTab(open(app).get());
		until(() -> comments(list).size() == 10);
		assertEquals("网友12:第12条", comments(list).get(0));
		OldBrowse.loadMore(list);
		until(() -> comments(list).size() > 10);
		assertTrue(comments(list).contains("网友1:第1条"));
	}

	/** Writes a comment from the comments tab; the page hears it was posted. */
	private static void write(AppDetailActivity page, String content) throws Exception {
		page.findViewById(R.id.comment_btn).performClick();
		CommentWriteActivity write = OlderAppSupport.follow(page);
		((EditText) write.findViewById(R.id.et_comment)).setText(content);
		write.findViewById(R.id.tv_post).performClick();
		until(write::isFinishing);
		Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(request, shadowOf(write).getResultCode(), null);
	}

	@Test
	public void aCommentWrittenAnonymouslyOrLoggedInIsStoredOnTheServer() throws Exception {
		String app = "355003";
		AppDetailActivity page = open(app).get();
		PullToRefreshListView list = commentsTab(page);
		until(() -> list.getAdapter() != null && page.findViewById(R.id.comment_btn).isShown());
		write(page, "好用，推荐");
		AccountUtils.login(page, "storeuser", "Store1234", new AccountUtils.LoginResult() {
			@Override
			public void onSuccess(cn.com.melneria.appcenter.common.utils.Account account) {
			}

			@Override
			public void onFailure(int code, String message) {
			}
		});
		until(() -> AccountUtils.isLogin(page));
		write(page, "清理得很干净");
		OldBrowse.pullDown(list);
		until(() -> comments(list).contains("商店用户:清理得很干净") && comments(list).contains("示例下载手机版网友:好用，推荐"));
	}

	@Test
	public void theDownloadButtonDownloadsTheAppThroughTheDownloadLibrary() {
		AppDetailActivity page = open(APP).get();
		TextView button = page.findViewById(R.id.bottom_download_btn);
		button.performClick();
		assertFalse(button.isEnabled());
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.hasExtra("downloadFile"));
		assertEquals(APP, ((DownloadFile) started.getSerializableExtra("downloadFile")).getId());
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		until(() -> "安装".equals(button.getText().toString()));
	}

	@Test
	public void aClosedAppPageLeavesTheListOfPagesToClose() {
		ActivityController<AppDetailActivity> page = open(APP);
		assertTrue(RecommendMainFragment.activities.contains(page.get()));
		page.pause().stop().destroy();
		assertFalse(RecommendMainFragment.activities.contains(page.get()));
	}

	@Test
	public void theIconWaitsBehindALoadingImageOfTheListSize() {
		Env.isSaveFlow = true;
		try {
			AppDetailActivity page = open(APP).get();
			idle(300);
			BitmapDrawable loading = (BitmapDrawable) ((ImageView) page.findViewById(R.id.app_detail_icon)).getDrawable();
			assertEquals(page.getResources().getDimensionPixelSize(R.dimen.small_img_list_w), loading.getBitmap().getWidth());
		} finally {
			Env.isSaveFlow = false;
		}
	}
}
