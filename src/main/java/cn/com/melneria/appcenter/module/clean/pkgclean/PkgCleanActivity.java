/*
 * Shows the installer packages found on storage in two sections, suggested for deletion and
 * suggested to keep, and drives scanning and deletion through the presenter. Progress arrives
 * through the View callbacks: onLoadingPkgs while scanning, onFinishPkgs when the scan ends,
 * onCleanItem for each deleted package and onCleanFinish at the end of a clean. The adapter calls
 * onSelectChange when checkboxes change. One button stops the scan while it runs, then starts or
 * pauses deletion, and isFinishScan tells the two phases apart.
 */
package cn.com.melneria.appcenter.module.clean.pkgclean;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.StringUtils;

/**
 * <p>
 * 安装包查看
 */
public class PkgCleanActivity extends BaseFragmentActivity<PkgCleanPresenter> implements PkgCleanContract.View {
    private RecyclerView recyclerView;//列表
    private PkgCleanAdapter pkgCleanAdapter;//列表适配器

    /**
     * Spun by objectAnimator while scanning; its image is swapped for a done icon when the scan
     * ends.
     */
    private ImageView topCleanProgress;//动画进度条

    private TextView topCleanCount;//清理的数量
    private TextView topCleanDetail;//提示
    private Button cleanSubmitBtn;//一键清理按钮

    private TextView msgDetail;

    /**
     * Created only on the first onLoadingPkgs call, so repeated progress reports don't restart the
     * spin; cancelled in onDestroy.
     */
    private ObjectAnimator objectAnimator;

    /**
     * False until onFinishPkgs runs; decides whether the button stops the scan or controls
     * deletion, and whether onSelectChange updates the button label.
     */
    private boolean isFinishScan=false;

