/*
 * Binds a list of finished DownloadFile entries into rows, each showing an icon, a name, a size
 * and one action button, and runs that button's action. Callers hand in the list with setData.
 * getView reads the list by position and stores each row's DownloadFile in the button's tag, which
 * the single shared click listener reads back in rightButtonClick. Entries with status 5 are
 * launched through ProgressUtil.luachApp. All others are installed from their saved file, and a
 * missing file is reported to the OnApkErrorListener instead.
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
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadFile;

import java.io.File;
import java.util.List;

/**
 * 下载列表的适配器
 */
public class LoadedListAdapter extends BaseAdapter {

	private Activity activity;
	private List<DownloadFile> loadedFiles;
	private ImageFetcher imageFetcher;
	private ColorStateList textColorBlue;
	private ColorStateList textColorGreen;
	/**
	 * Optional; when it is null, a click on an entry whose APK file is missing does nothing.
	 */
	private OnApkErrorListener apkErrorListener;
	/**
	 * One listener is shared by all rows, so it knows which entry was clicked only through the tag
	 * that getView sets on the button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.right_button) {
				rightButtonClick((DownloadFile) v.getTag());
			}
		}
	};

	public LoadedListAdapter(Activity activity, ImageFetcher imageFetcher) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.textColorBlue = activity.getResources().getColorStateList(R.color.textview_text_color_blue);
		this.textColorGreen = activity.getResources().getColorStateList(R.color.textview_text_color_green);
	}

	public void setData(List<DownloadFile> loadedFiles) {
		this.loadedFiles = loadedFiles;
	}

	public void setOnApkErrorListener(OnApkErrorListener apkErrorListener) {
		this.apkErrorListener = apkErrorListener;
	}

	public int getCount() {
		// A null list, as before setData is first called, gives an empty list instead of failing.
		return loadedFiles == null ? 0 : loadedFiles.size();
	}

	public Object getItem(int position) {
		return loadedFiles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.manage_loaded_list_item, null);
			holder = new ViewHolder();
			holder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
			holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.appVersionView = (TextView) convertView.findViewById(R.id.app_version);
			holder.appSizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.rightButton = (TextView) convertView.findViewById(R.id.right_button);
			// The version line is hidden once at inflation and never shown again, so recycled rows
			// keep it hidden.
			holder.appVersionView.setVisibility(View.GONE);
			convertView.setTag(holder);
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.rightButton.setOnClickListener(clickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		DownloadFile data = loadedFiles.get(position);
		if (data != null) {
			// 加载icon图片
			imageFetcher.loadImage(data.getIconUrl(), holder.appIcon, Env.isSaveFlow);
			holder.appNameView.setText(Html.fromHtml(data.getName()));
			// A total length of zero or less means the size is unknown. The text is cleared so a
			// recycled row does not show the previous entry's size.
			if (data.getTotalLength() > 0) {
				holder.appSizeView.setText(Formatter.formatFileSize(activity, data.getTotalLength()));
			} else {
				holder.appSizeView.setText("");
			}
			// Status 5 gets the blue 打开 (open) button, and every other status gets the green 安装
			// (install) button, matching the two branches in rightButtonClick.
			if(data.getStatus() == 5){
				holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_blue);
				holder.rightButton.setTextColor(textColorBlue);
				holder.rightButton.setText("打开");
			}else{
				holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_green);
				holder.rightButton.setTextColor(textColorGreen);
				holder.rightButton.setText("安装");
			}
			// Rebound on every call so the shared click listener acts on this row's entry and not
			// on the one the recycled view held before.
			holder.rightButton.setTag(data);
		}
		// Both backgrounds are set explicitly because a recycled view may have been the last row
		// earlier. With 5 entries, only position 4 gets manage_listview_item_bg.
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.manage_listview_item_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
		return convertView;
	}

	private void rightButtonClick(DownloadFile data) {
		if(data!=null){
			if(data.getStatus()==5){//启动
				ProgressUtil.luachApp(activity, data, new LunchAppListener() {
					
					@Override
					public void lunchSuccess() {
						
					}
					
					@Override
					public void lunchFailure() {
						// A failed launch triggers a rebind of every visible row; a successful
						// launch changes nothing here.
						notifyDataSetChanged();
					}
				});
			}else{//安装
				//判断是否存在此文件
				File saveFile = new File(data.getSavePath());
				// The saved path is checked before installing, so an APK deleted after download
				// goes to apkErrorListener instead of ProgressUtil.installApp.
				if (saveFile!=null && saveFile.exists()) {
					ProgressUtil.installApp(activity, data);
				} else {
					if (apkErrorListener != null) {
						apkErrorListener.onApkError(data);
					}
				}
			}
		}
	}

	public static interface OnApkErrorListener {
		void onApkError(DownloadFile data);
	}

	private class ViewHolder {
		RecyclingImageView appIcon;
		TextView appNameView;
		TextView appVersionView;
		TextView appSizeView;
		TextView rightButton;
	}
}
