package cn.com.fentara.android.browser.luncher;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.IntentUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private Integer[] images={R.drawable.app_guide1,R.drawable.app_guide2,R.drawable.app_guide3};
	private ArrayList<ImageView> lists;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.app_guide_activity);

		initView();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
	}

	private void initView() {
		lists=new ArrayList<ImageView>();
		for (int i = 0; i < images.length; i++) {
			ImageView imageView=new ImageView(this);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setImageResource(images[i]);
			lists.add(imageView);
		}
		
	}

	private class GuideAdapter extends PagerAdapter {
		private int count;
		@Override
		public int getCount() {
			count=lists != null?lists.size():0;
			return count;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(lists.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(lists.get(position));
			if(position==count-1){
				lists.get(position).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							IntentUtils.startActivity(GuideActivity.this,MainActivity.class, null);
							GuideActivity.this.finish();
					}
				});
			}
			return lists.get(position);
		}
	}
}
