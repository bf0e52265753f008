/*
 * Binds UpdateAppInfo entries into rows showing an icon, a name, the old and new versions, a size
 * and one action button whose look follows the entry's status. Icons come from the installed
 * package through the cached PackageManager, or from the network via ImageFetcher when the package
 * is not found. Each row's button carries its UpdateAppInfo in its tag. rightBtnClick either
 * installs a finished download, reporting a missing file to LoadedListAdapter.OnApkErrorListener,
 * or starts the download through DownloadUtils.onClickDown once DownloadSettingUtil.canDownload
 * allows it.
 */
package cn.com.fentara.android.browser.manage.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.UpdateAppInfo;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.util.List;

/**
 * 更新列表的适配器
 */
public class UpdateListAdapter extends BaseAdapter {

	private Activity activity;
	private PackageManager pm;
	private List<UpdateAppInfo> updateApps;
	private ImageFetcher imageFetcher;
	/**
	 * Reuses LoadedListAdapter's callback type. UpdateAppInfo is passed to its DownloadFile
	 * parameter, so it is a DownloadFile.
	 */
	private LoadedListAdapter.OnApkErrorListener onApkErrorListener;
	private ColorStateList colorYellow;
	private ColorStateList colorBlue;
	private ColorStateList colorGreen;
	
	public UpdateListAdapter(Activity activity, ImageFetcher imageFetcher) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.pm = activity.getPackageManager();
		this.colorYellow = activity.getResources().getColorStateList(R.color.textview_text_color_yellow);
		this.colorBlue = activity.getResources().getColorStateList(R.color.textview_text_color_blue);
		this.colorGreen = activity.getResources().getColorStateList(R.color.textview_text_color_green);
	}

	public void setData(List<UpdateAppInfo> updateApps) {
		this.updateApps = updateApps;
	}

	public void setOnApkErrorListener(LoadedListAdapter.OnApkErrorListener onApkErrorListener) {
		this.onApkErrorListener = onApkErrorListener;
	}

	public int getCount() {
		return updateApps == null ? 0 : updateApps.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.manage_update_list_item, null);
			holder = new ViewHolder();
			holder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
			holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.appVersionView = (TextView) convertView.findViewById(R.id.app_version);
			holder.appSizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.rightButton = (TextView) convertView.findViewById(R.id.right_button);
			// A new listener is attached only when a row is inflated. It reads the current entry
			// from the button tag, which getView rebinds every time.
			holder.rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rightBtnClick((TextView)v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UpdateAppInfo appInfo = updateApps.get(position);
		loadAppIcon(holder.appIcon, appInfo);
		holder.appNameView.setText(Html.fromHtml(appInfo.getName()).toString());
		// The version line reads the old version, then 更新到 (updated to), then the new version, for
		// example 1.2更新到1.3.
		holder.appVersionView.setText(new StringBuilder().append(appInfo.getOldVersion()).append("更新到").append(appInfo.getVersion()).toString());
		holder.appSizeView.setText(appInfo.getSize());
		// Status 0 or -1 shows a yellow 更新 (update) button and 4 a green 安装 (install) button.
		// Anything else is blue and shows a disabled waiting label for 1, 已暂停 (paused) for 3, or
		// the download percentage.
		if(appInfo.getStatus()==0 || appInfo.getStatus()==-1){//显示更新
			holder.rightButton.setText("更新");
			holder.rightButton.setEnabled(true);
			holder.rightButton.setTextColor(colorYellow);
			holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_yellow);
		}else if(appInfo.getStatus()==4){//完成
			holder.rightButton.setText("安装");
			holder.rightButton.setEnabled(true);
			holder.rightButton.setTextColor(colorGreen);
			holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_green);
		}else{
			holder.rightButton.setTextColor(colorBlue);
			holder.rightButton.setBackgroundResource(R.drawable.textview_text_drawable_blue);
			if(appInfo.getStatus()==1){//待开始
				holder.rightButton.setText(DownloadUtils.getDisplayFromStatus(1));
				holder.rightButton.setEnabled(false);
			}else if(appInfo.getStatus()==3){//已暂停
				holder.rightButton.setText("已暂停");
				holder.rightButton.setEnabled(true);
			}else{//否则显示百分比
				String percent = ProgressUtil.toPercent(appInfo.getCurrentLength(), appInfo.getTotalLength());
				holder.rightButton.setText(percent);
				holder.rightButton.setEnabled(true);
			}
		}
		// Every status except 1 ends enabled, so only the waiting state stays disabled when a view
		// is rebound.
		if(appInfo.getStatus()!=1){
			holder.rightButton.setEnabled(true);
		}
		holder.rightButton.setTag(appInfo);
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.manage_listview_item_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
		return convertView;
	}

	private void loadAppIcon(RecyclingImageView iv, UpdateAppInfo info) {
		try {
			// The installed app's own icon is preferred. PackageManager throws
			// NameNotFoundException when the package is absent, and the catch then loads the
			// network icon.
			iv.setImageDrawable(pm.getApplicationIcon(info.getPakgeName()));
		} catch (PackageManager.NameNotFoundException e) {
			//未安装时加载网络图标
			imageFetcher.loadImage(info.getIconUrl(), iv, Env.isSaveFlow);
			e.printStackTrace();
		}
	}
	
	private void rightBtnClick(TextView v){
		UpdateAppInfo appInfo = (UpdateAppInfo) v.getTag();
		// Status 4 installs from the saved file, and a missing file goes to onApkErrorListener. No
		// canDownload check applies on this path.
		if (appInfo.getStatus() == 4) {//安装
			//判断是否存在此文件
			File saveFile = new File(appInfo.getSavePath());
			if (saveFile!=null && saveFile.exists()) {
				ProgressUtil.installApp(activity, appInfo);
			} else {
				if (onApkErrorListener != null) {
					onApkErrorListener.onApkError(appInfo);
				}
			}
		}else{
			if (!DownloadSettingUtil.canDownload(activity)) {
				return;
			}
			// A first click on an update (status 0 or below) or a resume from status 3 records a
			// download_click event with the app name. It then moves the entry to status 1 and
			// disables the button before the download call.
			if(appInfo.getStatus()<=0 ||appInfo.getStatus()==3){
				Mofang.onEvent(activity, "download_click", appInfo.getName());//统计下载事件
				appInfo.setStatus(1);
				v.setText(DownloadUtils.getDisplayFromStatus(1));
				v.setEnabled(false);
			}
			// The loading flag is set on every download click, including statuses that skipped the
			// block above.
			appInfo.setLoading(true);
			DownloadUtils.onClickDown(activity, appInfo);
		}
	}

	private class ViewHolder {
		RecyclingImageView appIcon;
		TextView appNameView;
		TextView appVersionView;
		TextView appSizeView;
		TextView rightButton;
	}
}
