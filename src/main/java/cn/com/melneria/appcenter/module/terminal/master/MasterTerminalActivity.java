/*
 * Shows one app's detail screen: a header with icon, name, size, download count and install
 * button, plus a two-page pager. The first page holds the description, screenshots and two
 * recommendation sections, and the second page holds two more sections. onCreate builds the views,
 * reads the app id from the intent and asks the presenter to load it. The presenter answers
 * through onLoadData or onNoData, and later pushes download status changes through refreshItem,
 * which maps a position onto one button. The loaded bean stays in a field that click handlers, the
 * HTML image getter and the status mapping all read, and a static list of weak references limits
 * how many detail screens stay open.
 */
package cn.com.melneria.appcenter.module.terminal.master;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.pc.framwork.module.imageloader.BitmapLoadingListener;
import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.DisplayUtils;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.feedback.FeedbackActivity;
import cn.com.melneria.appcenter.module.search.SearchActivity;
import cn.com.melneria.appcenter.module.terminal.gallery.ImageGalleryActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用详情
 */
public class MasterTerminalActivity extends BaseFragmentActivity<MasterTerminalPresenter> implements MasterTerminalContract.View {

    /**
     * Main install button; its text follows the app's download status unless the app is closed.
     */
    private Button commitBtn;

    private BaseScrollViewPager customScrollViewPager;
    private ScrollView info_layout;
    private ScrollView relate_layout;

    private LinearLayout big_img_layou;
    private TextView detail;
    /**
     * True while the description shows all its lines; false means it is clipped to three lines.
     */
    private boolean isOpenDetail;

    /**
     * Container the base class uses to show and hide its loading and exception views.
     */
    private RelativeLayout msgLayout;

    private ImageView icon;
    private TextView title;
    private TextView downCount;
    private TextView downSize;

    private ViewGroup appFeaturedLayout;
    private ViewGroup appInstalledLayout;
    private ViewGroup appLookLayout;
    private ViewGroup appHotLayout;

    /**
     * Each array holds the four row views of one recommendation section in slot order;
     * refreAppStatus relies on this order to turn a slot number into an array index.
     */
    private View[] appFeaturedSubLayout;
    private View[] appInstalledSubLayout;
    private View[] appLookSubLayout;
    private View[] appHotSubLayout;

