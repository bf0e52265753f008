/*
 * Lays out screenshot thumbnails in a grid with one column per image and opens the full-size
 * viewer when one is tapped. The constructor sizes the grid at once, so the URL list must be
 * non-null by then. Each tap passes the whole large-image list and the tapped position to
 * BigImagesActivity. The position is taken from imgUrls but applied to bigImgUrls, so both lists
 * must be in the same order for the viewer to open on the matching image.
 */
package cn.com.fentara.android.browser.appdetail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.BigImagesActivity;
import cn.com.fentara.android.browser.recomment.wedgit.MyGridView;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> imgUrls;
	private ArrayList<String> bigImgUrls;
	private ImageFetcher imageFetcher;
	private int imgItemWidth;

	public ImageGridAdapter(Activity activity, List<String> imgUrls, ArrayList<String> bigImgUrls, ImageFetcher imageFetcher, MyGridView gridView) {
		super();
		this.activity = activity;
		this.imgUrls = imgUrls;
        this.bigImgUrls = bigImgUrls;
		this.imageFetcher = imageFetcher;
		initGridViewWidth(gridView);
	}

	private void initGridViewWidth(MyGridView gridView) {
		// Column width is the image dimension plus 4dp of spacing; e.g. a 100px dimension at
		// density 2 gives 100 + 8 = 108px, and five images make a 540px-wide grid.
		imgItemWidth = (int) activity.getResources().getDimension(R.dimen.app_detail_img_w) + DisplayUtils.convertDIP2PX(activity, 4);
		android.view.ViewGroup.LayoutParams para;
		para = gridView.getLayoutParams();
		para.width = imgItemWidth * imgUrls.size();
		gridView.setLayoutParams(para);
		gridView.setNumColumns(imgUrls.size());
	}

	/**
	 * Returns the column width computed in the constructor, in pixels.
	 */
	public int getImgItemWidth() {
		return imgItemWidth;
	}

	@Override
	public int getCount() {
		return imgUrls == null ? 0 : imgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.app_detail_desc_img_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (RecyclingImageView) convertView.findViewById(R.id.app_desc_img);
			viewHolder.coverView = (ImageView) convertView.findViewById(R.id.app_icon_cover);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageFetcher.loadImage(imgUrls.get(position), viewHolder.imageView, Env.isSaveFlow);
		// The cover's view id is replaced with the position so the shared listener can read it;
		// the holder keeps the reference, so the row never needs to find the cover by its resource
		// id again.
		viewHolder.coverView.setId(position);
		viewHolder.coverView.setOnClickListener(clickListener);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("images", bigImgUrls);
			bundle.putInt("position", v.getId());
			Intent intent = new Intent(activity, BigImagesActivity.class);
			intent.putExtras(bundle);
			// Request code 0 is used for the result returned by the viewer.
			activity.startActivityForResult(intent, 0);
		}
	};

	private static class ViewHolder {
		RecyclingImageView imageView;
		ImageView coverView;
	}
}
