/*
 * Drives the download manager screen: a list of downloads in progress, a history list of finished
 * or installed downloads, four featured-app slots and a strip of pending-update icons. onCreate
 * wires the views first and only then asks the presenter for data, because getUpdate answers at
 * once into views found in initView. onLoadData clears both lists and replays every task through
 * refreshItem. refreshItem is the one method that creates, moves or removes a task's row, and it
 * keeps the counters, the pause-all label and the featured buttons in step. The showAll flag and
 * the current DownloadManagerBean are shared by the click handlers and refreshItem.
 */
package cn.com.melneria.appcenter.module.download.manager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.common.view.CustomDialog;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import cn.com.melneria.appcenter.module.update.UpdateActivity;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;

import java.util.List;

/**
 * Description:下载管理
 */
public class DownloadManagerActivity extends BaseFragmentActivity<DownloadManagerPresenter> implements DownloadManagerContract.View {

    /**
     * Expands or collapses the history list; it is shown only while history holds more than three
     * rows, the number kept visible when collapsed.
     */
    private TextView lookAll;
    private TextView downloadTitle;
    private TextView historyTitle;
    /**
     * True while history is expanded; read by the toggle and by refreshItem when it decides
     * whether a new history row starts hidden.
     */
    private boolean showAll=false;
    private TextView redDot;

    /**
     * Rows in both layouts carry the task id as their view id, which is how refreshItem finds,
     * moves and removes them.
     */
    private LinearLayout runningLayout;
    private LinearLayout completeLayout;

    /**
     * Its label doubles as state: onPauseAllClick reads "全部暂停" to choose between pausing and
     * starting everything.
     */
    private TextView pauseAll;
    private TextView deleteAll;
    /**
     * Times of the last accepted pause-all and delete-all clicks; clicks within 1000 ms after them
     * are ignored.
     */
    private long pauseClickTime;
    private long deleteClickTime;
    private LinearLayout updateIconLayout;

