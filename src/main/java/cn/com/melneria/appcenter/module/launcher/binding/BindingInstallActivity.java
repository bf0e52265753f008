/*
 * Shows the apps offered for install in a grid, lets the user choose some, then moves on to
 * MainActivity. initData asks the presenter for the list. The presenter hands back a ready adapter
 * through onBindingListChange, which selects every item. From then on the adapter reports each
 * selection change through onBindingNumChange, and that keeps the select-all label, the commit
 * label and the count text in step. Commit and close both clear the first-binding flag and finish
 * this activity; commit also passes the chosen master ids in an "ids" extra.
 */
package cn.com.melneria.appcenter.module.launcher.binding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.main.MainActivity;

import java.util.ArrayList;

public class BindingInstallActivity extends BaseFragmentActivity<BindingInstallPresenter> implements BindingInstallContract.View {

    private ImageView close;
    private GridView gridView;
    private Button commit;
    private TextView detailTv;
    private BindingInstallAdapter myAdapter;
    private TextView selBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        isPaddingStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        // initView must come before initData, because the presenter's callbacks write into the
        // views looked up here.
        initView();
        initData();
    }

    private void initView() {
        commit = findViewById(R.id.commit_btn);
        detailTv = findViewById(R.id.detail);
        gridView = findViewById(R.id.gridview);
        close = findViewById(R.id.close);
        selBtn = findViewById(R.id.sel_all);
        // Select-all does nothing until onBindingListChange has supplied the adapter; without a
        // list (load failed), commit and close lead on to MainActivity with nothing selected.
        commit.setOnClickListener(v -> {
            PreferencesUtils.setIsFirstBinding(false);
            // A null adapter means the list never arrived, which is treated the same as an empty
            // selection.
            ArrayList<BindingInstallBean.DataEntityX.DataEntity> selectedApps = myAdapter == null ? new ArrayList<>() : myAdapter.getSelectAll();
            if (selectedApps.size() > 0) {
                // Ids are joined with ";" and the trailing separator is cut off, so masters 12 and
                // 34 give "12;34". The size check above keeps the substring from running on an
                // empty string.
                String ids = "";
                for (BindingInstallBean.DataEntityX.DataEntity dataEntity : selectedApps) {
                    ids = ids + dataEntity.getMasterId() + ";";
                }
                ids = ids.substring(0, ids.length() - 1);
                Bundle bundle = new Bundle();
                bundle.putString("ids", ids);
                IntentUtils.startActivity(this, MainActivity.class, bundle);
                finish();
            } else {
                IntentUtils.startActivity(this, MainActivity.class);
                finish();
            }
        });
        close.setOnClickListener(v -> {
            PreferencesUtils.setIsFirstBinding(false);
            IntentUtils.startActivity(this, MainActivity.class);
            finish();
        });
        selBtn.setOnClickListener(v -> {
            if (myAdapter == null) {
                return;
            }
            // The label text doubles as the toggle state. When it reads 取消全选 everything is
            // selected, so a tap clears the selection; otherwise a tap selects all. unselectAll
            // does not call back, so the labels are set here.
            if (selBtn.getText().equals("取消全选")) {
                selBtn.setText("全选");
                myAdapter.unselectAll();
                commit.setText("进入");
            } else {
                selBtn.setText("取消全选");
                myAdapter.selectAll();
                commit.setText("选好了，安装");
            }
            detailTv.setText("将为你安装" + myAdapter.getSelectedCount() + "个应用");
        });
    }

    private void initData() {
        presenter.getBindingList();
    }

    @Override
    public BindingInstallPresenter getPresenter() {
        // The presenter is created and attached on the first call only; later calls return the
        // same one.
        if (presenter == null) {
            presenter = new BindingInstallPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onBindingNumChange(int totalCount, int selectedCount) {
        // With 5 of 5 selected, the deselect-all label and the install label are shown. With 2 of
        // 5, select-all and install are shown. With 0 of 5, select-all and the enter label are
        // shown. An empty list, 0 of 0, counts as all selected.
        if (selectedCount == totalCount) {
            selBtn.setText("取消全选");
            commit.setText("选好了，安装");
        } else {
            if (selectedCount > 0) {
                commit.setText("选好了，安装");
            } else {
                commit.setText("进入");
            }
            selBtn.setText("全选");
        }
        detailTv.setText("将为你安装" + selectedCount + "个应用");
    }

    @Override
    public void onBindingListChange(BindingInstallAdapter adapter, int selectedNum) {
        myAdapter = adapter;
        gridView.setAdapter(myAdapter);
        // selectAll calls back onBindingNumChange, so the labels and the count are set as soon as
        // the list loads.
        myAdapter.selectAll();
        // selectedNum is the size of bind_install_id. When it is above zero, close and select-all
        // are hidden and commit is the only way on.
        if (selectedNum > 0) {
            close.setVisibility(View.GONE);
            selBtn.setVisibility(View.GONE);
        }
    }

}
