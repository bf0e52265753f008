package cn.com.melneria.appcenter.module.channel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;

/** ChannelActivity, as the detail page's hot block opens it: a channel's apps, most downloaded first. */
public class ChannelActivityTest extends BrowseTest {

    @Test
    public void channelListsItsAppsAndOpensThem() {
        ChannelActivity channel = start(ChannelActivity.class, new Intent().putExtra("key", "1001").putExtra("name", "系统工具"));
        RecyclerView list = channel.findViewById(R.id.featured_result_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("系统工具", text(channel.findViewById(android.R.id.content), R.id.top_title));
        assertEquals(0, loadToTheEnd(channel.findViewById(R.id.refreshLayout)));
        List<String> apps = appNames(null, app -> app.optInt("category") == 1001);
        apps.sort(Comparator.comparingLong(name -> -downloads(name)));
        assertEquals(apps, texts(list, R.id.title));
        row(list, 1).performClick();
        assertEquals(apps.get(1), catalog().get(next(channel, MasterTerminalActivity.class).getIntExtra("key", 0)));

        // the software channel holds more than a page: its second page's rows are inserted below the first
        ChannelActivity software = start(ChannelActivity.class, new Intent().putExtra("key", "1402").putExtra("name", "软件"));
        RecyclerView all = software.findViewById(R.id.featured_result_list);
        waitFor(() -> all.getAdapter().getItemCount() > 0);
        List<String> inserted = insertions(all);
        assertEquals(1, loadToTheEnd(software.findViewById(R.id.refreshLayout)));
        assertEquals(Collections.singletonList("20+" + (appNames("app", app -> true).size() - 20)), inserted);
    }

    private static long downloads(String name) {
        JSONArray apps = dataArray("apps.json");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.optJSONObject(i).optString("name").equals(name)) {
                return apps.optJSONObject(i).optLong("downloads");
            }
        }
        return 0;
    }
}
