package cn.com.melneria.appcenter.module.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.URIUtils;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.channel.ChannelActivity;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.feedback.FeedbackActivity;
import cn.com.melneria.appcenter.module.search.SearchActivity;
import cn.com.melneria.appcenter.module.terminal.gallery.ImageGalleryActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalPresenter;
import cn.com.melneria.appcenter.module.terminal.master.MasterTermianlModel;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;
import cn.com.melneria.appcenter.module.topic.SpecialTopicActivity;

/** MasterTerminalActivity (app detail) and WebViewActivity (web pages and the links in them). */
public class MasterTerminalActivityTest extends BrowseTest {
    private static final int CHAT = 355005;

    private MasterTerminalActivity detailOf(int id) {
        MasterTerminalActivity detail = start(MasterTerminalActivity.class, new Intent().putExtra("key", id));
        waitFor(() -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0);
        return detail;
    }

    /** The app titles shown in the four slots of a recommendation block. */
    static List<String> slotTitles(View block) {
        List<String> titles = new ArrayList<>();
        for (int slot : new int[]{R.id.management_recommend_app1, R.id.management_recommend_app2, R.id.management_recommend_app3, R.id.management_recommend_app4}) {
            titles.add(text(block.findViewById(slot), R.id.recommend_app_title));
        }
        return titles;
    }

