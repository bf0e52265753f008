/*
 * Supplies full-size image pages to a ViewPager, one page per URL, each an inflated zoomable
 * PhotoView filled through ImageFetcher. A tap on any page acts like pressing back. Pages are
 * added to the pager in instantiateItem and removed in destroyItem, and the page's root view
 * itself serves as the pager's key object.
 */
package cn.com.fentara.android.browser.appdetail.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.photo.PhotoView;
import cn.com.fentara.android.common.photo.PhotoViewAttacher;

import java.util.List;

public class BigImagesAdapter extends PagerAdapter {

	private Activity context;
	private List<String> imagesUrl;
	private ImageFetcher imageFetcher;

	public BigImagesAdapter(Activity context, List<String> imagesUrl,
			ImageFetcher imageFetcher) {
		super();
		this.context = context;
		this.imagesUrl = imagesUrl;
		this.imageFetcher = imageFetcher;

	}

	@Override
	public int getCount() {
		return imagesUrl != null ? imagesUrl.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		// Out-of-range positions or an empty list return null without adding anything to the
		// pager.
		if (imagesUrl != null && !imagesUrl.isEmpty()
				&& position < imagesUrl.size()) {
			view = LayoutInflater.from(context).inflate(
					R.layout.appdetail_big_image_item, null);
			PhotoView imageView = (PhotoView) view
					.findViewById(R.id.photos_gridview_detail_big_image);
			((ViewPager) container).addView(view);
			String url = imagesUrl.get(position);
			// A null or empty URL still adds the page, just with no image loaded.
			if (url != null && !"".equals(url)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				imageView.setLayoutParams(layoutParams);
				imageFetcher.loadImage(url, imageView);
			}
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

				@Override
				public void onViewTap(View view, float x, float y) {
					context.onBackPressed();
				}
			});
		}
		return view;

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Both this cast and the one in destroyItem need the root of appdetail_big_image_item to
		// be a FrameLayout, since that root is the object instantiateItem returns.
		return arg0 == (FrameLayout) arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
		// instead of keeping existing ones.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}

}
