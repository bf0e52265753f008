/*
 * Shows a paged list of featured apps. The presenter fetches the pages and answers through the
 * FeaturedContract.View callbacks, which feed the adapter and close the refresh layout's header
 * and footer. The first load and pull-to-refresh both ask for page one, and load-more asks for the
 * next page. One overlay area switches between the loading, error and list states. Tapping a row
 * opens a detail screen by the row's id, and tapping its button passes the row to the download
 * manager.
 */
package cn.com.melneria.appcenter.module.featured;

import android.os.Bundle;
import android.widget.RelativeLayout;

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

public class FeaturedActivity extends BaseFragmentActivity<FeaturedPresenter> implements FeaturedContract.View {

    private RecyclerView recyclerView;
    private FeaturedAdapter featuredAdapter;
    private RelativeLayout msgLayout;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured);
        initView();
        initData();
    }

    private void initView() {
        msgLayout = findViewById(R.id.featured_content_layout);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.featured_result_list);
        // Refresh starts again at page one. Load-more asks the presenter for the page after the
        // last one it fetched.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> presenter.loadFeatured(true));
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.loadFeatured(false));
        findViewById(R.id.featured_back).setOnClickListener(v -> finish());
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true); //列表被全部加载后，尾部跟随

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    private void initData() {
        // The adapter starts with no bean, so it reports zero rows until the first page arrives.
        featuredAdapter = new FeaturedAdapter(this,null);
        recyclerView.setAdapter(featuredAdapter);
        showLoadingView(msgLayout);
        presenter.loadFeatured(true); //第一次进入页面，下拉刷新加载数据
    }

    @Override
    public void onNoData() {
        hideLoadingView(msgLayout);
        // Both indicators are finished because this callback handles a failed refresh and a failed
        // load-more in the same way.
        showExceptionView(msgLayout);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    /**
     * The presenter calls this when the current page number equals the total page count, so later
     * load-more gestures stop asking for pages.
     */
    @Override
    public void onNoMoreFeaturedData(FeaturedBean featuredBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        featuredAdapter.setData(featuredBean);
        smartRefreshLayout.finishLoadMoreWithNoMoreData(); //完成加载，并标记没有更多数据
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadFeaturedData(FeaturedBean featuredBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        featuredAdapter.setData(featuredBean);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onItemDownloadClick(StatusBean rsListEntity) {
        DownLoadManager.getInstance().onItemDownloadClick(this,rsListEntity);
    }

    @Override
    public void onListItemClick(StatusBean rsListEntity) {
        IntentUtils.startMasterActivity(this, rsListEntity.getId());
    }

    /**
     * Updates only the row at the position the status carries and leaves every other row as it is.
     */
    @Override
    public void refreshItem(StatusBean statusBean) {
        featuredAdapter.setData(statusBean);
    }

    /**
     * Swaps the error view for the loading view and starts again from page one, as on first entry.
     */
    @Override
    protected void reloadDataFromException() {
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        presenter.loadFeatured(true);
    }

    /**
     * Creates and attaches the presenter on the first call and returns the same instance on later
     * calls.
     */
    @Override
    public BasePresenter getPresenter() {
        if (null == presenter){
            presenter = new FeaturedPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

}
