/*
 * Feeds the focus-image banner at the top of the recommendation screen: each position maps onto a
 * FocusInfo whose image is loaded into a full-width view. When isCanMove is true, the count
 * becomes Integer.MAX_VALUE and getView wraps positions with a modulo over the list, so the banner
 * can be paged without reaching an end.
 */
package cn.com.fentara.android.browser.recomment.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.common.config.Env;

import java.util.ArrayList;

/**
 * 
 * @Desc 顶部展示焦点图
 * 
 */
public class MyHeaderAdapter extends BaseAdapter {

	private Activity activity;

	private ImageFetcher imageFetcher;

	private ArrayList<FocusInfo> focusInfos;

	/**
	 * Holds the item from the most recent getView call and is overwritten on each bind.
	 */
	private FocusInfo focusInfo;

	private boolean isCanMove;

	public MyHeaderAdapter(Activity activity,
			ArrayList<FocusInfo> focusInfos, ImageFetcher imageFetcher,
			boolean isCanMove) {

		this.activity = activity;
		this.focusInfos = focusInfos;
		this.imageFetcher = imageFetcher;
		this.isCanMove = isCanMove;

	}

	public boolean isCanMove() {
		return isCanMove;
	}

	public void setCanMove(boolean isCanMove) {
		this.isCanMove = isCanMove;
	}

	public ArrayList<FocusInfo> getFocusInfos() {
		return focusInfos;
	}

	public void setFocusInfos(ArrayList<FocusInfo> focusInfos) {
		this.focusInfos = focusInfos;
	}

	public int getCount() {
		// Moving mode pairs this huge count with the modulo in getView; otherwise there is exactly
		// one page per image.
		return isCanMove ? Integer.MAX_VALUE : focusInfos.size();
	}

	public Object getItem(int position) {
		// The item is the position itself, not a FocusInfo.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {

			convertView = activity.getLayoutInflater().inflate(
					R.layout.focus_item, null);

			RecyclingImageView focusPhoto = (RecyclingImageView) convertView.findViewById(R.id.focus_photo);

			convertView.setTag(R.id.focus_photo, focusPhoto);
		}

		// A negative position is shifted by one list length; for example, -1 with 3 images becomes
		// 2.
		if (position < 0) {
			position = position + focusInfos.size();
		}

		if (focusInfos.size() > 0) {

			// Wraps large positions; for example, 7 with 3 images shows index 1. An empty list
			// skips binding and returns the view with nothing loaded.
			position = (position) % focusInfos.size();

			if (focusInfos != null && position < focusInfos.size()) {
				focusInfo = focusInfos.get(position);
			
				RecyclingImageView focusPhoto = (RecyclingImageView) convertView
						.getTag(R.id.focus_photo);

				// The height keeps a 320:750 ratio to the screen width. For example, a width of
				// 1080 gives 1080*320/750 = 460 after integer division.
				FrameLayout.LayoutParams focusPhotoParams = new FrameLayout.LayoutParams(
						Env.screenWidth, (Env.screenWidth * 320) / 750);
				focusPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				focusPhoto.setLayoutParams(focusPhotoParams);
				if (null != focusInfo && null != focusInfo.getImage()) {
					String imageUrl = focusInfo.getImage();
					focusPhoto.setTag(imageUrl);
					imageFetcher.loadImage(imageUrl,
							focusPhoto, Env.isSaveFlow);
				}
			}
		}
		return convertView;
	}
}
