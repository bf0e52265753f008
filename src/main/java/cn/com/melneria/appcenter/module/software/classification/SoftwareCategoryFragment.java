/*
 * Shows the category list for one kind, taken from the "key" argument, and wires the
 * pull-to-refresh layout and the adapter to the presenter. Loading starts in onCreateView only
 * after initView, so the adapter and the refresh layout exist before any callback arrives.
 * Pull-to-refresh and retry from the error view both repeat the same request. Results arrive as
 * onLoadData or onNoData, and both stop the refresh animation. Item clicks open the classification
 * screen with the chosen label index.
 */
package cn.com.melneria.appcenter.module.software.classification;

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

public class SoftwareCategoryFragment extends BaseFragment<SoftwareCategoryPresenter> implements SoftwareCategoryContract.View {

    private String arg;
    private RelativeLayout msgLayout;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private SoftwareCategoryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present. The presenter treats the value "app" as app categories
        // and any other string as game categories.
        arg = getArguments().getString("key");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_software_classification, null);
        initView();
        // This runs after initView because the result callbacks touch the adapter and
        // smartRefreshLayout.
        presenter.getData(arg);
        return root;
    }


    public void initView(){
        msgLayout = root.findViewById(R.id.featured_content_layout);
        smartRefreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            presenter.getData(arg);
        });
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Load-more is turned off, so only a pull-down refresh reloads the list.
        smartRefreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter starts with no data and shows nothing until onLoadData calls setData.
        adapter = new SoftwareCategoryAdapter(this, null);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public SoftwareCategoryPresenter getPresenter() {
        // The presenter is created and attached to this view once, on first request.
        if (presenter == null) {
            presenter = new SoftwareCategoryPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onNoData() {
        hideLoadingView(msgLayout);
        showExceptionView(msgLayout);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onLoadData(SoftwareCategoryBean softwareCategoryBean) {
        hideLoadingView(msgLayout);
        hideExceptionView(msgLayout);
        adapter.setData(softwareCategoryBean);
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void onListItemClick(int position, SoftwareCategoryBean.DataEntity data) {
        // The position is -1 for an icon tap, or otherwise the index of the tapped label within
        // the category.
        IntentUtils.startClassificationActivity(getActivity(), position, data);
    }

    @Override
    protected void reloadDataFromException() {
        // Retry from the error view: hide the error view, show loading (both live in msgLayout,
        // which hiding sets GONE) and repeat the same request.
        hideExceptionView(msgLayout);
        showLoadingView(msgLayout);
        presenter.getData(arg);
    }
}
