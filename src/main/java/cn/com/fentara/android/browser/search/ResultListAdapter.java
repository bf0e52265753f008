/*
 * Binds a list of downloadable-app search results to list rows, and makes each row's round
 * progress button launch, install or download the app depending on the item's status.
 * setResultList swaps in the data, and getView either inflates a row or reuses one, caching its
 * child views in a ViewHolder kept in the row's tag, then fills them from the item at that
 * position. The button carries the current item as its tag, so the one click listener made at
 * inflation reaches rightBtnClick with whichever item the recycled row now shows.
 */
package cn.com.fentara.android.browser.search;

import android.app.Activity;
import android.graphics.Color;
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
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.RoundProgressBar;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 搜索结果列表适配器
 */
public class ResultListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Held as given; setResultList does not call notifyDataSetChanged, so the caller must do that
	 * for the list to redraw.
	 */
	private List<DownloadFile> resultList;
	private ImageFetcher imageFetcher;
	/**
	 * Read once in the constructor and used as the status text colour for status -1.
	 */
	private int textColorYellow;

	// 构造
	public ResultListAdapter(Activity activity, ImageFetcher imageFetcher) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		textColorYellow = activity.getResources().getColor(
				R.color.textview_text_color_yellow);
	}

	// 添加搜索结果列表数据
	public void setResultList(List<DownloadFile> resultList) {
		this.resultList = resultList;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view rather than an exception.
		return resultList == null ? 0 : resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.search_result_list_item, null);
			holder = new ViewHolder();
			holder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
			holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.scoreRatingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.scoreRatingBar.setVisibility(View.VISIBLE);
			holder.downloadCountView = (TextView) convertView.findViewById(R.id.app_version);
			holder.appSizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.iv_right);
			holder.statusTextView = (TextView) convertView.findViewById(R.id.tv);
			
			// Created once per inflated row; it reads the item from the button's tag at click
			// time, so a recycled row acts on the item it currently shows.
			holder.progressBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadFile data = (DownloadFile) v.getTag();
					rightBtnClick(data, (RoundProgressBar)v);
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownloadFile item = resultList.get(position);
		if (item != null) {
			// The percent is recomputed from current and total length on every bind, and written
			// back into the item before the button reads it.
			item.setPercent(DownloadUtils.getPercent(item.getCurrentLength(), item.getTotalLength()));
			holder.progressBar.setTag(item);
			holder.appNameView.setText(Html.fromHtml(item.getName()));
			// Scores under 0.5, including zero, show as two stars instead of an empty bar; for
			// example, 0.3 renders as 2.
			if (item.getScore() < 0.5) {
				holder.scoreRatingBar.setRating(2);
			} else {
				holder.scoreRatingBar.setRating(item.getScore());
			}
			int downloadCount = item.getDownLoadNums();
			// Counts above 10000 are shown in units of ten thousand using integer division, so
			// 25000 becomes "2万次下载" while exactly 10000 stays "10000次下载".
			if (downloadCount > 10000) {
				holder.downloadCountView.setText(new StringBuilder(String.valueOf(downloadCount / 10000)).append("万次下载").toString());
			} else {
				holder.downloadCountView.setText(new StringBuilder(String.valueOf(downloadCount)).append("次下载").toString());
			}
			holder.appSizeView.setText(new StringBuilder(String.valueOf(item.getSize())).toString());
			holder.progressBar.setStatus(item.getStatus());
			holder.progressBar.setProgress(item.getPercent());
			holder.statusTextView.setText(DownloadUtils.getDisplayFromStatus(item.getStatus()));
			
			// Statuses 4 and above, status 1, status -1 and all other statuses each get their own
			// text colour; -1 uses the yellow read in the constructor.
			if (item.getStatus() >= 4) {
				holder.statusTextView.setTextColor(Color.parseColor("#6ECD55"));
			} else if (item.getStatus() == 1) {
				holder.statusTextView.setTextColor(Color.parseColor("#D5D5D5"));
			} else if (item.getStatus() == -1) {
				holder.statusTextView.setTextColor(textColorYellow);
			} else {
				holder.statusTextView.setTextColor(Color.parseColor("#2C91EB"));
			}
			// 状态1时进度按钮不可点击
			if (item.getStatus() != 1) {
				holder.progressBar.setClickable(true);
			} else {
				holder.progressBar.setClickable(false);
			}
			
			imageFetcher.loadImage(item.getIconUrl(), holder.appIcon, Env.isSaveFlow);
		}
		return convertView;
	}

	private void rightBtnClick(DownloadFile downloadFile,
			RoundProgressBar progressBar) {
		// Status 5 launches the app and status 4 installs it; every other status takes the
		// download path, which only runs when DownloadSettingUtil.canDownload allows it.
		if (downloadFile.getStatus() == 5) {
			ProgressUtil.luachApp(activity, downloadFile , new LunchAppListener() {
				
				@Override
				public void lunchSuccess() {
				}
				
				@Override
				public void lunchFailure() {
					// A failed launch redraws every row from the current list.
					notifyDataSetChanged();
				}
			});
		} else if (downloadFile.getStatus() == 4) {
			ProgressUtil.installApp(activity, downloadFile);
		} else {
			if (DownloadSettingUtil.canDownload(activity)) {
				// For status 0 or below, the click is logged as an event and the button is
				// disabled until the next getView, which sets it clickable again for any status
				// other than 1.
				if (downloadFile.getStatus() <= 0) {
					Mofang.onEvent(activity, "download_click", downloadFile.getName());
					progressBar.setClickable(false);
				}
				DownloadUtils.onClickDown(activity, downloadFile);
			}
		}
	}

	// 结果列表内部类
	private class ViewHolder {
		RecyclingImageView appIcon;
		TextView appNameView;
		RatingBar scoreRatingBar;
		TextView downloadCountView;
		TextView appSizeView;
		RoundProgressBar progressBar;
		TextView statusTextView;
	}
}