    @Test
    public void detailShowsFactsScreenshotsAndBlocksAndOpensWhatIsTapped() throws Exception {
        JSONObject chat = null;
        for (int i = 0; i < dataArray("apps.json").length(); i++) {
            if (dataArray("apps.json").getJSONObject(i).getInt("id") == CHAT) {
                chat = dataArray("apps.json").getJSONObject(i);
            }
        }
        MasterTerminalActivity detail = detailOf(CHAT);
        View screen = detail.findViewById(android.R.id.content);
        assertEquals("畅聊", text(screen, R.id.title));
        assertEquals(chat.getString("size"), text(screen, R.id.size));
        ViewPager pages = detail.findViewById(R.id.soft_viewpager);
        View info = pages.getChildAt(0).findViewById(R.id.detail) != null ? pages.getChildAt(0) : pages.getChildAt(1);
        View relate = info == pages.getChildAt(0) ? pages.getChildAt(1) : pages.getChildAt(0);
        assertTrue(text(info, R.id.detail).contains(chat.getString("description")));

        // screenshots open the gallery on the tapped one
        ViewGroup shots = info.findViewById(R.id.big_img_layou);
        assertEquals(chat.getJSONArray("screenshots").length(), shots.getChildCount());
        shots.getChildAt(1).performClick();
        ImageGalleryActivity gallery = follow(detail, ImageGalleryActivity.class);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.gallery_viewpager)).getCurrentItem());
        assertEquals(shots.getChildCount(), ((ViewGroup) gallery.findViewById(R.id.gallery_viewpager_tab)).getChildCount());

        // four catalog apps in each block, never the app itself; the hot block is named after its category
        View[] blocks = {info.findViewById(R.id.detail_featured_layout), info.findViewById(R.id.detail_installed_layout),
                relate.findViewById(R.id.detail_look_layout), relate.findViewById(R.id.detail_hot_layout)};
        for (View block : blocks) {
            List<String> titles = slotTitles(block);
            assertEquals(4, titles.size());
            assertTrue(catalog().values().containsAll(titles));
            assertTrue(!titles.contains("畅聊"));
        }
        assertEquals("社交通讯热门应用", text(blocks[3], R.id.recommend_title));
        blocks[2].findViewById(R.id.management_recommend_app3).performClick();
        assertEquals(slotTitles(blocks[2]).get(2), catalog().get(next(detail, MasterTerminalActivity.class).getIntExtra("key", 0)));
        blocks[0].findViewById(R.id.management_recommend_all).performClick();
        next(detail, FeaturedActivity.class);
        blocks[3].findViewById(R.id.management_recommend_all).performClick();
        Intent channel = next(detail, ChannelActivity.class);
        assertEquals("1002", channel.getStringExtra("key"));
        assertEquals("社交通讯", channel.getStringExtra("name"));

        // the install button downloads the app and then shows the download's state
        detail.findViewById(R.id.install_submit).performClick();
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(CHAT));
        waitFor(() -> !"下载".equals(text(screen, R.id.install_submit)));

        detail.findViewById(R.id.master_write).performClick();
        next(detail, FeedbackActivity.class);
        detail.findViewById(R.id.master_search).performClick();
        next(detail, SearchActivity.class);
        detail.findViewById(R.id.master_download).performClick();
        next(detail, DownloadManagerActivity.class);
    }

    @Test
    public void httpLinksOpenInWebViewActivityAndItsLinksFollow() throws Exception {
        MasterTerminalActivity detail = detailOf(CHAT);
        String page = "http://www.appstore.example/download/android/topic.html";
        assertTrue(URIUtils.dispatchByUrl(detail, null, page));
        WebViewActivity web = follow(detail, WebViewActivity.class);
        WebView view = web.findViewById(R.id.page_webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // inside the page an http link loads in place, a topic link opens the topic
        String next = "http://www.appstore.example/download/android/next.html";
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "appcenter://special-detial/1?type=app"));
        SpecialTopicActivity topic = follow(web, SpecialTopicActivity.class);
        waitFor(() -> ((TextView) topic.findViewById(R.id.title)).getText().length() > 0);
        assertEquals(dataArray("topics.json").getJSONObject(3).getString("title"), text(topic.findViewById(android.R.id.content), R.id.title));
    }

    /** Loads the page again through its exception view, the store's answer changed by edit. */
    private void reloadWith(MasterTerminalActivity detail, Consumer<AppInfoBean> edit) throws Exception {
        Field model = MasterTerminalPresenter.class.getDeclaredField("masterTermianlModel");
        model.setAccessible(true);
        model.set(detail.getPresenter(), new MasterTermianlModel() {
            @Override
            public AppInfoBean getAppInfo(int masterId) {
                AppInfoBean bean = super.getAppInfo(masterId);
                edit.accept(bean);
                return bean;
            }
        });
        ViewGroup overlay = detail.findViewById(R.id.msg_layout);
        detail.showExceptionView(overlay);
        overlay.getChildAt(0).performClick();
        waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    @Test
    public void downloadStatesLandOnTheTappedAppsButtonWhenABlockHoldsFewerThanFour() throws Exception {
        MasterTerminalActivity detail = detailOf(CHAT);
        // the store recommends only two editor picks this time
        reloadWith(detail, bean -> bean.getEditor_recommend().subList(2, bean.getEditor_recommend().size()).clear());

        ViewPager pages = detail.findViewById(R.id.soft_viewpager);
        View info = pages.getChildAt(0).findViewById(R.id.detail) != null ? pages.getChildAt(0) : pages.getChildAt(1);
        View relate = info == pages.getChildAt(0) ? pages.getChildAt(1) : pages.getChildAt(0);
        View look = relate.findViewById(R.id.detail_look_layout);
        View[] others = {info.findViewById(R.id.detail_installed_layout), relate.findViewById(R.id.detail_hot_layout)};
        String tapped = slotTitles(look).get(0);
        look.findViewById(R.id.management_recommend_app1).findViewById(R.id.recommend_app_btn).performClick();
        View button = look.findViewById(R.id.management_recommend_app1).findViewById(R.id.recommend_app_btn);
        waitFor(() -> !"下载".equals(((TextView) button).getText().toString()));
        int[] slots = {R.id.management_recommend_app1, R.id.management_recommend_app2, R.id.management_recommend_app3, R.id.management_recommend_app4};
        for (View block : others) {
            for (int slot : slots) {
                if (!tapped.equals(text(block.findViewById(slot), R.id.recommend_app_title))) {
                    assertEquals("下载", text(block.findViewById(slot), R.id.recommend_app_btn));
                }
            }
        }
    }

    @Test
    public void aPageWithoutHotInstallsShowsAndItsAllLinkOpensNothing() throws Exception {
        MasterTerminalActivity detail = detailOf(CHAT);
        // the store names no hot installs this time
        reloadWith(detail, bean -> bean.getHot_install().clear());

        while (shadowOf(detail).getNextStartedActivity() != null) {
        }
        detail.findViewById(R.id.detail_hot_layout).findViewById(R.id.management_recommend_all).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
