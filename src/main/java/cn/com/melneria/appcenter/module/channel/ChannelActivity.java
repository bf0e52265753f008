/*
 * Shows a paged list of apps for one channel, whose id comes from the launching intent's "key"
 * extra and whose title comes from its "name" extra. It creates the adapter, shows a loading view
 * and asks the presenter for page 1. The presenter's callbacks then feed the adapter and end the
 * refresh and load-more indicators. A pull reloads page 1 and a load-more asks for the next page.
 * Row and download-button clicks come back from the adapter through the View interface, either to
 * open a detail screen or to go to DownLoadManager.
 */
package cn.com.melneria.appcenter.module.channel;

import android.os.Bundle;
import android.text.TextUtils;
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

public class ChannelActivity extends BaseFragmentActivity<ChannelPresenter> implements ChannelContract.View {


    private RelativeLayout msgLayout;
    private String id, name;
    private TextView title ;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ChannelAdapter channelAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        initView();
        initData();
    }


    private void initView() {

        title = findViewById(R.id.top_title);
        msgLayout = findViewById(R.id.featured_content_layout);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.featured_result_list);

        // Refresh passes true so the presenter restarts at page 1, and load-more passes false so
        // it asks for the page after the last one. Both read the field id when the gesture
        // happens, after initData has set it.
        smartRefreshLayout.setOnRefreshListener(layout -> presenter.loadFeatured(id, true));
        smartRefreshLayout.setOnLoadMoreListener(layout -> presenter.loadFeatured(id, false));
        findViewById(R.id.featured_back).setOnClickListener(v -> finish());

        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    private void initData() {

        // A missing extra leaves id null, so no adapter is created and nothing is loaded.
        id = this.getIntent().getStringExtra("key");
        name = this.getIntent().getStringExtra("name");

        if (!TextUtils.isEmpty(name)) {
            title.setText(name);
        } else {
            // Without a name the title is cleared instead of keeping the layout's text.
            title.setText("");
        }

        // This is the only place channelAdapter is created. The data callbacks and refreshItem
        // therefore rely on a non-empty id.
        if (!TextUtils.isEmpty(id)) {
            // The adapter starts with no bean, so it shows zero rows until the first setData.
            channelAdapter = new ChannelAdapter(this, null);
            recyclerView.setAdapter(channelAdapter);

            showLoadingView(msgLayout);
            presenter.loadFeatured(id, true);
        }
    }


    @Override
    public void onNoData() {
        // Both indicators are finished so neither a pull nor a load-more keeps spinning, and the
        // exception view lets the user retry through reloadDataFromException.
        hideLoadingView(msgLayout);
        showExceptionView(msgLayout);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onNoMoreChanneldData(ChannelBean channelBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        channelAdapter.setData(channelBean);
        // Reached when the presenter sees the last page. The rows are still shown, but the footer
        // is marked as having no more data.
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadChannelData(ChannelBean channelBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        channelAdapter.setData(channelBean);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onItemDownloadClick(StatusBean statusBean) {
        // Download start and state handling are passed to DownLoadManager with this activity as
        // the context.
        DownLoadManager.getInstance().onItemDownloadClick(ChannelActivity.this, statusBean);

    }

    @Override
    public void onListItemClick(StatusBean bean) {
        IntentUtils.startMasterActivity(ChannelActivity.this, bean.getId());
    }

    @Override
    public void refreshItem(StatusBean statusBean) {
        // The adapter updates the row at statusBean.position and ignores positions past the end of
        // the list.
        channelAdapter.setData(statusBean);
    }

    /**
     * 点击异常界面提示时重新加载数据
     */
    @Override
    protected void reloadDataFromException() {
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        // A retry always restarts from page 1, whatever page had been reached.
        presenter.loadFeatured(id, true);
    }


    @Override
    public BasePresenter getPresenter() {
        // Creates and attaches the presenter on the first call, and returns the same instance on
        // later calls.
        if (presenter == null) {
            presenter = new ChannelPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }


}
