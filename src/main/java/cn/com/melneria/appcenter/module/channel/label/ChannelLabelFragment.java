/*
 * Shows the app list for a channel or label in a pull-to-refresh RecyclerView. It reads its ids
 * from arguments, builds the views, and starts a page-1 load through the presenter, with a loading
 * view shown in msgLayout. Presenter callbacks swap the loading, exception and list states and
 * tell SmartRefreshLayout to stop its refresh or load-more animation. Taps go to the download
 * manager or open the app's detail screen.
 */
package cn.com.melneria.appcenter.module.channel.label;

import android.os.Bundle;
import android.text.TextUtils;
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
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

/**
 * @Des 软件精选
 */
public class ChannelLabelFragment extends BaseFragment implements ChannelLabelContract.View {

    private RelativeLayout msgLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private ChannelLabelAdapter labelAdapter;
    private String id;
    private String channel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle that ChannelLabelActivity sets; "key" holds the label id.
        id = getArguments().getString("key");
        channel = getArguments().getString("channel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_software_choice, null);
        initView();
        initData();
        return root;
    }

    private void initView() {
        msgLayout = root.findViewById(R.id.featured_content_layout);
        smartRefreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        // Pull-down reloads from page 1; pull-up asks the presenter for the next page.
        smartRefreshLayout.setOnRefreshListener(v -> ((ChannelLabelPresenter) presenter).loadFeatured(channel, id, true));
        smartRefreshLayout.setOnLoadMoreListener(v -> ((ChannelLabelPresenter) presenter).loadFeatured(channel, id, false));
        // Keeps the footer under the last row once no more data is reported.
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initData() {
        // With neither id set there is nothing to query, so no adapter is attached and no load
        // starts.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(channel)) {
            return;
        }
        // Starts with a null bean, so the list stays empty until the first page arrives.
        labelAdapter = new ChannelLabelAdapter(this, null);
        recyclerView.setAdapter(labelAdapter);
        showLoadingView(msgLayout);
        ((ChannelLabelPresenter) presenter).loadFeatured(channel, id, true);
    }

    @Override
    public void onNoData() {
        hideLoadingView(msgLayout);
        showExceptionView(msgLayout);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onNoMoreChanneldData(ChannelLabelBean data) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        labelAdapter.setData(data);
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onLoadChannelData(ChannelLabelBean data) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        labelAdapter.setData(data);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onItemDownloadClick(StatusBean bean) {
        // Lets the download manager handle the button tap, given this fragment's context and the
        // row's status.
        DownLoadManager.getInstance().onItemDownloadClick(getContext(), bean);
    }


    @Override
    public void onListItemClick(StatusBean bean) {
        // Opens the detail screen for the tapped app by its id.
        IntentUtils.startMasterActivity(getActivity(), bean.getId());
    }

    @Override
    public void refreshItem(StatusBean bean) {
        labelAdapter.setData(bean);
    }

    @Override
    protected void reloadDataFromException() {
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        ((ChannelLabelPresenter) presenter).loadFeatured(channel, id, true);
    }

    @Override
    public BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new ChannelLabelPresenter();
            ((ChannelLabelPresenter) presenter).attachView(this);
        }
        return presenter;
    }
}
