/*
 * Lists download entries on a recommendation detail page. Each row shows an icon, title, size,
 * download count, star rating and a round progress bar. Child views are cached as tags on the row,
 * keyed by their own view ids, instead of in a holder object. A row tap opens the detail screen
 * through ProgressUtil.toAppDetail, and a bar tap goes to ProgressUtil.gridViewClickAction. A
 * failed app launch redraws the list.
 */
package cn.com.fentara.android.browser.recomment.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.RoundProgressBar;

import com.example.tuesday.down.DownloadFile;

import java.util.List;

public class RecommendDetailsAdapter extends BaseAdapter {

	private List<DownloadFile> beans;

	private ImageFetcher fetcher;

	private Activity activity;

	/**
	 * The row listener reads this field at tap time, but each bar gets a copy at bind time. After
	 * setCountId, a bar uses the new value only once its row is rebound.
	 */
	private int countId;

	public void setCountId(int countId) {
		this.countId = countId;
	}

	public RecommendDetailsAdapter(List<DownloadFile> beans,
			ImageFetcher fetcher, Activity activity, int countId) {
		super();
		this.beans = beans;
		this.fetcher = fetcher;
		this.activity = activity;
		this.countId = countId;

	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return beans != null && beans.size() > 0 ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadFile bean = beans.get(position);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.recommend_details_item, null);
			// Each child view is stored under its own id, so later binds of a recycled row reuse
			// it without findViewById.
			convertView.setTag(R.id.iv_left,
					(RecyclingImageView) convertView.findViewById(R.id.iv_left));
			convertView.setTag(R.id.title,
					(TextView) convertView.findViewById(R.id.title));
			convertView.setTag(R.id.size,
					(TextView) convertView.findViewById(R.id.size));
			convertView.setTag(R.id.count,
					(TextView) convertView.findViewById(R.id.count));

			RoundProgressBar ivRight = (RoundProgressBar) convertView
					.findViewById(R.id.iv_right);
			convertView.setTag(R.id.iv_right, ivRight);

			convertView.setTag(R.id.rb, convertView.findViewById(R.id.rb));
		}

		RecyclingImageView ivLeft = (RecyclingImageView) convertView
				.getTag(R.id.iv_left);
		TextView title = (TextView) convertView.getTag(R.id.title);
		TextView size = (TextView) convertView.getTag(R.id.size);
		TextView count = (TextView) convertView.getTag(R.id.count);
		RatingBar rb = (RatingBar) convertView.getTag(R.id.rb);
		RoundProgressBar ivRight = (RoundProgressBar) convertView
				.getTag(R.id.iv_right);

		if (bean != null) {
			// The bar and the row carry their entry as tags because the two listeners are shared
			// by every row, and a recycled view must point at the entry it now shows.
			ivRight.setTag(R.id.downloadFile, bean);
			ivRight.setTag(R.id.count_id, countId);
			ivRight.setOnClickListener(click);

			convertView.setTag(R.id.downloadFile, bean);
			convertView.setOnClickListener(itemClick);

			title.setText(Html.fromHtml(bean.getName()));
			size.setText(bean.getSize());
			count.setText(StringUtils.getNumsByInt(bean.getDownLoadNums()));
			rb.setRating(bean.getScore());

			// Zero or negative scores are shown as two stars.
			if (bean.getScore() <= 0) {
				rb.setRating((float) 2.0);
			}
			fetcher.loadImage(bean.getIconUrl(), ivLeft, Env.isSaveFlow);

			// Refreshes the progress bar from the entry's download state; no status text view is
			// passed.
			ProgressUtil.upDataViews(ivRight, activity, bean, null, false,
					false);

		}
		return convertView;
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DownloadFile downloadFile = (DownloadFile) v
					.getTag(R.id.downloadFile);
			// Reads the count id copied onto the bar at bind time, not the current field.
			Integer countId = (Integer) v.getTag(R.id.count_id);
			ProgressUtil.gridViewClickAction(null, downloadFile, activity,
					countId, lunchAppListener);
		}

	};

	LunchAppListener lunchAppListener = new LunchAppListener() {

		@Override
		public void lunchSuccess() {

		}

		@Override
		public void lunchFailure() {
			// Redraws every row so each bar is refreshed from its entry again.
			RecommendDetailsAdapter.this.notifyDataSetChanged();
		}
	};

	View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DownloadFile downloadFile = (DownloadFile) v
					.getTag(R.id.downloadFile);
			// Uses the field's current countId, unlike the bar listener.
			ProgressUtil.toAppDetail(downloadFile, activity, countId);
		}

	};
}