    /**
     * Set only in onLoadData, so it stays null until the first load succeeds.
     */
    private AppInfoBean bean;
    /**
     * Id of the app shown; 0 means none was found in the intent, and reloadDataFromException
     * reuses the stored value.
     */
    private int masterId;
    private WeakReference<MasterTerminalActivity> weakReference;
    /**
     * Shared by all detail screens: each instance adds its own reference when it opens and removes
     * it in onDestroy, and weak references keep the list from holding finished screens in memory.
     */
    private static List<WeakReference<MasterTerminalActivity>> masterList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_termial);
        // Initialises the shared download manager before any install button can be clicked.
        DownLoadManager.getInstance().init(PCApplication.app);
        // initView must run first, because initData shows the loading view in msgLayout and the
        // presenter's results are written into the views that initView finds.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.master_search).setOnClickListener(v -> IntentUtils.startActivity(MasterTerminalActivity.this, SearchActivity.class));
        findViewById(R.id.master_write).setOnClickListener(v -> IntentUtils.startActivity(MasterTerminalActivity.this, FeedbackActivity.class));
        findViewById(R.id.master_download).setOnClickListener(v -> IntentUtils.startActivity(MasterTerminalActivity.this, DownloadManagerActivity.class));
        commitBtn = findViewById(R.id.install_submit);
        // Passes whatever bean onLoadData stored most recently, read at click time.
        commitBtn.setOnClickListener(v -> presenter.onItemDownloadClick(bean));
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        downCount = findViewById(R.id.downLoad);
        downSize = findViewById(R.id.size);
        msgLayout = findViewById(R.id.msg_layout);
        findViewById(R.id.master_back).setOnClickListener(view -> finish());
        customScrollViewPager = findViewById(R.id.soft_viewpager);
        // Both pager pages are inflated once with no parent and kept in fields, so the adapter
        // adds and removes these same instances instead of building new ones.
        info_layout = (ScrollView) getLayoutInflater().inflate(R.layout.activity_master_termial_info, null);
        relate_layout = (ScrollView) getLayoutInflater().inflate(R.layout.activity_master_termial_relate, null);
        big_img_layou = info_layout.findViewById(R.id.big_img_layou);
        detail = info_layout.findViewById(R.id.detail);
        // Toggles the description between full length and three lines, and swaps the arrow drawn
        // below the text to match.
        detail.setOnClickListener(v -> {
            if (!isOpenDetail) {
                isOpenDetail = true;
                detail.setMaxLines(Integer.MAX_VALUE);
                Drawable upDrawable = getResources().getDrawable(R.mipmap.up_arrow_blue);
                // setCompoundDrawables draws with the drawable's own bounds, which start at zero
                // size, so they are set to its minimum size first.
                upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                detail.setCompoundDrawables(null, null, null, upDrawable);
            } else {
                isOpenDetail = false;
                detail.setMaxLines(3);
                Drawable downDrawable = getResources().getDrawable(R.mipmap.down_arrow_blue);
                downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                detail.setCompoundDrawables(null, null, null, downDrawable);
            }
        });
        // Fixed two-page adapter: position 0 is the info page and position 1 is the related page.
        customScrollViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page object is the page view itself, so a page is matched by equality.
                return view.equals(o);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (position == 0) {
                    container.removeView(info_layout);
                } else {
                    container.removeView(relate_layout);
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                if (position == 0) {
                    container.addView(info_layout);
                    return info_layout;
                } else {
                    container.addView(relate_layout);
                    return relate_layout;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Tab views are passed in the same order as the pages.
        customScrollViewPager.setTabs(new View[]{findViewById(R.id.soft_tab1_layout), findViewById(R.id.soft_tab2_layout)});
        initAppLayout();
    }

    /**
     * All four sections use the same row layout, so the same ids are looked up inside each section
     * container rather than in the activity.
     */
    private void initAppLayout() {
        appFeaturedLayout = info_layout.findViewById(R.id.detail_featured_layout);
        appInstalledLayout = info_layout.findViewById(R.id.detail_installed_layout);
        appLookLayout = relate_layout.findViewById(R.id.detail_look_layout);
        appHotLayout = relate_layout.findViewById(R.id.detail_hot_layout);

        appFeaturedLayout.findViewById(R.id.management_recommend_all).setOnClickListener(v -> IntentUtils.startActivity(MasterTerminalActivity.this, FeaturedActivity.class));
        // Only the featured and hot sections keep their "all" link; the installed and look
        // sections hide it.
        appInstalledLayout.findViewById(R.id.management_recommend_all).setVisibility(View.GONE);
        ((TextView) appInstalledLayout.findViewById(R.id.recommend_title)).setText("大家还在安装");
        appLookLayout.findViewById(R.id.management_recommend_all).setVisibility(View.GONE);
        ((TextView) appLookLayout.findViewById(R.id.recommend_title)).setText("看了该应用的人还会看");
        ((TextView) appHotLayout.findViewById(R.id.recommend_title)).setText("网络游戏热门应用");
        // Opens the channel of the first hot-install entry, using its id and name; when that list
        // is empty the click does nothing.
        appHotLayout.findViewById(R.id.management_recommend_all).setOnClickListener(v -> {
            if (!bean.getHot_install().isEmpty()) {
                IntentUtils.startChannelActivity(MasterTerminalActivity.this, String.valueOf(bean.getHot_install().get(0).getChannel().getChannelId()), bean.getHot_install().get(0).getChannel().getName());
            }
        });

        // Four rows per section, so each recommendation list must hold at most four entries,
        // because setAppInfo indexes these arrays directly by list position.
        appFeaturedSubLayout = new ViewGroup[]{
                appFeaturedLayout.findViewById(R.id.management_recommend_app1),
                appFeaturedLayout.findViewById(R.id.management_recommend_app2),
                appFeaturedLayout.findViewById(R.id.management_recommend_app3),
                appFeaturedLayout.findViewById(R.id.management_recommend_app4)
        };

        appInstalledSubLayout = new ViewGroup[]{
                appInstalledLayout.findViewById(R.id.management_recommend_app1),
                appInstalledLayout.findViewById(R.id.management_recommend_app2),
                appInstalledLayout.findViewById(R.id.management_recommend_app3),
                appInstalledLayout.findViewById(R.id.management_recommend_app4)
        };

        appLookSubLayout = new ViewGroup[]{
                appLookLayout.findViewById(R.id.management_recommend_app1),
                appLookLayout.findViewById(R.id.management_recommend_app2),
                appLookLayout.findViewById(R.id.management_recommend_app3),
                appLookLayout.findViewById(R.id.management_recommend_app4)
        };

        appHotSubLayout = new ViewGroup[]{
                appHotLayout.findViewById(R.id.management_recommend_app1),
                appHotLayout.findViewById(R.id.management_recommend_app2),
                appHotLayout.findViewById(R.id.management_recommend_app3),
                appHotLayout.findViewById(R.id.management_recommend_app4)
        };
    }

    private void initData() {
        showLoadingView(msgLayout);
        Intent intent = getIntent();
        if (intent != null) {
            // The "key" int extra takes priority. The URI's "id" query parameter is read only when
            // that extra is absent or 0; for example, a link ending in ?id=123 yields masterId
            // 123.
            masterId = getIntent().getIntExtra("key", 0);
            if (intent.getData() != null && masterId == 0) {
                // A missing or non-numeric id throws and is swallowed, which leaves masterId at 0
                // so that onNoData runs.
                try {
                    masterId = Integer.valueOf(intent.getData().getQueryParameter("id"));
                } catch (Exception e) {
                }
            }
        }
        // With no positive id no request is made, and the exception view is shown instead.
        if (masterId > 0) {
            presenter.loadData(masterId);
        } else {
            onNoData();
        }
        weakReference = new WeakReference<MasterTerminalActivity>(this);
        masterList.add(weakReference);
        // Once more than ten screens are registered, the screen at the head of the list is
        // finished if its reference is still set and it is not destroyed. For example, opening the
        // eleventh screen closes the first. That entry leaves the list only when that screen's own
        // onDestroy runs.
        if (masterList.size() > 10) {
            if (masterList.get(0) != null && masterList.get(0).get() != null && (!masterList.get(0).get().isDestroyed())) {
                masterList.get(0).get().finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance's own reference object, so the count checked in initData tracks
        // screens that are still open.
        masterList.remove(weakReference);
    }

    @Override
    public MasterTerminalPresenter getPresenter() {
        // Created on the first request and attached to this view once.
        if (presenter == null) {
            presenter = new MasterTerminalPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadData(AppInfoBean appInfoBean) {
        // Both overlays are cleared because this can follow either a first load or a retry from
        // the exception view.
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        bean = appInfoBean;
        ImageLoadUtils.disPlay(bean.getLogo(), icon, ImageLoadUtils.getAppRoundConfig(this));
        title.setText(bean.getAppName());
        downSize.setText(bean.getSize());
        downCount.setText(StringUtils.getNumsByInt(bean.getTotalDown()));
        // imgGetter returns null for images not yet cached; once each one loads, it sets the text
        // again.
        detail.setText(Html.fromHtml(bean.getDiscription(), imgGetter, null));
        // A closed app, where getClosed() is 1, gets a disabled button and fixed text.
        if (bean.getClosed() == 1) {
            commitBtn.setEnabled(false);
            commitBtn.setBackgroundResource(R.drawable.view_clean_submit_nor);
            commitBtn.setText("暂不提供下载");
        }
        // setAppInfo first writes the status text to the button and then restores the closed text,
        // so the closed label survives this call.
        setAppInfo(bean);
        // The hot section title becomes the first hot entry's channel name with a suffix; with no
        // entries it keeps the title set in initAppLayout.
        if (!bean.getHot_install().isEmpty()) {
            ((TextView) appHotLayout.findViewById(R.id.recommend_title)).setText(bean.getHot_install().get(0).getChannel().getName() + "热门应用");
        }
        // Clears earlier screenshots so that a reload does not append a second set.
        big_img_layou.removeAllViews();
        int j = 0;
        for (String string : bean.getImages()) {
            ImageView imageView = new ImageView(MasterTerminalActivity.this);
            imageView.setMaxHeight(DisplayUtils.convertDIP2PX(MasterTerminalActivity.this, 100));
            int left = DisplayUtils.convertDIP2PX(MasterTerminalActivity.this, 5);
            int width = DisplayUtils.convertDIP2PX(this, 250);
            int height = DisplayUtils.convertDIP2PX(this, 200);
            imageView.setPadding(left, left, left, left);
            big_img_layou.addView(imageView);
            // Copies the counter into a local that the lambda can capture, since j changes after
            // each image.
            int i = j;
            // Each screenshot loads at 250x200 dp, with 5 dp padding and a maximum height of 100
            // dp.
            ImageLoadUtils.disPlayBitmap(string, imageView, null, width, height, false);
            // Opens the gallery with the full image list and this image's index; for example, the
            // third thumbnail sends position 2.
            imageView.setOnClickListener(view -> {
                view.setTransitionName("image");
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("images", bean.getImages());
                bundle.putInt("position", i);
                Intent intent = new Intent(MasterTerminalActivity.this, ImageGalleryActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            });
            j++;
        }
    }

    /**
     * Fills the header button and the recommendation rows from the bean. A row is made visible
     * only when its entry exists, so a section with two entries shows two rows and leaves the
     * other two as the layout set them.
     */
    private void setAppInfo(AppInfoBean bean) {
        commitBtn.setText(bean.statusString);
        if (this.bean.getClosed() == 1) {
            commitBtn.setText("暂不提供下载");
        }
        // Each row's button downloads that entry through the presenter, while tapping the row
        // opens that entry's own detail by its masterId.
        for (int i = 0; i < bean.getEditor_recommend().size(); i++) {
            appFeaturedSubLayout[i].setVisibility(View.VISIBLE);
            AppInfoBean.EditorRecommendBean editorRecommendBean = bean.getEditor_recommend().get(i);
            ImageLoadUtils.disPlay(editorRecommendBean.getLogo(), (ImageView) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_icon), ImageLoadUtils.getAppRoundConfig(this));
            ((TextView) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_title)).setText(editorRecommendBean.getAppName());
            ((TextView) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_size)).setText(editorRecommendBean.getSize());
            ((Button) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_btn)).setText(editorRecommendBean.statusString);
            ((Button) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_btn)).setBackgroundResource(editorRecommendBean.buttonBg);
            ((Button) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_btn)).setTextColor(editorRecommendBean.buttonTextColor);
            ((Button) appFeaturedSubLayout[i].findViewById(R.id.recommend_app_btn)).setOnClickListener(v -> presenter.onItemDownloadClick(editorRecommendBean));
            appFeaturedSubLayout[i].setOnClickListener(v -> presenter.onItemClick(editorRecommendBean.getMasterId()));
        }
        for (int i = 0; i < bean.getFeatured_recommend().size(); i++) {
            appInstalledSubLayout[i].setVisibility(View.VISIBLE);
            AppInfoBean.FeaturedRecommendBean featuredRecommendBean = bean.getFeatured_recommend().get(i);
            ImageLoadUtils.disPlay(featuredRecommendBean.getLogo(), (ImageView) appInstalledSubLayout[i].findViewById(R.id.recommend_app_icon), ImageLoadUtils.getAppRoundConfig(this));
            ((TextView) appInstalledSubLayout[i].findViewById(R.id.recommend_app_title)).setText(featuredRecommendBean.getAppName());
            ((TextView) appInstalledSubLayout[i].findViewById(R.id.recommend_app_size)).setText(featuredRecommendBean.getSize());
            ((Button) appInstalledSubLayout[i].findViewById(R.id.recommend_app_btn)).setText(featuredRecommendBean.statusString);
            ((Button) appInstalledSubLayout[i].findViewById(R.id.recommend_app_btn)).setBackgroundResource(featuredRecommendBean.buttonBg);
            ((Button) appInstalledSubLayout[i].findViewById(R.id.recommend_app_btn)).setTextColor(featuredRecommendBean.buttonTextColor);
            ((Button) appInstalledSubLayout[i].findViewById(R.id.recommend_app_btn)).setOnClickListener(v -> presenter.onItemDownloadClick(featuredRecommendBean));
            appInstalledSubLayout[i].setOnClickListener(v -> presenter.onItemClick(featuredRecommendBean.getMasterId()));
        }
        for (int i = 0; i < bean.getHot_look().size(); i++) {
            appLookSubLayout[i].setVisibility(View.VISIBLE);
            AppInfoBean.HotLookBean hotLookBean = bean.getHot_look().get(i);
            ImageLoadUtils.disPlay(hotLookBean.getLogo(), (ImageView) appLookSubLayout[i].findViewById(R.id.recommend_app_icon), ImageLoadUtils.getAppRoundConfig(this));
            ((TextView) appLookSubLayout[i].findViewById(R.id.recommend_app_title)).setText(hotLookBean.getAppName());
            ((TextView) appLookSubLayout[i].findViewById(R.id.recommend_app_size)).setText(hotLookBean.getSize());
            ((Button) appLookSubLayout[i].findViewById(R.id.recommend_app_btn)).setText(hotLookBean.statusString);
            ((Button) appLookSubLayout[i].findViewById(R.id.recommend_app_btn)).setBackgroundResource(hotLookBean.buttonBg);
            ((Button) appLookSubLayout[i].findViewById(R.id.recommend_app_btn)).setTextColor(hotLookBean.buttonTextColor);
            ((Button) appLookSubLayout[i].findViewById(R.id.recommend_app_btn)).setOnClickListener(v -> presenter.onItemDownloadClick(hotLookBean));
            appLookSubLayout[i].setOnClickListener(v -> presenter.onItemClick(hotLookBean.getMasterId()));
        }
        for (int i = 0; i < bean.getHot_install().size(); i++) {
            appHotSubLayout[i].setVisibility(View.VISIBLE);
            AppInfoBean.HotInstallBean hotInstallBean = bean.getHot_install().get(i);
            ImageLoadUtils.disPlay(hotInstallBean.getLogo(), (ImageView) appHotSubLayout[i].findViewById(R.id.recommend_app_icon), ImageLoadUtils.getAppRoundConfig(this));
            ((TextView) appHotSubLayout[i].findViewById(R.id.recommend_app_title)).setText(hotInstallBean.getAppName());
            ((TextView) appHotSubLayout[i].findViewById(R.id.recommend_app_size)).setText(hotInstallBean.getSize());
            ((Button) appHotSubLayout[i].findViewById(R.id.recommend_app_btn)).setText(hotInstallBean.statusString);
            ((Button) appHotSubLayout[i].findViewById(R.id.recommend_app_btn)).setBackgroundResource(hotInstallBean.buttonBg);
            ((Button) appHotSubLayout[i].findViewById(R.id.recommend_app_btn)).setTextColor(hotInstallBean.buttonTextColor);
            ((Button) appHotSubLayout[i].findViewById(R.id.recommend_app_btn)).setOnClickListener(v -> presenter.onItemDownloadClick(hotInstallBean));
            appHotSubLayout[i].setOnClickListener(v -> presenter.onItemClick(hotInstallBean.getMasterId()));
        }
    }

    /**
     * Cache of description images keyed by source URL; imgGetter's load callback fills it, and it
     * lasts for this screen's lifetime.
     */
    private Map<String, Drawable> imageMap = new HashMap<>();

    /**
     * 加载字符串中的图片
     */
    Html.ImageGetter imgGetter = source -> {
        // On a cache miss, starts an async load and returns null, so Html.fromHtml draws no image
        // yet. On success the drawable is cached and the description is parsed again, and on that
        // second pass the image is found in the map.
        if (imageMap.get(source) == null) {
            ImageLoadUtils.disPlayBitmap(source, MasterTerminalActivity.this, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Drawable drawable = new BitmapDrawable(bitmap);
                    // When Env.density is 3, the image is drawn at 1.5 times its pixel size, so a
                    // 200x100 bitmap gets bounds of 300x150; otherwise it keeps its own pixel
                    // size.
                    if (Env.density == 3) {
                        drawable.setBounds(0, 0, (int) (bitmap.getWidth() * 1.5), (int) (bitmap.getHeight() * 1.5));
                    } else {
                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                    imageMap.put(source, drawable);
                    detail.setText(Html.fromHtml(bean.getDiscription(), imgGetter, null));
                }

                @Override
                public void onError() {
                }
            });
            return null;
        }
        return imageMap.get(source);
    };

    /**
     * Maps a status position to a button. The position indexes the presenter's list: 0 is the app
     * itself (the main install button), then the apps of the editor, installed, look and hot
     * sections in turn, each as many as its list holds. That becomes a slot number: 1-4 the editor
     * section, 5-8 the installed section, 9-12 the look section and 13-16 the hot section. For
     * example, with two editor apps, position 4 is the second installed app, slot 6, which updates
     * appInstalledSubLayout[1].
     */
    private void refreAppStatus(StatusBean status) {
        int position = status.position;
        List<?>[] sections = {bean.getEditor_recommend(), bean.getFeatured_recommend(), bean.getHot_look(), bean.getHot_install()};
        int first = 1;
        // Walks the sections while first holds the list position of the current section's first
        // app. The loop is skipped for position 0, which stays as the main button.
        for (int section = 0; position > 0 && section < sections.length; section++) {
            // For example, with one editor app, no installed apps and two look apps, the hot
            // section starts at first 4, so position 4 becomes 1 + 12 + 4 - 4 = 13, which is
            // appHotSubLayout[0].
            if (position < first + sections[section].size()) {
                position = 1 + 4 * section + position - first;
                break;
            }
            first += sections[section].size();
        }
        if (position == 0) {
            commitBtn.setText(status.statusString);
        } else if (position < 5) {
            ((Button) appFeaturedSubLayout[position - 1].findViewById(R.id.recommend_app_btn)).setText(status.statusString);
            ((Button) appFeaturedSubLayout[position - 1].findViewById(R.id.recommend_app_btn)).setBackgroundResource(status.buttonBg);
            ((Button) appFeaturedSubLayout[position - 1].findViewById(R.id.recommend_app_btn)).setTextColor(status.buttonTextColor);
        } else if (position < 9) {
            ((Button) appInstalledSubLayout[position - 5].findViewById(R.id.recommend_app_btn)).setText(status.statusString);
            ((Button) appInstalledSubLayout[position - 5].findViewById(R.id.recommend_app_btn)).setBackgroundResource(status.buttonBg);
            ((Button) appInstalledSubLayout[position - 5].findViewById(R.id.recommend_app_btn)).setTextColor(status.buttonTextColor);
        } else if (position < 13) {
            ((Button) appLookSubLayout[position - 9].findViewById(R.id.recommend_app_btn)).setText(status.statusString);
            ((Button) appLookSubLayout[position - 9].findViewById(R.id.recommend_app_btn)).setBackgroundResource(status.buttonBg);
            ((Button) appLookSubLayout[position - 9].findViewById(R.id.recommend_app_btn)).setTextColor(status.buttonTextColor);
        } else if (position < 17) {
            ((Button) appHotSubLayout[position - 13].findViewById(R.id.recommend_app_btn)).setText(status.statusString);
            ((Button) appHotSubLayout[position - 13].findViewById(R.id.recommend_app_btn)).setBackgroundResource(status.buttonBg);
            ((Button) appHotSubLayout[position - 13].findViewById(R.id.recommend_app_btn)).setTextColor(status.buttonTextColor);
        }
    }

    @Override
    public void refreshItem(StatusBean status) {
        // Status updates from the presenter arrive here and are routed by position.
        refreAppStatus(status);
    }

    @Override
    public void onNoData() {
        // Swaps the loading view for the exception view; this happens both for a missing id and
        // when the presenter reports no data.
        hideLoadingView(msgLayout);
        showExceptionView(msgLayout);
    }

    @Override
    protected void reloadDataFromException() {
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        // Retries with the stored masterId, so an id of 0 from a bad intent is requested again
        // unchanged.
        presenter.loadData(masterId);
    }
}
