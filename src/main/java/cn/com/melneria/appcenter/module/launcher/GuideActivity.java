/*
 * Full-screen onboarding pager that shows one image per resource in images. Tapping the last page
 * opens BindingInstallActivity and finishes this screen. initView builds every ImageView before
 * the adapter is set, so lists is filled when the pager first asks for the count. The pages are
 * the ImageViews themselves and stay in lists after they leave the pager, so they can be added
 * back.
 */
package cn.com.melneria.appcenter.module.launcher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.module.launcher.binding.BindingInstallActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private Integer[] images = new Integer[]{R.mipmap.app_guide1, R.mipmap.app_guide2, R.mipmap.app_guide3};
    private ArrayList<ImageView> lists;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // The fullscreen flag is set before setContentView, so the layout is shown without the
        // status bar.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.activity_guide);

        initView();

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new GuideAdapter());

    }

    private void initView() {
        lists = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageResource(images[i]);
            // 把数据保存到集合
            lists.add(image);
        }
    }

    @Override
    public Object getPresenter() {
        // This screen works without a presenter.
        return null;
    }

    private class GuideAdapter extends PagerAdapter {
        /**
         * getCount caches the count here, and instantiateItem reads it to recognise the last page.
         */
        private int count;

        @Override
        public int getCount()
        {
            // With three images the count is 3, so position 2 is the last page.
            count = lists != null ? lists.size() : 0;
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own view, so identity is the test.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view. The ImageView stays in lists for reuse.
            container.removeView( lists.get( position ) );
        }

        /**
         * 初始化item，把view加入container中
         *
         * 最后一个item:设置点击跳转的监听
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            container.addView( lists.get( position ) );
            // Only the final page gets a click listener. With count 3 that is position 2.
            if (position==(count - 1) )
            {
                lists.get(position).setOnClickListener(view -> {
                    //跳转
                    IntentUtils.startActivity(GuideActivity.this, BindingInstallActivity.class);
                    finish();
                });
            }
            return lists.get( position );
        }
    }
}
