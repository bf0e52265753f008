/*
 * Screen that scans for one type of rubbish and lets the user clean the selected items. The type
 * comes from the launching intent. initData starts the presenter's search and hands a floating
 * header view and the list to RubbishCleanAdapter. The presenter calls back with onLoadingRubbish
 * while scanning, onFinishLoad once, onCleaning per removed item and onFinishClean at the end, and
 * the adapter reports selection changes through onSelectChange. The single submit button stops the
 * scan until isFinishScan is set, then starts or pauses a clean.
 */
package cn.com.melneria.appcenter.module.clean.rubbishclean;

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
import cn.com.melneria.appcenter.common.utils.StringUtils;

public class RubbishCleanActivity extends BaseFragmentActivity<RubbishCleanPresenter> implements RubbishCleanContract.View {

    private ImageView topCleanProgress;
    private ObjectAnimator objectAnimator;
    private RecyclerView recyclerView;
    private RubbishCleanBean.TYPE type;
    private Button cleanSubmitBtn;

    private RubbishCleanAdapter rubbishAdapter;
    private TextView topCleanCount;
    private TextView topCleanDetail;
    private TextView msgDetail;
    private ImageView msgLayout;
    private TextView topTv;
    /**
     * Set once in onFinishLoad; it decides what the submit button does and whether its label shows
     * the selected size.
     */
    private boolean isFinishScan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place when the base class's onCreate
        // runs.
        isPaddingStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubbish);
        initView();
        initData();
    }

    private void initView(){
        findViewById(R.id.rubbish_back).setOnClickListener(v -> {
            finish();
        });
        topCleanCount = findViewById(R.id.rubbish_top_count);
        topCleanDetail = findViewById(R.id.rubbish_top_detail);
        msgLayout = findViewById(R.id.rubbish_msg_layout);
        msgDetail = findViewById(R.id.rubbish_msg_detail);
        recyclerView = findViewById(R.id.pkg_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //去除局部刷新的闪动现象
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // The cast relies on the RecyclerView default item animator, which is a
        // SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false);

        topTv = findViewById(R.id.top_title);
        topCleanProgress = findViewById(R.id.rubbish_top_progress);
        // One full turn every 2 s, repeated without end at constant speed, serving as the scanning
        // spinner until onFinishLoad pauses it.
        objectAnimator = ObjectAnimator.ofFloat(topCleanProgress, "rotation", 360f);
        objectAnimator.setDuration(2000);//设置动画时间
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());//动画时间线性渐变
        objectAnimator.start();
        cleanSubmitBtn = findViewById(R.id.rubbish_submit);
        cleanSubmitBtn.setOnClickListener(v -> {
            // Before the scan ends the button only stops scanning. After it, a running clean is
            // paused and the label goes back to the selected size. Otherwise a clean starts if
            // anything is selected, and if nothing is, a toast asks for a selection.
            if(this.isFinishScan){
                if(presenter.isCleaning){
                    presenter.stopCleaning();
                    cleanSubmitBtn.setText("一键清理("+ StringUtils.formatSize(rubbishAdapter.getRubbishCleanBean().getAllSelectedSize()) +")");
                }else if(rubbishAdapter.getRubbishCleanBean().getAllSelectedCount() > 0){
                    presenter.clearRubbish(rubbishAdapter.getRubbishCleanBean());
                    cleanSubmitBtn.setText("删除中，点击暂停");
                }else{
                    //未勾选任何清理项
                    ToastUtils.show(this,"请先勾选清理项",Toast.LENGTH_LONG);
                }
            }else{
                presenter.stopScanning();
            }
        });
    }

    private void initData(){
        // The type name comes from the intent extra "type" and is resolved with getByName; topTv
        // later shows its display name.
        String typeStr = getIntent().getStringExtra("type");
        type = RubbishCleanBean.TYPE.getByName(typeStr);
        presenter.startSearchRubbish(type);
        // The adapter starts from a new bean of this type and uses the rubbish_tab1 view as the
        // floating header for the list at the top.
        rubbishAdapter = new RubbishCleanAdapter(this,new RubbishCleanBean(type),recyclerView,findViewById(R.id.rubbish_tab1));
        recyclerView.setAdapter(rubbishAdapter);
        topTv.setText(type.name);
    }

    @Override
    public void onLoadingRubbish(RubbishCleanBean rubbishCleanBean) {
        // The counter shows the selected size, not the total found.
        topCleanCount.setText(StringUtils.formatSize(rubbishCleanBean.getAllSelectedSize()));
        rubbishAdapter.refreshData(rubbishCleanBean);
    }


    @Override
    public void onFinishLoad(RubbishCleanBean rubbishCleanBean) {
        this.isFinishScan = true;
        // pause keeps the current angle rather than resetting it as cancel would, so the done icon
        // swapped in below stays where the spinner stopped.
        objectAnimator.pause();
        rubbishAdapter.onLoadDataFinish();
        topCleanProgress.setImageResource(R.mipmap.pkg_celaned);
        // With no bean or nothing selected, the empty message replaces the clean button.
        if(rubbishCleanBean != null && rubbishCleanBean.getAllSelectedSize() > 0){
            topCleanCount.setText(StringUtils.formatSize(rubbishCleanBean.getAllSelectedSize()));
            topCleanDetail.setText("默认勾选垃圾文件\n建议清理");
            cleanSubmitBtn.setText("一键清理("+ StringUtils.formatSize(rubbishAdapter.getRubbishCleanBean().getAllSelectedSize()) +")");
            cleanSubmitBtn.setVisibility(View.VISIBLE);
        }else{
            msgLayout.setVisibility(View.VISIBLE);
            msgDetail.setVisibility(View.VISIBLE);
            cleanSubmitBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishClean(long cleanSize) {
        // The button is hidden, so no further clean can be started from this screen.
        cleanSubmitBtn.setVisibility(View.GONE);
        msgLayout.setVisibility(View.VISIBLE);
        msgLayout.setImageResource(R.mipmap.pkg_clean_suc);
        msgDetail.setVisibility(View.VISIBLE);
        msgDetail.setText("成功清理"+ StringUtils.formatSize(cleanSize) +"垃圾");
    }

    @Override
    public void onSelectChange(RubbishCleanBean rubbishCleanBean) {
        // Before the scan finishes the button is a stop control, so its label is left alone.
        if(rubbishCleanBean != null && this.isFinishScan){
            cleanSubmitBtn.setText("一键清理("+ StringUtils.formatSize(rubbishCleanBean.getAllSelectedSize()) +")");
        }
    }

    @Override
    public void onCleaning(RubbishCleanBean.RubbishItem rubbishItem) {
        rubbishAdapter.onCleaning(rubbishItem);
    }

    @Override
    protected void onDestroy() {
        // The animator repeats forever, so it is cancelled here to stop it driving the view after
        // the activity is gone.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public RubbishCleanPresenter getPresenter() {
        // Created lazily and attached to this view on first request.
        if (presenter == null) {
            presenter = new RubbishCleanPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }
}
