package cn.com.melneria.appcenter.module.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;

/** FeaturedActivity ("全部" of the featured blocks): the store's featured picks, twenty a page. */
public class FeaturedActivityTest extends BrowseTest {

    @Test
    public void featuredPicksPageToTheirEndAndOpenOrDownload() throws Exception {
        FeaturedActivity featured = start(FeaturedActivity.class, new Intent());
        RecyclerView list = featured.findViewById(R.id.featured_result_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(20, list.getAdapter().getItemCount());
        List<String> inserted = insertions(list);
        assertEquals(1, loadToTheEnd(featured.findViewById(R.id.refreshLayout)));
        JSONArray picks = dataObject("picks.json").getJSONArray("featured");
        assertEquals(Collections.singletonList("20+" + (picks.length() - 20)), inserted);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picks.length(); i++) {
            names.add(catalog().get(picks.getInt(i)));
        }
        assertEquals(names, texts(list, R.id.title));

        row(list, 21).performClick();
        assertEquals(picks.getInt(21), next(featured, MasterTerminalActivity.class).getIntExtra("key", 0));
        row(list, 21).findViewById(R.id.iv_right).performClick();
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(picks.getInt(21)));
        waitFor(() -> !"下载".equals(text(row(list, 21), R.id.iv_right)));
    }
}
