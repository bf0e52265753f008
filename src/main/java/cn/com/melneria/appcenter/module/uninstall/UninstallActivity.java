/*
 * Screen that lists installed non-system apps and lets the user start uninstalling one. onCreate
 * builds the list with an empty adapter, shows a loading overlay and asks the presenter to load.
 * The presenter later calls onLoadData, which hides the overlay and hands the data to the adapter.
 * A tap on a row's button comes back through onUninstallClick.
 */
package cn.com.melneria.appcenter.module.uninstall;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.PackageUtil;

public class UninstallActivity extends BaseFragmentActivity<UninstallPresenter> implements UninstallContract.View {

    private RecyclerView recyclerView;
    private UninstallAdapter uninstallAdapter;
    private RelativeLayout msgLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
        // initView must run first, because initData uses the recyclerView and msgLayout found
        // there.
        initView();
        initData();
    }

    private void initView() {
        msgLayout = findViewById(R.id.msg_layout);//覆盖层 loading layout
        recyclerView = findViewById(R.id.featured_result_list);
        findViewById(R.id.featured_back).setOnClickListener(v -> finish());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The default animator is a SimpleItemAnimator. Turning off change animations stops rows
        // from cross-fading when the data is replaced.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    private void initData(){
        // An empty bean gives a count of two rows, both headers showing 0, until real data
        // arrives.
        uninstallAdapter = new UninstallAdapter(this, new UninstallBean());
        recyclerView.setAdapter(uninstallAdapter);
        showLoadingView(msgLayout);
        presenter.loadData();
    }

    @Override
    public UninstallPresenter getPresenter() {
        // The presenter is created on the first call and bound to this view before it is returned.
        if(presenter == null){
            presenter = new UninstallPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadData(UninstallBean uninstallBean) {
        hideLoadingView(msgLayout);
        uninstallAdapter.setData(uninstallBean);
    }

    @Override
    public void onUninstallClick(PackageUtil.Pkg pkg) {
        PackageUtil.start4Uninstall(this, pkg.packageName);
    }
}