    /**
     * Empty until onLoadData, so events that come before the data find no featured apps.
     */
    private DownloadManagerBean downloadManagerBean = new DownloadManagerBean();
    /**
     * Four featured slots whose views share an index across these arrays; index i shows item i of
     * featuredAppList.
     */
    private LinearLayout [] appItems=new LinearLayout[4];
    private ImageView [] icons=new ImageView[4];
    private TextView [] titles=new TextView[4];
    private TextView [] sizes=new TextView[4];
    private Button [] buttons=new Button[4];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);

        initView();
        initData();
    }

    private void initView() {
        lookAll = findViewById(R.id.look_all);
        downloadTitle = findViewById(R.id.downloading_title);
        historyTitle = findViewById(R.id.history_title);
        findViewById(R.id.app_update_layout).setOnClickListener(view -> IntentUtils.startActivity(this, UpdateActivity.class));
        updateIconLayout = findViewById(R.id.management_update_layout);
        redDot = findViewById(R.id.red_dot);
        findViewById(R.id.featured_back).setOnClickListener(view -> finish());

        runningLayout = findViewById(R.id.download_item_layout);
        completeLayout = findViewById(R.id.history_item_layout);

        pauseAll = findViewById(R.id.downloading_start_all);
        pauseAll.setOnClickListener(view -> onPauseAllClick());
        deleteAll = findViewById(R.id.history_clean_all);
        deleteAll.setOnClickListener(view -> onDeleteAllClick());
        // Expanded shows every history row; collapsed keeps rows 0 to 2 and hides the rest, e.g.
        // with five rows, rows 3 and 4 become GONE.
        lookAll.setOnClickListener(view -> {
            if(showAll==false){
                showAll=true;
                Drawable drawable = getResources().getDrawable(R.mipmap.up_arrow);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // must be given or the arrow has no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lookAll.setCompoundDrawables(null, null, drawable, null);
                lookAll.setText("收起");
                for (int i = 0; i < completeLayout.getChildCount(); i++) {
                    completeLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }else {
                showAll=false;
                Drawable drawable = getResources().getDrawable(R.mipmap.down_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                lookAll.setCompoundDrawables(null, null, drawable, null);
                lookAll.setText("查看全部");
                for (int i = 0; i < completeLayout.getChildCount(); i++) {
                    if (i < 3) {
                        completeLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        completeLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }
        });
        initFeatured();
    }

    private void initFeatured(){
        appItems[0]= findViewById(R.id.management_recommend_app1);
        appItems[1]= findViewById(R.id.management_recommend_app2);
        appItems[2]= findViewById(R.id.management_recommend_app3);
        appItems[3]= findViewById(R.id.management_recommend_app4);
        for (int i = 0; i < appItems.length; i++) {
            // Final copy for the lambda; the listener looks up downloadManagerBean only when
            // clicked, so it sees the bean that onLoadData sets later.
            final int pos=i;
            appItems[i].setOnClickListener(view -> onItemClick(downloadManagerBean.featuredAppList.get(pos)));
            icons[i]= appItems[i].findViewById(R.id.recommend_app_icon);
            titles[i]= appItems[i].findViewById(R.id.recommend_app_title);
            sizes[i]= appItems[i].findViewById(R.id.recommend_app_size);
            buttons[i]= appItems[i].findViewById(R.id.recommend_app_btn);
        }
        findViewById(R.id.management_recommend_all).setOnClickListener(v -> IntentUtils.startActivity(this, FeaturedActivity.class));
    }

    /**
     * The task list arrives later through onLoadData, while the current update result comes back
     * at once through onUpdateEvent.
     */
    private void initData() {
        presenter.loadDownloadData();
        presenter.getUpdate();
    }

    /**
     * Brings one task's row in line with its status: the switch decides which list holds the row,
     * the shared block below fills it, and the tail syncs the matching featured button, both list
     * counters, the pause-all label and the look-all toggle. It runs once per task during
     * onLoadData, so rows end up in allTask order.
     */
    @Override
    public void refreshItem(StatusBean statusBean) {
        DownLoadManager.getInstance().refreshStatus(statusBean, true);
        View item = null;
        String downloadDetail = "";
        // An app without a download task (a featured app installed from elsewhere) gets no row,
        // only its featured button below.
        switch (statusBean.downloadInfo == null ? DownloadDispatcher.STATUS.NONE : statusBean.status) {
            // Task no longer tracked: its row is removed from history if found there, otherwise
            // from the running list.
            case NONE:
                View completeItem = completeLayout.findViewById(statusBean.getId());
                if (completeItem != null) {
                    completeLayout.removeView(completeItem);
                    break;
                }
                View runningItem = runningLayout.findViewById(statusBean.getId());
                if (runningItem != null) {
                    runningLayout.removeView(runningItem);
                    break;
                }
                break;
            // Finished or installed: the row lives only in history, so a row left in the running
            // list is dropped and a history row is inflated if none exists yet.
            case INSTALLED:
            case COMPLETE:
                item = completeLayout.findViewById(statusBean.getId());
                // 下载完成状态如果存在与下载中的View中要移除
                View staleRunningItem = runningLayout.findViewById(statusBean.getId());
                if (staleRunningItem != null && staleRunningItem.getParent() != null) {
                    ((ViewGroup) staleRunningItem.getParent()).removeView(staleRunningItem);
                }
                if (item == null) {
                    item = getLayoutInflater().inflate(R.layout.item_software_common2, null, false);
                    item.setId(statusBean.getId());
                    // New history rows start hidden from the fourth one on while the list is
                    // collapsed.
                    if(!showAll&&completeLayout.getChildCount()>=3){
                        item.setVisibility(View.GONE);
                    }
                    completeLayout.addView(item);
                }
                // INVISIBLE rather than GONE keeps the bar's space, so finished rows keep the same
                // layout as running ones.
                item.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                break;
            // The cases fall through: each sets the detail text only if an earlier case left it
            // empty, so PAUSE shows "已暂停", PENDING shows "正在排队" and RUNNING shows the speed
            // followed by "/s".
            case PAUSE_MANUAL:
            case PAUSE:
                downloadDetail = "已暂停";
            case PENDING:
                if (TextUtils.isEmpty(downloadDetail)) {
                    downloadDetail = "正在排队";
                }
            case RUNNING:
                if (TextUtils.isEmpty(downloadDetail)) {
                    downloadDetail = statusBean.speed + "/s";
                }
                // Paused, pending and running tasks all get a row in the running list, reused by
                // id or newly inflated and appended at the end.
                item = runningLayout.findViewById(statusBean.getId());
                // 下载中状态 已经安装的View要移除
                View staleCompleteItem = completeLayout.findViewById(statusBean.getId());
                if (staleCompleteItem != null && staleCompleteItem.getParent() != null) {
                    ((ViewGroup) staleCompleteItem.getParent()).removeView(staleCompleteItem);
                }
                if (item == null) {
                    item = getLayoutInflater().inflate(R.layout.item_software_common2, null, false);
                    item.setId(statusBean.getId());
                    runningLayout.addView(item);
                }
                item.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                break;
        }
        // item is set only by the cases that keep a row; listeners are set again on every refresh
        // so they capture the newest statusBean.
        if (item != null) {
            item.setOnClickListener(view -> onItemClick(statusBean));
            item.findViewById(R.id.iv_right).setOnClickListener(view -> onItemStatusClick(statusBean));
            ImageLoadUtils.disPlay(statusBean.downloadInfo.getAppInfoBean().getLogo(), (ImageView) item.findViewById(R.id.icon), ImageLoadUtils.getAppRoundConfig(this));
            ((TextView) item.findViewById(R.id.title)).setText(statusBean.downloadInfo.getAppInfoBean().getAppName());

            // downloadSize holds the bytes done so far (current offset), and contentLength
            // holds the total content length.
            long downloadSize = statusBean.downloadInfo.getDownloadBreakpoint().getCurrent_offset();
            long contentLength = statusBean.getContentLength();
            // Finished rows show only the total size; others show done/total, with the done part
            // colored while nothing has been downloaded yet, e.g. 0 of a 20 MB file.
            if (statusBean.status == DownloadDispatcher.STATUS.COMPLETE || statusBean.status == DownloadDispatcher.STATUS.INSTALLED) {
                ((TextView) item.findViewById(R.id.progress_detail)).setText(StringUtils.formatSize(contentLength));
            } else {
                if (downloadSize > 0) {
                    ((TextView) item.findViewById(R.id.progress_detail)).setText(StringUtils.formatSize(downloadSize) + "/" + StringUtils.formatSize(contentLength));
                } else {
                    ((TextView) item.findViewById(R.id.progress_detail)).setText(Html.fromHtml("<font color='#212D42'>" + StringUtils.formatSize(downloadSize) + "</font>" + "/" + StringUtils.formatSize(contentLength)));
                }
            }
            ((TextView) item.findViewById(R.id.download_detail)).setText(downloadDetail);
            ((Button) item.findViewById(R.id.iv_right)).setText(statusBean.status == DownloadDispatcher.STATUS.RUNNING ? "暂停" : statusBean.statusString);
            ((Button) item.findViewById(R.id.iv_right)).setTextColor(statusBean.buttonTextColor);
            item.findViewById(R.id.iv_right).setBackgroundResource(statusBean.buttonBg);
            ((ProgressBar) item.findViewById(R.id.progress_bar)).setProgress((int) (((double) statusBean.downloadInfo.getDownloadBreakpoint().getCurrent_offset() / (double) statusBean.downloadInfo.getDownloadBreakpoint().getContent_length()) * 100));
            item.findViewById(R.id.uninstall).setOnClickListener(view -> onItemDeleteClick(statusBean));
        }
        // i is the position in featuredAppList; only the first app with this task's id is
        // refreshed, and only positions 0 to 3 have a button to update.
        int i=-1;
        for(RecommendHomeBean.FeaturedRecommendBean bean:downloadManagerBean.featuredAppList){
            i++;
            if(statusBean.getId()==bean.getId()){
                DownLoadManager.getInstance().refreshStatus(bean);
                if(i<buttons.length){
                    buttons[i].setText(statusBean.statusString);
                    buttons[i].setTextColor(statusBean.buttonTextColor);
                    buttons[i].setBackgroundResource(statusBean.buttonBg);
                }
                break;
            }
        }
        // Counts include history rows hidden by the collapsed view.
        downloadTitle.setText("下载中(" + runningLayout.getChildCount() + ")");
        historyTitle.setText("下载历史(" + completeLayout.getChildCount() + ")");

        // 更新控制按钮状态
        for (int index = 0; index < runningLayout.getChildCount(); index++) {
            runningLayout.getChildAt(index);
        }
        // The label follows the manager's running count rather than this screen's rows, so it
        // returns to "全部开始" once nothing runs.
        if (DownLoadManager.getInstance().getRunningCount() > 0) {
            pauseAll.setText("全部暂停");
        } else {
            pauseAll.setText("全部开始");
        }
        // Same threshold as the collapse: with three or fewer history rows nothing is hidden, so
        // there is nothing to reveal.
        if(completeLayout.getChildCount()>3){
            lookAll.setVisibility(View.VISIBLE);
        }else {
            lookAll.setVisibility(View.GONE);
        }
    }

    @Override
    public DownloadManagerPresenter getPresenter() {
        // Creates the presenter on first use and attaches this view once; later calls return the
        // same instance.
        if (presenter == null) {
            presenter = new DownloadManagerPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadData(DownloadManagerBean downloadManagerBean) {
        // Replaces the bean the featured click handlers read, then rebuilds both lists from
        // scratch by passing each task through refreshItem in allTask order, which the model sorts
        // oldest first.
        this.downloadManagerBean=downloadManagerBean;
        runningLayout.removeAllViews();
        completeLayout.removeAllViews();
        for (StatusBean bean : downloadManagerBean.allTask) {
            refreshItem(bean);
        }
        refreshFeatured(downloadManagerBean.featuredAppList);
    }

    @Override
    public void refreshFeatured(List<RecommendHomeBean.FeaturedRecommendBean> featuredAppList) {
        // Slots are filled only for exactly four apps; null or any other count hides all four,
        // e.g. three apps show none.
        if(featuredAppList==null||featuredAppList.size()!=4){
            for(int i=0;i<appItems.length;i++){
                appItems[i].setVisibility(View.GONE);
            }
            return;
        }
        for(int i=0;i<featuredAppList.size();i++){
            appItems[i].setVisibility(View.VISIBLE);
            RecommendHomeBean.FeaturedRecommendBean bean=featuredAppList.get(i);
            buttons[i].setText(bean.statusString);
            buttons[i].setTextColor(bean.buttonTextColor);
            buttons[i].setBackgroundResource(bean.buttonBg);
            ImageLoadUtils.disPlay(bean.getLogo(), icons[i], ImageLoadUtils.getAppRoundConfig(this));
            titles[i].setText(bean.getAppName());
            sizes[i].setText(bean.getSize());
            // Each button captures its own bean, so a click acts on the app shown in that slot.
            buttons[i].setOnClickListener(view -> DownLoadManager.getInstance().onItemDownloadClick(this,bean));
        }
    }

    @Override
    public void onUpdateEvent(UpdateCheckBean updateCheckBean) {
        // The red dot shows the update count, and the first four update logos fill children 0 to 3
        // of the icon strip; e.g. two updates show icons 0 and 1 and hide 2 and 3.
        if (updateCheckBean != null && updateCheckBean.getData().size() > 0) {
            redDot.setVisibility(View.VISIBLE);
            updateIconLayout.setVisibility(View.VISIBLE);
            redDot.setText(String.valueOf(updateCheckBean.getData().size()));
            for (int i = 0; i < 4; i++) {
                ImageView temp = (ImageView) updateIconLayout.getChildAt(i);
                if (i < updateCheckBean.getData().size()) {
                    temp.setVisibility(View.VISIBLE);
                    ImageLoadUtils.disPlay(updateCheckBean.getData().get(i).getLogo(), temp, null);
                } else {
                    temp.setVisibility(View.GONE);
                }
            }
        } else {
            updateIconLayout.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemStatusClick(StatusBean statusBean) {
        DownLoadManager.getInstance().onItemDownloadClick(this, statusBean);
    }

    @Override
    public void onItemDeleteClick(StatusBean statusBean) {
        // Deletion runs only after the dialog's positive button; the last argument tells the
        // dialog whether the task is finished or installed.
        CustomDialog.showComfirmDeleteDialog(this, new CustomDialog.CustomDialogClickListener() {
            @Override
            public void onPositiveClick() {
                DownLoadManager.getInstance().doAction(DownloadManagerActivity.this, DownloadDispatcher.ACTION.DELETE, statusBean);
            }
        }, statusBean.status == DownloadDispatcher.STATUS.COMPLETE||statusBean.status == DownloadDispatcher.STATUS.INSTALLED);
    }

    @Override
    public void onItemClick(StatusBean statusBean) {
        IntentUtils.startMasterActivity(this,statusBean.getId());
    }

    @Override
    public void onPauseAllClick() {
        // Ignores clicks within 1000 ms of the last accepted one and does nothing while the
        // running list is empty; the label flips before the action is sent, e.g. "全部暂停" becomes
        // "全部开始" and everything is paused.
        if (System.currentTimeMillis() - pauseClickTime > 1000) {
            pauseClickTime = System.currentTimeMillis();
            if (runningLayout.getChildCount() > 0) {
                if (pauseAll.getText().equals("全部暂停")) {
                    pauseAll.setText("全部开始");
                    DownLoadManager.getInstance().doAction(DownloadManagerActivity.this, DownloadDispatcher.ACTION.PAUSE_ALL_MANUAL);
                } else {
                    pauseAll.setText("全部暂停");
                    DownLoadManager.getInstance().doAction(DownloadManagerActivity.this, DownloadDispatcher.ACTION.START_ALL);
                }
            }
        }
    }

    @Override
    public void onDeleteAllClick() {
        // Needs at least one history row and 1000 ms since the last accepted click; the time is
        // stored before the dialog opens, so taps within 1000 ms open no second dialog.
        if (System.currentTimeMillis() - deleteClickTime > 1000 && completeLayout.getChildCount() > 0) {
            deleteClickTime = System.currentTimeMillis();
            CustomDialog.showComfirmDeleteDialog(this, new CustomDialog.CustomDialogClickListener() {
                @Override
                public void onPositiveClick() {
                    DownLoadManager.getInstance().doAction(DownloadManagerActivity.this, DownloadDispatcher.ACTION.DELETE_ALL);
                }
            },true);
        }
    }
}
