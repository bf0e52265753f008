package cn.com.melneria.appcenter.module.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.channel.label.ChannelLabelActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.software.classification.subclass.ClassificationActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.topic.SpecialTopicActivity;

/** The software and game tabs of MainActivity: choice feeds with labels, categories, and ranks. */
public class SoftwareFragmentTest extends BrowseTest {
    private MainActivity main;

    /** Page 0-2 (choice, categories, ranks) of the software (tab 1) or game (tab 2) tab, shown. */
    private View page(int tab, int page) {
        if (main == null) {
            main = start(MainActivity.class, new Intent());
        }
        ViewPager tabs = main.findViewById(R.id.main_viewpager);
        Fragment software = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab);
        ViewPager pages = software.getView().findViewById(R.id.soft_viewpager);
        pages.setCurrentItem(page);
        idle();
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView();
    }

    private static RecyclerView filled(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void choiceFeedsShowTheirLabelsAndLoadEveryAppOfTheirType() throws Exception {
        String[] types = {"app", "game"};
        for (int tab = 1; tab <= 2; tab++) {
            String type = types[tab - 1];
            View page = page(tab, 0);
            RecyclerView list = filled(page);
            JSONArray editor = dataObject("picks.json").getJSONObject("editor").getJSONArray(type);
            assertEquals(catalog().get(editor.getInt(0)), text(row(list, 2).findViewById(R.id.recommend_app1), R.id.recommend_app_title));
            assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.recommend_viewpager_tab)).getChildCount());

            SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
            assertEquals(type.equals("app") ? 2 : 1, loadToTheEnd(refresh));
            List<String> titles = texts(list, R.id.title);
            assertEquals(new HashSet<>(appNames(type, app -> true)), new HashSet<>(titles));
            assertEquals(appNames(type, app -> true).size(), titles.size());

            row(list, 7).findViewById(R.id.image).performClick();
            Intent topic = next(main, SpecialTopicActivity.class);
            assertEquals(0, topic.getIntExtra("key", -1));
            assertEquals(type, topic.getStringExtra("type"));

            // a label opens the list of the apps that carry it
            View labels = row(list, 1);
            String label = text(labels, R.id.label3);
            labels.findViewById(R.id.label_layout3).performClick();
            ChannelLabelActivity labelled = follow(main, ChannelLabelActivity.class);
            assertEquals(label, text(labelled.findViewById(android.R.id.content), R.id.top_title));
            int labelId = labelId(label);
            assertEquals(new HashSet<>(appNames(type, app -> holds(app, labelId))),
                    new HashSet<>(texts(filled(labelled.findViewById(R.id.label_fragment)), R.id.title)));
        }
    }

    @Test
    public void categoriesOpenClassificationOnTheTappedLabel() throws Exception {
        RecyclerView list = filled(page(1, 1));
        JSONArray categories = dataArray("categories.json");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("type").equals("app")) {
                names.add(categories.getJSONObject(i).getString("channelName"));
            }
        }
        assertEquals(names, texts(list, R.id.title));

        // the second label of the first category: its page is the third, after "全部" and the first label
        JSONObject category = categories.getJSONObject(0);
        JSONObject label = category.getJSONArray("label").getJSONObject(1);
        row(list, 0).findViewById(R.id.label2).performClick();
        ClassificationActivity classification = follow(main, ClassificationActivity.class);
        assertEquals(category.getString("channelName"), text(classification.findViewById(android.R.id.content), R.id.title));
        ViewPager pages = classification.findViewById(R.id.viewpager);
        assertEquals(2, pages.getCurrentItem());
        assertEquals(1 + category.getJSONArray("label").length(), pages.getAdapter().getCount());
        assertEquals(label.getString("labelName"), pages.getAdapter().getPageTitle(2));
        int labelId = label.getInt("labelId");
        View labelPage = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView();
        assertEquals(new HashSet<>(appNames("app", app -> holds(app, labelId))), new HashSet<>(texts(filled(labelPage), R.id.title)));

        // "全部" lists the whole category
        pages.setCurrentItem(0);
        idle();
        int channelId = category.getInt("channelId");
        View all = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView();
        assertEquals(new HashSet<>(appNames("app", app -> app.optInt("category") == channelId)), new HashSet<>(texts(filled(all), R.id.title)));
    }

    @Test
    public void ranksListNewestAndMostDownloadedAppsUpToTheirEnd() throws Exception {
        View ranks = page(1, 2);
        ViewPager sub = ranks.findViewById(R.id.soft_viewpager);
        String[] orders = {"id", "downloads"};
        for (int rank = 1; rank >= 0; rank--) {
            ranks.findViewById(rank == 0 ? R.id.rank_new : R.id.rank_hot).performClick();
            idle();
            assertEquals(rank, sub.getCurrentItem());
            View page = ((FragmentPagerAdapter) sub.getAdapter()).getItem(rank).getView();
            RecyclerView list = filled(page);
            assertEquals(20, list.getAdapter().getItemCount());
            assertEquals(1, loadToTheEnd(page.findViewById(R.id.refreshLayout)));
            String order = orders[rank];
            List<String> expected = appNamesSortedDescending("app", order);
            assertEquals(expected, texts(list, R.id.title));
            assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.rand_logo).getVisibility());
            assertEquals("4", text(row(list, 3), R.id.rand_tv));

            row(list, 0).performClick();
            assertEquals(expected.get(0), catalog().get(next(main, MasterTerminalActivity.class).getIntExtra("key", 0)));
        }
    }

    private static List<String> appNamesSortedDescending(String type, String field) throws Exception {
        JSONArray apps = dataArray("apps.json");
        List<JSONObject> list = new ArrayList<>();
        List<String> names = appNames(type, app -> true);
        for (int i = 0; i < apps.length(); i++) {
            if (names.contains(apps.getJSONObject(i).getString("name"))) {
                list.add(apps.getJSONObject(i));
            }
        }
        list.sort(Comparator.comparingLong((JSONObject app) -> app.optLong(field)).reversed());
        List<String> sorted = new ArrayList<>();
        for (JSONObject app : list) {
            sorted.add(app.optString("name"));
        }
        return sorted;
    }

    private static boolean holds(JSONObject app, int labelId) {
        JSONArray labels = app.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            if (labels.optInt(i) == labelId) {
                return true;
            }
        }
        return false;
    }

    private static int labelId(String name) throws Exception {
        JSONArray categories = dataArray("categories.json");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray labels = categories.getJSONObject(i).getJSONArray("label");
            for (int j = 0; j < labels.length(); j++) {
                if (labels.getJSONObject(j).getString("labelName").equals(name)) {
                    return labels.getJSONObject(j).getInt("labelId");
                }
            }
        }
        throw new AssertionError(name + " is no label of the catalog");
    }
}
