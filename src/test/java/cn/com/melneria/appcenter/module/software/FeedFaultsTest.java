package cn.com.melneria.appcenter.module.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.channel.label.ChannelLabelActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.recommend.RecommendFragment;
import cn.com.melneria.appcenter.module.recommend.RecommendModel;
import cn.com.melneria.appcenter.module.software.choice.SoftwareChoiceBean;
import cn.com.melneria.appcenter.module.software.choice.SoftwareChoiceFragment;
import cn.com.melneria.appcenter.module.software.choice.SoftwareChoiceModel;
import cn.com.melneria.appcenter.module.software.classification.SoftwareCategoryFragment;
import cn.com.melneria.appcenter.module.software.rank.SoftwareRankSubFragment;
import cn.com.melneria.appcenter.module.software.rank.SoftwareRankSubModel;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;

/**
 * The faults mended in the lists of MainActivity's recommend, software and game tabs: the loading
 * view on a last page, the retry view, a failed refresh, and how load-more reports its rows.
 */
public class FeedFaultsTest extends BrowseTest {
    private MainActivity main;
    private RecommendFragment recommend;
    private SoftwareChoiceFragment choice;
    private SoftwareCategoryFragment categories;
    private SoftwareRankSubFragment rank;

    @Before
    public void startOnTheTabs() {
        main = start(MainActivity.class, new Intent());
        ViewPager tabs = main.findViewById(R.id.main_viewpager);
        recommend = (RecommendFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0);
        ViewPager software = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView().findViewById(R.id.soft_viewpager);
        choice = (SoftwareChoiceFragment) page(software, 0);
        categories = (SoftwareCategoryFragment) page(software, 1);
        rank = (SoftwareRankSubFragment) page(page(software, 2).getView().findViewById(R.id.soft_viewpager), 0);
        for (Fragment fragment : new Fragment[]{recommend, choice, categories, rank}) {
            RecyclerView list = list(fragment);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
        }
    }

    private static Fragment page(ViewPager pager, int page) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    private static RecyclerView list(Fragment fragment) {
        View list = fragment.getView().findViewById(R.id.recommend_recycler);
        return list != null ? (RecyclerView) list : fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The overlay of the fragment that holds its loading and error views. */
    private static ViewGroup overlay(Fragment fragment) {
        View overlay = fragment.getView().findViewById(R.id.recommend_msg_layout);
        return overlay != null ? (ViewGroup) overlay : fragment.getView().findViewById(R.id.featured_content_layout);
    }

    private static boolean showsLoading(ViewGroup overlay) {
        return overlay.getVisibility() == View.VISIBLE && overlay.getChildCount() == 1
                && ((ViewGroup) overlay.getChildAt(0)).getChildAt(0) instanceof ProgressBar;
    }

    @Test
    public void aLastPageTakesTheLoadingViewAway() {
        // a list whose first page is its last: the loading view is up and that page arrives
        recommend.showLoadingView(overlay(recommend));
        recommend.onNoMoreData(new RecommendModel().getSoftwareChoiceBean(1));
        assertEquals(View.GONE, overlay(recommend).getVisibility());
        choice.showLoadingView(overlay(choice));
        choice.onNoMoreData(new SoftwareChoiceModel().getSoftwareChoiceBean(null, 1));
        assertEquals(View.GONE, overlay(choice).getVisibility());
        rank.showLoadingView(overlay(rank));
        rank.onNoMoreData(new SoftwareRankSubModel().getRank("new", "app", 2));
        assertEquals(View.GONE, overlay(rank).getVisibility());
    }

    @Test
    public void retryFromTheErrorViewShowsLoadingUntilTheAnswer() {
        for (BaseFragment<?> fragment : new BaseFragment<?>[]{choice, categories, rank}) {
            ViewGroup overlay = overlay(fragment);
            fragment.showExceptionView(overlay);
            overlay.getChildAt(0).performClick();
            assertTrue(fragment.getClass().getSimpleName(), showsLoading(overlay));
            waitFor(() -> overlay.getVisibility() == View.GONE);
        }
    }

    @Test
    public void afterAFailedRefreshTheBannerAndLabelsStillOpen() throws Exception {
        // the store does not answer the refresh; the feed shown so far stays and keeps working
        Field model = choice.getPresenter().getClass().getDeclaredField("softwareChoiceModel");
        model.setAccessible(true);
        model.set(choice.getPresenter(), new SoftwareChoiceModel() {
            @Override
            public SoftwareChoiceBean getSoftwareChoiceBean(SoftwareChoiceBean bean, int page) {
                return null;
            }
        });
        pullToRefresh(choice.getView().findViewById(R.id.refreshLayout));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        RecyclerView list = list(choice);
        ((ViewGroup) row(list, 0).findViewById(R.id.recommend_viewpager_tab)).getChildAt(0).performClick();
        next(main, MasterTerminalActivity.class);
        row(list, 1).findViewById(R.id.label_layout1).performClick();
        next(main, ChannelLabelActivity.class);
    }

    @Test
    public void loadMoreInsertsItsRowsAtTheEnd() {
        for (Fragment fragment : new Fragment[]{recommend, choice, rank}) {
            RecyclerView list = list(fragment);
            int before = list.getAdapter().getItemCount();
            List<int[]> inserted = new ArrayList<>();
            List<int[]> changed = new ArrayList<>();
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    inserted.add(new int[]{positionStart, itemCount});
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    changed.add(new int[]{positionStart, itemCount});
                }
            });
            ((com.scwang.smart.refresh.layout.SmartRefreshLayout) fragment.getView().findViewById(
                    fragment == recommend ? R.id.recommend_refresh : R.id.refreshLayout)).autoLoadMore();
            waitFor(() -> list.getAdapter().getItemCount() > before);
            int added = fragment == rank ? 6 : 12;
            assertEquals(1, inserted.size());
            assertEquals(before, inserted.get(0)[0]);
            assertEquals(added, inserted.get(0)[1]);
            assertEquals(before + added, list.getAdapter().getItemCount());
            assertTrue(changed.isEmpty());
        }
    }
}
