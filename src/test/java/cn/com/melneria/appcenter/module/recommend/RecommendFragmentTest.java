package cn.com.melneria.appcenter.module.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.search.SearchActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.topic.SpecialTopicActivity;
import cn.com.melneria.appcenter.module.update.UpdateManager;
import cn.com.melneria.appcenter.module.zxing.CaptureActivity;
import cn.com.melneria.appcenter.slidingmenu.lib.SlidingMenu;

/** The recommend tab of MainActivity: home feed, refresh, paging to its end, and every tap it offers. */
public class RecommendFragmentTest extends BrowseTest {
    private MainActivity main;
    private View page;
    private RecyclerView list;

    private void startOnRecommendTab() {
        main = start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        list = page.findViewById(R.id.recommend_recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void homeFeedRefreshesAndLoadsEveryCatalogAppUpToItsEnd() throws Exception {
        startOnRecommendTab();
        // banner with one dot per focus pick, the editor picks in row 1, twelve apps and two topics
        JSONArray editor = dataObject("picks.json").getJSONObject("editor").getJSONArray("index");
        assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.recommend_viewpager_tab)).getChildCount());
        View editorRow = row(list, 1);
        int[] slots = {R.id.recommend_app1, R.id.recommend_app2, R.id.recommend_app3, R.id.recommend_app4};
        for (int i = 0; i < 4; i++) {
            assertEquals(catalog().get(editor.getInt(i)), text(editorRow.findViewById(slots[i]), R.id.recommend_app_title));
        }
        assertEquals(5 + 12, list.getAdapter().getItemCount());

        SmartRefreshLayout refresh = page.findViewById(R.id.recommend_refresh);
        assertEquals(3, loadToTheEnd(refresh));
        List<String> titles = texts(list, R.id.title);
        assertEquals(catalog().size(), titles.size());
        assertEquals(new HashSet<>(catalog().values()), new HashSet<>(titles));

        pullToRefresh(refresh);
        assertEquals(5 + 12, list.getAdapter().getItemCount());
    }

    @Test
    public void tapsOpenAppsTopicsFeaturedSearchScanDownloadsAndMenu() throws Exception {
        startOnRecommendTab();
        JSONArray focus = dataObject("picks.json").getJSONObject("focus").getJSONArray("index");
        JSONArray editor = dataObject("picks.json").getJSONObject("editor").getJSONArray("index");
        Set<Integer> focusIds = new HashSet<>();
        for (int i = 0; i < focus.length(); i++) {
            focusIds.add(focus.getInt(i));
        }
        // every banner page and every dot opens its app
        View banner = row(list, 0);
        ViewPager pages = banner.findViewById(R.id.recommend_viewpager);
        Set<Integer> opened = new HashSet<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).findViewById(R.id.image).performClick();
            opened.add(next(main, MasterTerminalActivity.class).getIntExtra("key", 0));
        }
        assertEquals(focusIds, opened);
        ViewGroup dots = banner.findViewById(R.id.recommend_viewpager_tab);
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).performClick();
            assertEquals(focus.getInt(i), next(main, MasterTerminalActivity.class).getIntExtra("key", 0));
        }

        row(list, 1).findViewById(R.id.recommend_app2).performClick();
        assertEquals(editor.getInt(1), next(main, MasterTerminalActivity.class).getIntExtra("key", 0));
        View app = row(list, 2);
        app.performClick();
        assertEquals(text(app, R.id.title), catalog().get(next(main, MasterTerminalActivity.class).getIntExtra("key", 0)));
        row(list, 6).findViewById(R.id.fetured_all).performClick();
        next(main, FeaturedActivity.class);
        row(list, 16).findViewById(R.id.image).performClick();
        Intent topic = next(main, SpecialTopicActivity.class);
        assertEquals(1, topic.getIntExtra("key", -1));
        assertEquals("index", topic.getStringExtra("type"));

        // the download button starts the app's download and then shows its state
        int id = catalogId(text(row(list, 3), R.id.title));
        row(list, 3).findViewById(R.id.iv_right).performClick();
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(id));
        waitFor(() -> !"下载".equals(text(row(list, 3), R.id.iv_right)));

        page.findViewById(R.id.recommend_search_layout).performClick();
        next(main, SearchActivity.class);
        page.findViewById(R.id.search_scan).performClick();
        next(main, CaptureActivity.class);
        page.findViewById(R.id.recommend_download).performClick();
        next(main, DownloadManagerActivity.class);
        page.findViewById(R.id.recommend_personal).performClick();
        SlidingMenu menu = slidingMenu(main.getWindow().getDecorView());
        drawUntil(main, menu::isMenuShowing);

        // an installed catalog app with a newer version in the store puts the red dot on the avatar
        View redDot = page.findViewById(R.id.personal_red_dot);
        assertEquals(View.GONE, redDot.getVisibility());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.store.cleaner";
        installed.versionCode = 600;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(main.getPackageManager()).installPackage(installed);
        UpdateManager.getInstance().getUpdates();
        waitFor(() -> redDot.getVisibility() == View.VISIBLE);
    }

    private static SlidingMenu slidingMenu(View view) {
        if (view instanceof SlidingMenu) {
            return (SlidingMenu) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SlidingMenu found = slidingMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
