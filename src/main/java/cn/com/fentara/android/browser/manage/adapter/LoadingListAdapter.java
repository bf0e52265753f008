/*
 * Binds in-progress DownloadFile entries into rows with an icon, a name, a progress bar, byte
 * counts, a status hint and one action button, and forwards button clicks to
 * DownloadUtils.onClickDown. setData supplies the list. getView stores each row's DownloadFile in
 * the button tag so the shared clickListener can pass it, together with the button, to
 * rightBtnClick. A click on a paused or initial entry marks it status 1 before starting it, so the
 * button greys out at once.
 */
package cn.com.fentara.android.browser.manage.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;

import java.util.List;

/**
 * 下载列表的适配器
 */
public class LoadingListAdapter extends BaseAdapter {

	private Activity activity;
	private ImageFetcher imageFetcher;
	private List<DownloadFile> loadingFiles;
	private ColorStateList textColorBlue;
	private ColorStateList textColorGreen;
	/**
	 * Shared by every row. The clicked view is cast to TextView so rightBtnClick can change its
	 * text and enabled state directly.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.right_button) {
				DownloadFile file = (DownloadFile) v.getTag();
				rightBtnClick(file, (TextView) v);
			}
		}
	};

	public LoadingListAdapter(Activity activity, ImageFetcher imageFetcher) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.textColorBlue = activity.getResources().getColorStateList(R.color.textview_text_color_blue);
		this.textColorGreen = activity.getResources().getColorStateList(R.color.textview_text_color_green);
	}

	public void setData(List<DownloadFile> loadingFiles) {
		this.loadingFiles = loadingFiles;
	}

	public int getCount() {
		return loadingFiles == null ? 0 : loadingFiles.size();
	}

	public Object getItem(int position) {
		return loadingFiles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.manage_loading_list_item, null);
			holder = new ViewHolder();
			holder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
			holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.loadProgress = (TextView) convertView.findViewById(R.id.load_progress);
			holder.statusHint = (TextView) convertView.findViewById(R.id.status_hint);
			holder.rightButton = (TextView) convertView.findViewById(R.id.right_button);
			convertView.setTag(holder);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.rightButton.setOnClickListener(clickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		DownloadFile data = loadingFiles.get(position);
		// 加载icon图片
		imageFetcher.loadImage(data.getIconUrl(), holder.appIcon, Env.isSaveFlow);
		holder.appNameView.setText(Html.fromHtml(data.getName()));
		// 设置进度条
		holder.progressBar.setMax(data.getTotalLength());
		holder.progressBar.setProgress(data.getCurrentLength());
		// Cleared first so that only the downloading branch below shows byte counts. Otherwise,
		// paused and waiting rows on a recycled view would keep the old text.
		holder.loadProgress.setText("");
		// Status 3 shows the 已暂停 (paused) hint and a green 继续 (continue) button. Status 1 shows a
		// disabled 待开始 (waiting) button. Other statuses show sizes and a percentage.
		if (data.getStatus() == 3) {
			// 已暂停
			holder.statusHint.setText("已暂停");
			holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_green);
			holder.rightButton.setText("继续");
			holder.rightButton.setTextColor(textColorGreen);
			// Enabled explicitly because the same view may have been a disabled status 1 row
			// before recycling.
			holder.rightButton.setEnabled(true);
		} else {
			// 设置进度
			holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_blue);
			holder.statusHint.setText("");
			if (data.getStatus() == 1) {
				holder.rightButton.setText("待开始");
				// Disabled while waiting so the entry cannot be queued twice. rightBtnClick
				// disables the button the same way when it sets status 1.
				holder.rightButton.setEnabled(false);
			} else {
				// 计算百分比
				String percent = ProgressUtil.toPercent(data.getCurrentLength(), data.getTotalLength());
				// Shows the downloaded and total sizes, each passed through
				// Formatter.formatFileSize and joined by a slash. For example, 2 MB downloaded of
				// 8 MB reads as those two sizes around "/".
				String progress = new StringBuilder(Formatter.formatFileSize(activity, data.getCurrentLength()))
						.append("/").append(Formatter.formatFileSize(activity, data.getTotalLength())).toString();
				holder.loadProgress.setText(progress);
				holder.rightButton.setText(percent);
				holder.rightButton.setEnabled(true);
			}
			holder.rightButton.setTextColor(textColorBlue);
		}
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.manage_listview_item_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
		holder.rightButton.setTag(data);
		return convertView;
	}

	private void rightBtnClick(DownloadFile file, TextView v) {
		// Nothing happens when DownloadSettingUtil.canDownload refuses, not even the status change
		// below.
		if (!DownloadSettingUtil.canDownload(activity)) {
			return;
		}

		// Status 0 or below, or 3, is moved to 1 before the download call, and the button shows
		// DownloadUtils's display text for 1 and is disabled. Any other status, such as a running
		// download, reaches DownloadUtils.onClickDown unchanged.
		if (file.getStatus() <= 0 || file.getStatus() == 3) {//已暂停、初始
			file.setStatus(1);
			v.setText(DownloadUtils.getDisplayFromStatus(1));
			v.setEnabled(false);
		}
		DownloadUtils.onClickDown(activity,file);
	}
	
	private class ViewHolder {
		RecyclingImageView appIcon;
		TextView appNameView;
		TextView statusHint;
		TextView loadProgress;
		ProgressBar progressBar;
		TextView rightButton;
	}
}