    /**
     * Image shown when no packages were found, and again with a success picture after a clean.
     */
    private ImageView msgLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        isPaddingStatusBar=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg);
        initView();//初始化界面
        // Stops any clean still running before a new scan starts; the button handler reads the
        // same state through the static PkgCleanPresenter.isCleaning.
        presenter.stopCleaning();//停止删除
        presenter.checkPkgs();//重新加载数据
    }

    @Override
    protected void onDestroy() {
        // Stops the endless rotation so it doesn't keep running after the screen is gone.
        if(objectAnimator!=null){
            objectAnimator.cancel();
        }
        super.onDestroy();
        presenter.checkDownloadTaskIntegrity();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        msgDetail = findViewById(R.id.clean_msg_detail);
        msgLayout = findViewById(R.id.clean_msg_layout);

        findViewById(R.id.clean_back).setOnClickListener(v -> {
            finish();
        });

        recyclerView = findViewById(R.id.pkg_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Starts from an empty bean; refreshData later copies only new entries into it, so its
        // check flags are the ones handed to clearPkgs.
        pkgCleanAdapter=new PkgCleanAdapter(this,new PkgCleanBean(),recyclerView);
        recyclerView.setAdapter(pkgCleanAdapter);
        // Headers that sit outside the list: tab1 heads the delete section, and tab3 floats over
        // the keep section once its in-list header scrolls away.
        pkgCleanAdapter.setFloatTab1(findViewById(R.id.clean_tab1));
        pkgCleanAdapter.setFloatTab3(findViewById(R.id.clean_tab3));

        topCleanProgress=findViewById(R.id.clean_top_progress);
        topCleanCount=findViewById(R.id.clean_top_count);
        topCleanDetail=findViewById(R.id.clean_top_detail);
        cleanSubmitBtn=findViewById(R.id.clean_submit);
        cleanSubmitBtn.setOnClickListener(view ->{
            if(isFinishScan){
                // A clean is running, so pause it and restore the label with both sections'
                // checked sizes: 30 MB checked in one and 5 MB in the other shows the formatted 35
                // MB.
                if(PkgCleanPresenter.isCleaning){
                    presenter.stopCleaning();
                    cleanSubmitBtn.setText("一键清理(" + StringUtils.formatSize(pkgCleanAdapter.getPkgCleanBean().getSelectedRemain() + pkgCleanAdapter.getPkgCleanBean().getSelectedDelete()) + ")");
                }else{

                    // Nothing is checked in either section, so warn instead of starting an empty
                    // clean.
                    if(pkgCleanAdapter.getPkgCleanBean().getSelectedDeleteCount()<=0 && pkgCleanAdapter.getPkgCleanBean().getSelectedRemainCount()<=0){
                        ToastUtils.show(this,"请先勾选清理项",Toast.LENGTH_LONG);
                    }else {
                        presenter.clearPkgs(pkgCleanAdapter.getPkgCleanBean());
                        cleanSubmitBtn.setText("删除中，点击暂停");
                    }
                }
            }else{
                // Before the scan ends, the button only stops scanning.
                presenter.stopScanning();
            }
        });
    }

    /**
     * Creates and attaches the presenter on the first call and returns the same instance
     * afterwards.
     */
    @Override
    public PkgCleanPresenter getPresenter() {
        if (presenter == null) {
            presenter = new PkgCleanPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onLoadingPkgs(PkgCleanBean pkgCleanBean) {
        if(objectAnimator==null) {
            objectAnimator = ObjectAnimator.ofFloat(topCleanProgress, "rotation", 360);
            objectAnimator.setDuration(2 * 1000);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
        }

        // Merges only the entries the scan added since the last report into the adapter's list.
        pkgCleanAdapter.refreshData(pkgCleanBean);

        if(pkgCleanBean!=null){
            topCleanCount.setText(StringUtils.formatSize(pkgCleanBean.getTotalLength()));
            topCleanDetail.setText("正在扫描中");
        }
    }

    @Override
    public void onFinishPkgs(PkgCleanBean pkgCleanBean) {
        pkgCleanAdapter.onFinish(pkgCleanBean);
        // Set after the final merge, so from now on the button controls deletion.
        isFinishScan=true;
        if(objectAnimator!=null){
            objectAnimator.pause();
            topCleanProgress.setImageResource(R.mipmap.pkg_celaned);
        }

        // A total of 0 means nothing was found: hide the button and show the empty message
        // instead.
        if(pkgCleanBean!=null && pkgCleanBean.getTotalLength()>0){
            topCleanCount.setText(StringUtils.formatSize(pkgCleanBean.getTotalLength()));

            topCleanDetail.setText("默认勾选无用安装包\n建议清理");
            cleanSubmitBtn.setText("一键清理(" + StringUtils.formatSize(pkgCleanBean.getSelectedRemain() + pkgCleanBean.getSelectedDelete()) + ")");
            cleanSubmitBtn.setVisibility(View.VISIBLE);
        }else{
            msgLayout.setVisibility(View.VISIBLE);
            msgDetail.setVisibility(View.VISIBLE);
            cleanSubmitBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSelectChange(PkgCleanBean pkgCleanBean) {
        //更改清理按钮
        if(pkgCleanBean!=null && isFinishScan){
            // Ignored during the scan, when the button label belongs to the stop action.
            cleanSubmitBtn.setText("一键清理(" + StringUtils.formatSize(pkgCleanBean.getSelectedRemain() + pkgCleanBean.getSelectedDelete()) + ")");
        }
    }

    /**
     * 清理完毕
     *
     * @param bean
     */
    @Override
    public void onCleanFinish(PkgCleanBean bean) {
        // Replaces the button with the success image and the freed amount taken from cleanedSize.
        cleanSubmitBtn.setVisibility(View.GONE);
        msgLayout.setVisibility(View.VISIBLE);
        msgLayout.setImageResource(R.mipmap.pkg_clean_suc);
        msgDetail.setVisibility(View.VISIBLE);
        msgDetail.setText("成功清理" + StringUtils.formatSize(bean.cleanedSize)+"垃圾");
    }

    @Override
    public void onCleanItem(PackageUtil.Pkg pkg) {
        // Removes the deleted package's row from whichever section holds it.
        pkgCleanAdapter.delData(pkg);
    }

}
