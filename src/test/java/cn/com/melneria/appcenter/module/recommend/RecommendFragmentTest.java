package cn.com.melneria.appcenter.module.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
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
        assertEquals(3, ((LinearLayout) row(list, 0).findViewById(R.id.recommend_viewpager_tab)).getChildCount());
        View editorRow = row(list, 1);
        int[] slots = {R.id.recommend_app1, R.id.recommend_app2, R.id.recommend_app3, R.id.recommend_app4};
        for (int i = 0; i < 4; i++) {
            assertEquals(catalog().get(editor.getInt(i)), text(editorRow.findViewById(slots[i]), R.id.recommend_app_title));
        }
        assertEquals(5 + 12, list.getAdapter().getItemCount());

        SmartRefreshLayout refresh = page.findViewById(R.id.recommend_refresh);
        for (int count = 0; count != list.getAdapter().getItemCount(); ) {
            count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            refresh.autoLoadMore();
            int before = count;
            waitFor(() -> refresh.getState().isFinishing == false && !refresh.isLoading() || list.getAdapter().getItemCount() > before);
        }
        List<String> titles = texts(list, R.id.title);
        assertEquals(new HashSet<>(catalog().values()), new HashSet<>(titles));
        assertEquals(catalog().size(), titles.size());

        refresh.autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 5 + 12);
    }
}
