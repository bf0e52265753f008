package cn.com.melneria.appcenter.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

import java.lang.reflect.Field;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.BrowseTest;

/** The faults mended in SearchActivity: the retry view, and a next page that fails. */
public class SearchFaultsTest extends BrowseTest {

    @Test
    public void retryOfTheHotWordsShowsLoadingUntilTheyCome() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        ViewGroup overlay = search.findViewById(R.id.search_content_layout);
        waitFor(() -> overlay.getVisibility() == View.GONE);
        search.showExceptionView(overlay);
        overlay.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((ViewGroup) overlay.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
        waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void aFailedNextPageStopsTheFooter() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent());
        // the store answers the first page of a search, but not the next one
        Field model = SearchPresenter.class.getDeclaredField("searchModel");
        model.setAccessible(true);
        model.set(search.getPresenter(), new SearchModel() {
            @Override
            public SearchResultBean getSearchBean(int channelId, String keyWord, int pageNo) {
                return pageNo == 1 ? super.getSearchBean(channelId, keyWord, pageNo) : null;
            }
        });
        ((EditText) search.findViewById(R.id.search_edittext)).setText("com");
        search.findViewById(R.id.search_btn).performClick();
        RecyclerView results = search.findViewById(R.id.searche_result_list);
        waitFor(() -> results.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = search.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals(10, results.getAdapter().getItemCount());
    }
}
