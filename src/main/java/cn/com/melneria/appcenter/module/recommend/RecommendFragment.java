/*
 * Hosts the recommend list: it builds the views, asks the presenter for the first page and the
 * update status, and turns presenter callbacks into adapter updates and refresh-layout state. Each
 * page callback hands a RecommendHomeBean to the adapter, which chooses between a full redraw and
 * an insert. Download status changes arrive through refreshItem and redraw a single row. Click
 * callbacks from the adapter open other activities or start downloads. The loading and exception
 * views in msgLayout cover the list until a page arrives.
 */
package cn.com.melneria.appcenter.module.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.search.SearchActivity;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;
import cn.com.melneria.appcenter.module.zxing.CaptureActivity;

public class RecommendFragment extends BaseFragment<RecommendPresenter> implements RecommendContract.View
{
    private RelativeLayout msgLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private View searchLayou;
    private ImageView personalButton;
    private TextView personalRedDot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the fragment manager attaches the returned view.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_recommend, null);
        initView();
        // The loading view stays until onLoadMoreData, onNoMoreData or onNoData hides it.
        showLoadingView(msgLayout);
        presenter.loadData(true);
        presenter.getUpdate();
        return root;

    }

    private void initView()
    {
        searchLayou = root.findViewById(R.id.recommend_search_layout);
        personalButton = root.findViewById(R.id.recommend_personal);
        personalRedDot = root.findViewById(R.id.personal_red_dot);

        searchLayou.setOnClickListener(view -> IntentUtils.startActivity(getActivity(), SearchActivity.class));
        // Assumes the host activity is a MainActivity; the cast throws otherwise.
        personalButton.setOnClickListener(view -> ((MainActivity) getActivity()).toggleMenu());

        msgLayout = root.findViewById(R.id.recommend_msg_layout);

        smartRefreshLayout = root.findViewById(R.id.recommend_refresh);

        // Load-more asks for the next page and pull-to-refresh reloads from the start; both end in
        // one of the page callbacks below, which finish the layout's pending state.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> presenter.loadData(false));

        smartRefreshLayout.setOnRefreshListener(refreshLayout -> presenter.loadData(true));

        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        recyclerView = root.findViewById(R.id.recommend_recycler);
        // Starts with a null bean, so there are zero rows until the first page arrives.
        adapter = new RecommendAdapter(this, null);
        recyclerView.setAdapter(adapter);
        // Change animations are turned off next, so that notifyItemChanged from download updates
        // redraws a row in place without the cross-fade.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);// 去除动画

        root.findViewById(R.id.search_scan).setOnClickListener(view -> IntentUtils.startActivity(getActivity(), CaptureActivity.class));
        root.findViewById(R.id.recommend_download).setOnClickListener(view -> IntentUtils.startActivity(getActivity(), DownloadManagerActivity.class));
    }

    @Override
    public RecommendPresenter getPresenter()
    {
        // Created and attached on the first call and reused after that; the adapter's constructor
        // calls this to reach the presenter.
        if (presenter == null)
        {
            presenter = new RecommendPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadMoreData(RecommendHomeBean recommendHomeBean)
    {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(recommendHomeBean);
        // Both are finished because the page may answer either a refresh or a load-more.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onNoMoreData(RecommendHomeBean recommendHomeBean)
    {
        // The last page can also be the first one, so the loading and exception views go too.
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(recommendHomeBean);
        smartRefreshLayout.finishRefresh();
        // Ends the pending load and puts the footer into its no-more-data state.
        smartRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onNoData()
    {
        // Five or fewer rows means no recommend entry is shown (zero before the first page, five
        // for a bean with an empty list). In that case a failure shows the retry view; otherwise a
        // toast is enough and the list stays.
        hideLoadingView(msgLayout);
        // 如果数据初始化失败 显示异常界面 进行重试 如果下拉刷新和加载更多则toast提示
        if (adapter.getItemCount() <= 5)
            showExceptionView(msgLayout);
        else
            showToastLoadDataError();

        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onFeaturedAllClick()
    {
        IntentUtils.startActivity(getActivity(), FeaturedActivity.class);
    }

    @Override
    public void onFocusItemClick(RecommendHomeBean.FocusBean focusBean)
    {
        // The banner id is a string parsed with Integer.valueOf, which throws
        // NumberFormatException if it is not numeric.
        IntentUtils.startMasterActivity(getActivity(), Integer.valueOf(focusBean.getId()));
    }

    @Override
    protected void reloadDataFromException()
    {
        // A retry from the exception view reloads as a refresh.
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        presenter.loadData(true);
    }

    @Override
    public void refreshItem(StatusBean data)
    {
        // The adapter maps the status position to its row and redraws only that row.
        adapter.setData(data);
    }

    @Override
    public void onListItemClick(StatusBean recommendBean)
    {
        IntentUtils.startMasterActivity(getActivity(), recommendBean.getId());
    }

    @Override
    public void onItemDownloadClick(StatusBean recommendBean)
    {
        DownLoadManager.getInstance().onItemDownloadClick(getActivity(), recommendBean);
    }

    @Override
    public void onItemSpecialTopicClick(int index)
    {
        IntentUtils.startSpecialTopicActivity(getActivity(), "index", index);
    }

    @Override
    public void onUpdateEvent(UpdateCheckBean data)
    {
        // A null result or an empty update list hides the red dot.
        if (data != null && data.getData().size() > 0)
        {
            personalRedDot.setVisibility(View.VISIBLE);
        }
        else
        {
            personalRedDot.setVisibility(View.GONE);
        }
    }
}
