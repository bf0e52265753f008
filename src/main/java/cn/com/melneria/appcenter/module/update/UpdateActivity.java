/*
 * Shows the apps that have updates, plus up to four featured apps, and drives their downloads. The
 * presenter's loadData hands an UpdateBean to onLoadData, which rebuilds one row per update, each
 * row with a ViewHolder stored as a view tag, and fills the fixed featured slots. Download status
 * changes come back through refreshItem by position: positions below the update count are update
 * rows, and higher ones map to featured slots offset by that count. checkFlow then sets the label
 * and enabled look of the batch button from the statuses. Pull-to-refresh asks UpdateManager to
 * re-check, and the spinner stops when onLoadData or onNoData runs.
 */
package cn.com.melneria.appcenter.module.update;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.pc.framwork.module.imageloader.BitmapLoadingListener;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateActivity extends BaseFragmentActivity<UpdatePresenter> implements UpdateContract.View {
    private TextView updateNum;
    private Button countBtn;
    private TextView lookAll;
    private LinearLayout itemLayout;
    /**
     * Drawables for images embedded in update notes, keyed by absolute URL and shared by all rows,
     * so each image is fetched once per activity.
     */
    private Map<String, Drawable> imageMap = new HashMap<>();
    private SmartRefreshLayout smartRefreshLayout;


    /**
     * Whether rows past the third are shown; kept across reloads, so onLoadData keeps the list
     * expanded if the user expanded it.
     */
    private boolean showAll = false;
    /**
     * Four fixed featured slots; slot i shows featuredAppList entry i.
     */
    private LinearLayout[] appItems = new LinearLayout[4];
    /**
     * Last bean given to onLoadData; null until the first load, and read by the batch button,
     * checkFlow and refreshItem.
     */
    private UpdateBean updateBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // Views must exist before loading, since onLoadData writes to them.
        initView();
        initData();
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.recommend_refresh);
        smartRefreshLayout.setOnRefreshListener(layout -> {
            UpdateManager.getInstance().getUpdates();
        });
        findViewById(R.id.featured_back).setOnClickListener(v -> finish());

        countBtn = findViewById(R.id.install_submit);
        // The button acts only while checkFlow has marked it selected; its current label picks
        // pause-all versus start-all, and either way every update entry is passed to the download
        // manager.
        countBtn.setOnClickListener(v -> {
            if (countBtn.isSelected()) {
                if (countBtn.getText().equals("一键暂停")) {
                    List<StatusBean> list = new ArrayList<>();
                    list.addAll(updateBean.updateCheckBean.getData());
                    DownLoadManager.getInstance().doAction(this, DownloadDispatcher.ACTION.PAUSE_ALL_MANUAL, list, true);
                } else {
                    List<StatusBean> list = new ArrayList<>();
                    list.addAll(updateBean.updateCheckBean.getData());
                    DownLoadManager.getInstance().doAction(this, DownloadDispatcher.ACTION.START_ALL, list, true);
                }
            }

        });

        updateNum = findViewById(R.id.update_num);
        lookAll = findViewById(R.id.look_all);
        lookAll.setOnClickListener(v -> {
            if (showAll) {
                showAll = false;
                Drawable drawable = getResources().getDrawable(R.mipmap.down_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lookAll.setCompoundDrawables(null, null, drawable, null);
                lookAll.setText("查看全部");
                for (int i = 0; i < itemLayout.getChildCount(); i++) {
                    // Collapsing keeps the first three rows (indexes 0–2) visible; with five rows,
                    // rows 3 and 4 are hidden.
                    if (i >= 3) {
                        itemLayout.getChildAt(i).setVisibility(View.GONE);
                    } else {
                        itemLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }

            } else {
                showAll = true;
                Drawable drawable = getResources().getDrawable(R.mipmap.up_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lookAll.setCompoundDrawables(null, null, drawable, null);
                lookAll.setText("收起");
                for (int i = 0; i < itemLayout.getChildCount(); i++) {
                    itemLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.management_recommend_all).setOnClickListener(v -> IntentUtils.startActivity(this, FeaturedActivity.class));
        itemLayout = findViewById(R.id.item_layout);


        appItems[0] = root.findViewById(R.id.management_recommend_app1);
        appItems[1] = root.findViewById(R.id.management_recommend_app2);
        appItems[2] = root.findViewById(R.id.management_recommend_app3);
        appItems[3] = root.findViewById(R.id.management_recommend_app4);
    }

    private void initData() {
        presenter.loadData();
    }

    /**
     * Creates and attaches the presenter on first request, so later calls reuse the same one.
     */
    @Override
    public UpdatePresenter getPresenter() {
        if (presenter == null) {
            presenter = new UpdatePresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadData(UpdateBean bean) {
        // Stops the refresh spinner first, whatever the bean holds.
        smartRefreshLayout.finishRefresh();
        this.updateBean = bean;
        // 更新列表
        if (updateBean.updateCheckBean != null && updateBean.updateCheckBean.getData() != null) {
            // Total count with the number highlighted in blue.
            updateNum.setText(Html.fromHtml("共<font color='#0079FF'>" + updateBean.updateCheckBean.getData().size() +
                    "</font>款应用可升级"));
            // Clears old rows so a reload does not append duplicates; the expand toggle stays
            // hidden unless a fourth row turns up.
            itemLayout.removeAllViews();
            lookAll.setVisibility(View.GONE);
            int index = 0;
            for (UpdateCheckBean.DataEntity checkBean : updateBean.updateCheckBean.getData()) {

                View item = getLayoutInflater().inflate(R.layout.item_software_common_update, null, false);
                // The holder is kept under update_item so refreshItem can reach it by child index.
                item.setTag(R.id.update_item, new ViewHolder(item, checkBean));
                itemLayout.addView(item);
                // Items from the fourth onward start hidden unless the list is expanded, and the
                // "look all" toggle appears only when there are at least four.
                if (index >= 3) {
                    if (!showAll) {
                        item.setVisibility(View.GONE);
                    }
                    lookAll.setVisibility(View.VISIBLE);
                }
                // The last row drops its divider line.
                if (index == updateBean.updateCheckBean.getData().size() - 1) {
                    item.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }
                index++;
            }

        }

        // 更新精品推荐
        if (updateBean.featuredAppList != null) {
            // Each entry fills the slot with the same index. There are four slots, so entries past
            // the fourth are not shown.
            for (int i = 0; i < Math.min(updateBean.featuredAppList.size(), appItems.length); i++) {
                // Only slots that get an entry are made visible; with two featured apps, slots 2
                // and 3 keep their previous visibility.
                appItems[i].setVisibility(View.VISIBLE);
                appItems[i].setTag(R.id.update_featured_item, new FeaturedViewHolder(appItems[i], updateBean.featuredAppList.get(i)));
            }
        }
        checkFlow();
    }

    @Override
    public void onNoData() {
        smartRefreshLayout.finishRefresh();
    }

    /**
     * Sums the download size of entries that are paused (manually or not) or not started, and
     * counts running ones. Size wins over running: with one unstarted 10 MB entry and one running
     * entry, the button offers upgrade with the size, not pause. With neither, it is unselected
     * and its clicks do nothing.
     */
    private void checkFlow() {
        long count = 0;
        long flow = 0;
        if (updateBean != null && updateBean.updateCheckBean != null) {
            for (UpdateCheckBean.DataEntity entity : updateBean.updateCheckBean.getData()) {
                if (entity.status == DownloadDispatcher.STATUS.PAUSE_MANUAL || entity.status == DownloadDispatcher.STATUS.PAUSE || entity.status == DownloadDispatcher.STATUS.NONE) {
                    flow += entity.getFlow();
                }
                if (entity.status == DownloadDispatcher.STATUS.RUNNING) {
                    count++;
                }
            }
        }
        if (flow > 0) {
            countBtn.setSelected(true);
            countBtn.setText("一键升级" + StringUtils.formatSize(flow));
        } else if (count > 0) {
            countBtn.setSelected(true);
            countBtn.setText("一键暂停");
        } else {
            countBtn.setSelected(false);
            countBtn.setText("一键升级");
        }
    }

    @Override
    public void refreshItem(StatusBean bean) {
        DownLoadManager.getInstance().refreshStatus(bean);
        if (updateBean == null || updateBean.updateCheckBean == null || updateBean.updateCheckBean.getData() == null || bean.position >= updateBean.updateCheckBean.getData().size()) {
            if (updateBean != null && updateBean.featuredAppList != null) {
                int count = 0;
                if (updateBean.updateCheckBean != null && updateBean.updateCheckBean.getData() != null) {
                    count = updateBean.updateCheckBean.getData().size();
                }
                if (bean.position - count >= 0 && bean.position - count < appItems.length) {
                    FeaturedViewHolder holder = (FeaturedViewHolder) appItems[bean.position - count].getTag(R.id.update_featured_item);
                    holder.updateStatus();
                }
            }
        } else {
            // Update rows were added in list order, so the child index equals the position;
            // checkFlow runs again because the batch button depends on these statuses.
            ViewHolder holder = (ViewHolder) itemLayout.getChildAt(bean.position).getTag(R.id.update_item);
            holder.updateStatus();
            checkFlow();
        }
    }

    /**
     * Binds one update entry to its row and keeps the entry, so updateStatus shows its current
     * status fields.
     */
    private class ViewHolder {
        UpdateCheckBean.DataEntity dataEntity;
        ImageView icon;
        TextView title;
        TextView size;
        TextView version;
        TextView detail;
        Button button;
        View itemView;
        int id;
        boolean isOpenDetail;

        public ViewHolder(View item, UpdateCheckBean.DataEntity checkBean) {
            itemView = item;
            this.dataEntity = checkBean;
            id = checkBean.getId();
            item.setId(id);
            icon = item.findViewById(R.id.icon);
            title = item.findViewById(R.id.title);
            size = item.findViewById(R.id.rb);
            version = item.findViewById(R.id.downLoad);
            detail = item.findViewById(R.id.update_detail);
            button = item.findViewById(R.id.iv_right);
            ImageLoadUtils.disPlay(checkBean.getLogo(), icon, ImageLoadUtils.getAppRoundConfig(UpdateActivity.this));
            title.setText(checkBean.getAppName());

            size.setText(checkBean.getSize());
            version.setText("V" + checkBean.getOldVersionName() + " -> V" + checkBean.getVersion());
            // imgGetter is a field initializer, so it is already set when the constructor body
            // runs here; empty notes leave the detail text untouched.
            if (!TextUtils.isEmpty(checkBean.getUpdateInfo())) {
                detail.setText(Html.fromHtml(checkBean.getUpdateInfo(), imgGetter, null));
            }

            button.setOnClickListener(v -> DownLoadManager.getInstance().onItemDownloadClick(UpdateActivity.this, checkBean));
            item.setOnClickListener(v -> IntentUtils.startMasterActivity(UpdateActivity.this, checkBean.getId()));
            updateStatus();
            // Tapping the note switches between one line with a down arrow and full text with an
            // up arrow.
            detail.setOnClickListener(v -> {
                if (!isOpenDetail) {
                    isOpenDetail = true;
                    detail.setMaxLines(Integer.MAX_VALUE);
                    detail.setSingleLine(false);
                    Drawable drawable = getResources().getDrawable(R.mipmap.up_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    detail.setCompoundDrawables(null, null, drawable, null);
                } else {
                    isOpenDetail = false;
                    detail.setMaxLines(1);
                    detail.setSingleLine();
                    Drawable drawable = getResources().getDrawable(R.mipmap.down_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    detail.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }

        public void updateStatus() {
            String status = dataEntity.statusString;
            // The generic download label is shown as upgrade on these rows.
            if (status.equals("下载")) {
                status = "升级";
            }
            button.setText(status);
            button.setTextColor(dataEntity.buttonTextColor);
            button.setBackgroundResource(dataEntity.buttonBg);
        }

        /**
         * Protocol-relative sources get an http scheme. On a cache miss it starts an async load
         * and returns null, so that image is left out until the note is rendered again.
         */
        Html.ImageGetter imgGetter = source -> {
            if (source.startsWith("//")) {
                source = "http:" + source;
            }
            if (imageMap.get(source) == null) {
                final String sourceUrl = source;
                ImageLoadUtils.disPlayBitmap(source, UpdateActivity.this, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        Drawable drawable = new BitmapDrawable(bitmap);
                        if (Env.density == 3.0f) {
                            // At density 3.0 the bounds are scaled by 1.5: a 100×40 bitmap gets
                            // 150×60 bounds.
                            drawable.setBounds(0, 0, (int) (bitmap.getWidth() * 3 / 2.0), (int) (bitmap.getHeight() * 3 / 2.0));
                        } else {
                            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        }
                        imageMap.put(sourceUrl, drawable);
                        // Re-renders the note so the getter now finds the cached drawable. The
                        // callback may come on a loader thread, and views change on the UI thread.
                        runOnUiThread(() -> detail.setText(Html.fromHtml(dataEntity.getUpdateInfo(), imgGetter, null)));
                    }

                    @Override
                    public void onError() {
                    }
                });
                return null;
            } else {
                return imageMap.get(source);
            }
        };


    }

    /**
     * Same binding for a featured slot, showing the status label unchanged.
     */
    private class FeaturedViewHolder {
        RecommendHomeBean.FeaturedRecommendBean dataEntity;
        ImageView icon;
        TextView title;
        TextView size;

        Button button;

        public FeaturedViewHolder(View item, RecommendHomeBean.FeaturedRecommendBean featuredBean) {
            icon = item.findViewById(R.id.recommend_app_icon);
            title = item.findViewById(R.id.recommend_app_title);
            size = item.findViewById(R.id.recommend_app_size);
            button = item.findViewById(R.id.recommend_app_btn);

            button.setOnClickListener(v -> DownLoadManager.getInstance().onItemDownloadClick(UpdateActivity.this, featuredBean));
            dataEntity = featuredBean;
            ImageLoadUtils.disPlay(featuredBean.getLogo(), icon, ImageLoadUtils.getAppRoundConfig(UpdateActivity.this));
            title.setText(featuredBean.getAppName());
            size.setText(featuredBean.getSize());
            item.setOnClickListener(v -> IntentUtils.startMasterActivity(UpdateActivity.this, featuredBean.getId()));
            updateStatus();
        }

        public void updateStatus() {
            String status = dataEntity.statusString;
            button.setText(status);
            button.setTextColor(dataEntity.buttonTextColor);
            button.setBackgroundResource(dataEntity.buttonBg);
        }
    }
}
