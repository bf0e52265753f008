/*
 * Binds UninstallAppInfo entries into rows showing an icon, a label, a version, a size, a
 * system-app hint and a selection marker. setAppList supplies the list. getView loads the icon and
 * label through the PackageManager on every bind and draws the marker from isSelected. This
 * adapter attaches no click handling of its own.
 */
package cn.com.fentara.android.browser.manage.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.UninstallAppInfo;

import java.util.List;

public class UninstallListAdapter extends BaseAdapter {

	private Context context;
	private List<UninstallAppInfo> appList;

	public UninstallListAdapter(Context context) {
		this.context = context;
	}

	public void setAppList(List<UninstallAppInfo> appList) {
		this.appList = appList;
	}

	public int getCount() {
		return appList == null ? 0 : appList.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.manage_uninstall_list_item, null);
			holder = new ViewHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.appVersionView = (TextView) convertView.findViewById(R.id.app_version);
			holder.appSizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.rightButton = (TextView) convertView.findViewById(R.id.right_button);
			holder.uninstallHintView = convertView.findViewById(R.id.tv_uninstall_hint);
			// The button carries no text; its checked or unchecked background alone marks
			// selection.
			holder.rightButton.setText(null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UninstallAppInfo appInfo = appList.get(position);
		PackageManager pm = context.getPackageManager();
		// The icon and label are loaded from the PackageManager on each bind instead of being
		// cached in the holder.
		holder.appIcon.setImageDrawable(appInfo.loadIcon(pm));
		holder.appNameView.setText(appInfo.loadLabel(pm));
		holder.appVersionView.setText("版本号：" + appInfo.getVersion());
		// An empty or null size shows 大小计算中…… (size being calculated) until the entry has a size
		// string.
		if (TextUtils.isEmpty(appInfo.getSize())) {
			holder.appSizeView.setText("大小计算中……");
		} else {
			holder.appSizeView.setText(appInfo.getSize());
		}
		// Entries with the FLAG_SYSTEM bit show the uninstall hint. INVISIBLE instead of GONE
		// keeps the row layout the same for other apps.
		if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
			holder.uninstallHintView.setVisibility(View.VISIBLE);
		} else {
			holder.uninstallHintView.setVisibility(View.INVISIBLE);
		}		
		if (appInfo.isSelected()) {
			holder.rightButton.setBackgroundResource(R.drawable.manage_uninstall_btn_checked);
		} else {
			holder.rightButton.setBackgroundResource(R.drawable.manage_uninstall_btn_unchecked);
		}
		// The last row, for example position 9 of 10, gets manage_listview_item_bg. Both cases are
		// set because views are recycled.
		if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.manage_listview_item_bg);
		} else {
			convertView.setBackgroundResource(R.drawable.app_listview_item_bg);
		}
		return convertView;
	}

	public static interface OnItemCheckedChangeListener {
		void onItemCheckedChange(int position, boolean checked);
	}

	private class ViewHolder {
		ImageView appIcon;
		TextView appNameView;
		TextView appVersionView;
		TextView appSizeView;
		TextView rightButton;
		View uninstallHintView;
	}
}
