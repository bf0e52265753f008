/*
 * Shows one ranking list whose type and key come from its arguments, with pull-to-refresh and
 * load-more both passed to the presenter. onCreate reads the arguments, and onCreateView builds
 * the list, starts the first load and shows the loading view. The presenter answers with
 * onLoadData, onNoMoreData or onNoData, and each of these hides the loading view and ends both the
 * refresh and the load-more states. Download status changes reach single rows through refreshItem.
 */
package cn.com.melneria.appcenter.module.software.rank;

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
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class SoftwareRankSubFragment extends BaseFragment<SoftwareRankSubPresenter> implements SoftwareRankSubContract.View {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout msgLayout;
    private SoftwareRankSubAdapter adapter;

    private String arg;
    private String type;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent must supply "key" and "type" arguments; without arguments getArguments()
        // returns null and this throws.
        arg = getArguments().getString("key");
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_software_choice, null);
        msgLayout = root.findViewById(R.id.featured_content_layout);
        smartRefreshLayout = root.findViewById(R.id.refreshLayout);
        // Loading more passes reget false, so the presenter fetches the next page and appends it.
        smartRefreshLayout.setOnLoadMoreListener((refreshlayout) -> {
            presenter.loadData(type, arg, false);
        });

        // Refreshing passes reget true, which restarts from page 1 and replaces the list.
        smartRefreshLayout.setOnRefreshListener((refreshlayout) -> {
            presenter.loadData(type, arg, true);
        });

        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView = smartRefreshLayout.findViewById(R.id.recyclerView);
        // Starts with no page, so the list shows zero rows until the first result arrives.
        adapter = new SoftwareRankSubAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // Requests page 1, and the loading view stays until one of the presenter callbacks hides
        // it.
        presenter.loadData(type, arg, true);
        showLoadingView(msgLayout);
        return root;
    }

    /**
     * 创建Presenter并关联相关View
     */
    @Override
    public SoftwareRankSubPresenter getPresenter() {
        // Created once and attached to this view; later calls return the same presenter.
        if (null == presenter) {
            presenter = new SoftwareRankSubPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadData(SoftwareRankSubBean bean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(bean);
        smartRefreshLayout.finishRefresh();
        // Both are finished because either gesture may have started the request.
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onItemDownloadClick(StatusBean bean) {
        DownLoadManager.getInstance().onItemDownloadClick(getContext(), bean);
    }

    @Override
    public void onListItemClick(StatusBean bean) {
        IntentUtils.startMasterActivity(getActivity(), bean.getId());
    }

    @Override
    public void onNoMoreData(SoftwareRankSubBean bean) {
        // The last page can also be the first one, so the loading and exception views go too.
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(bean);
        smartRefreshLayout.finishRefresh();
        // Marks the end of the list so no further load-more is triggered.
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onNoData() {
        hideLoadingView(msgLayout);

        // A failure with no rows on screen shows the exception view; with rows already shown they
        // are kept and only a toast appears.
        if (adapter.getItemCount() == 0) {
            showExceptionView(msgLayout);
        } else {
            showToastLoadDataError();
        }

        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void refreshItem(StatusBean bean) {
        adapter.setData(bean);
    }

    /**
     * Retrying from the exception view reloads from page 1 behind the loading view.
     */
    @Override
    protected void reloadDataFromException() {
        super.reloadDataFromException();
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        presenter.loadData(type, arg, true);
    }
}
