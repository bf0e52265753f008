/*
 * Shows one topic's detail as a paged list with pull-to-refresh and load-more. The topic id
 * ("key") and type come from the intent; only a non-negative id creates the adapter and requests
 * page 1. The presenter answers through three callbacks: a normal page, the last page (which ends
 * load-more) and no data (which shows the exception view). Every callback hides the loading view
 * and stops the refresh and load-more indicators.
 */
package cn.com.melneria.appcenter.module.topic;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

/**
 *
 * 专题详情
 */
public class SpecialTopicActivity extends BaseFragmentActivity<SpecialTopicPresenter> implements SpecialTopicContract.View {

    private RecyclerView recyclerView;
    private SpecialTopicAdapter specialTopicAdapter;
    private RelativeLayout msgLayout;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * -1 when the intent has no "key" extra.
     */
    private int index;//专题id
    private TextView title;
    private String type;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_topic);
        initView();
        // initView must come first because initData sets the adapter on recyclerView.
        initData();
    }

    private void initView() {
        msgLayout = findViewById(R.id.featured_content_layout);
        recyclerView = findViewById(R.id.featured_result_list);
        findViewById(R.id.featured_back).setOnClickListener(view -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(SpecialTopicActivity.this));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        title = findViewById(R.id.title);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        // Load-more passes false so the presenter fetches the page after the last loaded one;
        // refresh passes true for page 1.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.loadSpecialTopic(index,type,false));
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> presenter.loadSpecialTopic(index,type,true));
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
    }

    private void initData() {
        index = getIntent().getIntExtra("key",-1);
        type = getIntent().getStringExtra("type");
        // With a missing id (-1) nothing is loaded and no adapter is set, so the list stays empty.
        if (index>-1){
            // Starts with no bean, so getItemCount is 0 until the first page arrives.
            specialTopicAdapter = new SpecialTopicAdapter(SpecialTopicActivity.this,null);
            recyclerView.setAdapter(specialTopicAdapter);
            showLoadingView(msgLayout);
            presenter.loadSpecialTopic(index,type,true);
        }
    }

    @Override
    public void onNoData() {
        hideLoadingView(msgLayout);
        // The exception view offers retry, handled by reloadDataFromException.
        showExceptionView(msgLayout);
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onNoMoreData(SpecialTopicBean specialTopicBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        specialTopicAdapter.setData(specialTopicBean);
        // A topic of one page arrives here first, so the title is set here too.
        title.setText(specialTopicBean.getData().getTitle());
        smartRefreshLayout.finishRefresh();
        // Marks the list as having no more data so load-more stops.
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onLoadSpecialTopicBean(SpecialTopicBean specialTopicBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        specialTopicAdapter.setData(specialTopicBean);
        title.setText(specialTopicBean.getData().getTitle());
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onItemDownloadClick(StatusBean bean) {
        DownLoadManager.getInstance().onItemDownloadClick(SpecialTopicActivity.this,bean);
    }

    @Override
    public void onListItemClick(StatusBean bean) {
        IntentUtils.startMasterActivity(SpecialTopicActivity.this,bean.getId());
    }

    @Override
    public void refreshItem(StatusBean bean) {
        // Updates the single row for the app whose download status changed.
        specialTopicAdapter.setData(bean);
    }

    @Override
    protected void reloadDataFromException() {
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        // Retry always starts over from page 1.
        presenter.loadSpecialTopic(index,type,true);
    }

    @Override
    public BasePresenter getPresenter() {
        // Created and attached to this view once, on first call.
        if (presenter==null){
            presenter = new SpecialTopicPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }
}
