/*
 * Shows a paged, pull-to-refresh list of featured apps or games, picked by the "key" argument. The
 * fragment builds its views and starts the first load through its presenter. It then answers the
 * presenter's callbacks: a page with more after it, the last page, or a failure. Loading and
 * exception views sit in msgLayout. Download status changes reach the list one item at a time
 * through refreshItem.
 */
package cn.com.melneria.appcenter.module.software.choice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class SoftwareChoiceFragment extends BaseFragment<SoftwareChoicePresenter> implements SoftwareChoiceContract.View {

    /**
     * Value of the "key" argument, sent with every load; the presenter treats "app" as apps and
     * any other value as games.
     */
    private String arg;
    private RelativeLayout msgLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private SoftwareChoiceAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "key"; with no arguments this line
        // throws.
        arg = getArguments().getString("key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_software_choice, null);
        msgLayout = root.findViewById(R.id.featured_content_layout);
        smartRefreshLayout = root.findViewById(R.id.refreshLayout);
        // Load-more asks the presenter for the page after the current one, while refresh always
        // asks for page 1.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.loadData(false, arg));
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> presenter.loadData(true, arg));
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView = smartRefreshLayout.findViewById(R.id.recyclerView);
        adapter = new SoftwareChoiceAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // The first load starts at page 1 while the loading view covers the empty list.
        presenter.loadData(true, arg);
        showLoadingView(msgLayout);
        return root;
    }

    @Override
    public SoftwareChoicePresenter getPresenter() {
        if (presenter == null) {
            presenter = new SoftwareChoicePresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    /**
     * 加载数据
     *
     * @param bean 精选数据
     */
    @Override
    public void onLoadMoreData(SoftwareChoiceBean bean) {
        // The bean holds every page loaded so far, so the adapter gets the whole list, not just
        // the new rows. Both finish calls run because either gesture may have started the load.
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(bean);
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onNoMoreData(SoftwareChoiceBean bean) {
        // The last page can also be the first one, so the loading and exception views go too.
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(bean);
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onNoData() {
        hideLoadingView(msgLayout);
        // An empty adapter means nothing has loaded yet, so the full exception view replaces the
        // list; otherwise the rows stay and a toast reports the failure.
        if (adapter.getItemCount() == 0) {
            showExceptionView(msgLayout);
        } else {
            showToastLoadDataError();
        }
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    /**
     * 刷新
     *
     * @param bean 下载状态
     */
    @Override
    public void refreshItem(StatusBean bean) {
        adapter.setData(bean);
    }

    @Override
    protected void reloadDataFromException() {
        // Retrying from the exception view swaps it for the loading view and reloads from page 1.
        super.reloadDataFromException();
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        presenter.loadData(true, arg);
    }

}
