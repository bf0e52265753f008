/*
 * Shows one category's apps as swipeable tabs. Tab 0 covers the whole channel, and each later tab
 * covers one label, each with its own ChannelLabelFragment. The screen reads the "object" and
 * "position" extras and opens on the tab for the tapped label. Tab i above zero maps to label i-1
 * in both the fragment list and getPageTitle, so the two must keep the same order.
 */
package cn.com.melneria.appcenter.module.software.classification.subclass;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;
import cn.com.melneria.appcenter.common.view.tablayout.SmartTabLayout;
import cn.com.melneria.appcenter.module.channel.label.ChannelLabelFragment;
import cn.com.melneria.appcenter.module.software.classification.SoftwareCategoryBean;

import java.util.ArrayList;

public class ClassificationActivity extends BaseFragmentActivity<ClassificationPresenter> implements ClassificationContract.View {

    private SmartTabLayout smartTabLayout;
    private BaseScrollViewPager customScrollViewPager;
    private SoftwareCategoryBean.DataEntity dataEntity;
    private int position;
    private ArrayList<Fragment> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classification);
        initView();
    }



    private void initView() {
        // The extra must hold a DataEntity; the code dereferences it right away without a null
        // check.
        dataEntity = (SoftwareCategoryBean.DataEntity) getIntent().getSerializableExtra("object");
        // The default of -1 matches the icon-tap value and so selects tab 0.
        position = getIntent().getIntExtra("position", -1);
        smartTabLayout = findViewById(R.id.viewpagertab);
        // Each tab is at least one fifth of the screen width; for example, a 1080 px screen gives
        // 216 px.
        smartTabLayout.setTabViewTextMinWidth(Env.screenWidthPx / 5);
        findViewById(R.id.featured_back).setOnClickListener(newView -> ClassificationActivity.this.finish());
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(dataEntity.getChannelName()) ? "" : dataEntity.getChannelName());
        ChannelLabelFragment fragment = new ChannelLabelFragment();
        Bundle bundle = new Bundle();
        // The channel-wide fragment gets a null key plus the channel id. The label fragments below
        // get only their label id as the key.
        bundle.putString("key", null);
        bundle.putString("channel", String.valueOf(dataEntity.getChannelId()));
        fragment.setArguments(bundle);
        list.add(fragment);

        // Labels are added in list order, which is the same order getPageTitle reads them in.
        for (SoftwareCategoryBean.DataEntity.LabelEntity label : dataEntity.getLabel()) {
            ChannelLabelFragment fragment1 = new ChannelLabelFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("key",String.valueOf(label.getLabelId()));
            fragment1.setArguments(bundle1);
            list.add(fragment1);
        }
        customScrollViewPager = findViewById(R.id.viewpager);
        // Up to six pages on each side of the current one are kept alive rather than recreated.
        customScrollViewPager.setOffscreenPageLimit(6);
        customScrollViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    // The fixed title of the channel-wide first tab.
                    return "全部";
                } else {
                    return dataEntity.getLabel().get(position - 1).getLabelName();
                }
            }

            @Override
            public Fragment getItem(int position) {
                // Fragments are built up front in initView, so this only returns the prebuilt
                // instance.
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
        smartTabLayout.setViewPager(customScrollViewPager);
        // Label index 2 opens tab 3, and -1 opens tab 0.
        customScrollViewPager.setCurrentItem(position+1);
    }

    @Override
    public ClassificationPresenter getPresenter() {
        // The presenter is created and attached to this activity once, on first request.
        if (presenter == null) {
            presenter = new ClassificationPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }
}
