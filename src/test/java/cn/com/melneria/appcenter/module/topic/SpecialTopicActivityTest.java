package cn.com.melneria.appcenter.module.topic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;

/** SpecialTopicActivity, as the recommend, software and game topic banners open it. */
public class SpecialTopicActivityTest extends BrowseTest {

    private SpecialTopicActivity topic(int index, String type) {
        SpecialTopicActivity topic = start(SpecialTopicActivity.class, new Intent().putExtra("key", index).putExtra("type", type));
        RecyclerView list = topic.findViewById(R.id.featured_result_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return topic;
    }

    @Test
    public void topicShowsItsTitleTextAndAppsUpToItsEnd() throws Exception {
        // the home feed's first topic holds twelve apps: ten, then two
        JSONObject data = dataArray("topics.json").getJSONObject(0);
        SpecialTopicActivity topic = topic(0, "index");
        RecyclerView list = topic.findViewById(R.id.featured_result_list);
        View screen = topic.findViewById(android.R.id.content);
        assertEquals(data.getString("title"), text(screen, R.id.title));
        assertEquals(data.getString("description"), text(row(list, 0), R.id.detail));
        List<String> inserted = insertions(list);
        assertEquals(1, loadToTheEnd(topic.findViewById(R.id.refreshLayout)));
        assertEquals(Collections.singletonList("11+2"), inserted);
        List<String> apps = new ArrayList<>();
        JSONArray ids = data.getJSONArray("apps");
        for (int i = 0; i < ids.length(); i++) {
            apps.add(catalog().get(ids.getInt(i)));
        }
        assertEquals(apps, texts(list, R.id.title));
        row(list, 3).performClick();
        assertEquals(ids.getInt(2), next(topic, MasterTerminalActivity.class).getIntExtra("key", 0));

        // a topic of one page (the game feed's first) shows its title as well
        SpecialTopicActivity small = topic(0, "game");
        assertEquals(dataArray("topics.json").getJSONObject(5).getString("title"), text(small.findViewById(android.R.id.content), R.id.title));
    }
}
