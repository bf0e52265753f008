/*
 * Shows the image URLs passed in the Intent extra "images" in a swipeable pager, opening at the
 * "position" extra, which defaults to 0. The activity's result code always holds the index of the
 * page last shown, so the caller learns where the user stopped.
 */
package cn.com.fentara.android.browser.appdetail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.adapter.BigImagesAdapter;
import cn.com.fentara.android.browser.appdetail.widget.ImagePagerIndicator;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;

import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 大图展示页面
 */
public class BigImagesActivity extends BaseMultiImgActivity {

	private ViewPager viewPager;
	private ImagePagerIndicator indicator;
	private List<String> imageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_images_activity);
		overridePendingTransition(R.anim.centre_fade_in, R.anim.centre_fade_out);

		int position = 0;
		if (getIntent() != null) {
			imageUrls = getIntent().getStringArrayListExtra("images");
			position = getIntent().getIntExtra("position", 0);
		}

		viewPager = (ViewPager) findViewById(R.id.images_viewpager);
		indicator = (ImagePagerIndicator) findViewById(R.id.image_indicator);

		BigImagesAdapter bigImagesAdapter = new BigImagesAdapter(this, imageUrls, imageFetcher);
		viewPager.setAdapter(bigImagesAdapter);
		indicator.setViewPager(viewPager);
		// Page changes are observed through the indicator, which is bound to the pager on the line
		// above.
		indicator.setCurrentItem(position);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Each selection replaces the result code with the page index. For example,
				// swiping from 0 to 2 leaves result code 2.
				setResult(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Sets the starting index as the result, so the caller still gets a value when the user
		// never swipes.
		setResult(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "读图");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished the activity, so the fade replaces the
		// default exit animation.
		overridePendingTransition(R.anim.centre_fade_in, R.anim.centre_fade_out);
	}

}
