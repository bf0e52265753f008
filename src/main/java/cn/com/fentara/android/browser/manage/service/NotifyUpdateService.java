/*
 * A started service that registers a screen-on listener and, at most once per calendar day, asks
 * UpdateUtil which installed apps have updates, then posts one notification showing the count and
 * up to five app icons. The day of the last successful check is stored in preferences as a
 * yyyy-MM-dd string; a failed check stores nothing, so the next screen-on retries. isLoading
 * blocks a second request while one is in flight. The UpdateUtil instance made for a request is
 * kept in a field, because the success callback needs that same instance's installed-package list
 * to find the icons.
 */
package cn.com.fentara.android.browser.manage.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.model.UpdateAppInfo;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import java.util.List;

public class NotifyUpdateService extends Service {
	/**
	 * Preference file name and key under which the day of the last successful check is stored.
	 */
	private static final String NOTIFY_DATE_PRE = "notify_date_pre";
	private static final String NOTIFY_DATE_KEY = "notify_date_key";
	/**
	 * Number of icon slots in the layout; slots are addressed as update_app_icon_1 + i, so the
	 * five icon ids must be consecutive resource ids.
	 */
	private static final int ICON_COUNT = 5;
	/**
	 * Set when a request starts, cleared by either callback; stays set until UpdateUtil reports
	 * back.
	 */
	private boolean isLoading = false;
	/**
	 * Extra set to true on the MainActivity intent when the user opens the activity from the
	 * notification.
	 */
	public static final String NOTIFICATION_KEY = "notification_key";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only used through startService.
		return null;
	}

	/**
	 * Registered on the first start only; later starts (the app's, every DownloadFragment's) find it.
	 */
	private ScreenOnReceiver onReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (onReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			// Screen-on broadcasts reach only receivers registered in code, not ones declared in
			// the manifest, hence the runtime registration.
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);

			onReceiver = new ScreenOnReceiver();

			registerReceiver(onReceiver, intentFilter);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private class ScreenOnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The day is compared as text, so a check runs on the first screen-on of any day whose
			// string differs from the stored one; the empty default makes the very first screen-on
			// check.
			String currentDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
			String preDate = PreferencesUtils.getPreference(NotifyUpdateService.this, NOTIFY_DATE_PRE, NOTIFY_DATE_KEY, "");
			if (!currentDate.equals(preDate) && !isLoading) {
				isLoading = true;
				// A fresh instance per request; the field keeps it for onSuccess, which reads the
				// package list this instance filled while building the request.
				updateUtil = new UpdateUtil(NotifyUpdateService.this);
				updateUtil.getUpdateInfoFromService(handler);
			}
		}
	}

	private UpdateUtil updateUtil;

	/*****************************************************************
	 * 处理发送通知栏的服务 *
	 ****************************************************************/
	private UpdateUtil.UpdateInfoHandler handler = new UpdateUtil.UpdateInfoHandler() {

		@Override
		public void onSuccess(List<UpdateAppInfo> updateAppInfos) {
			// A null or empty result posts nothing, yet the day is still stored below, so no
			// further check runs that day.
			if (null != updateAppInfos && updateAppInfos.size() > 0) {
				String title = "您有" + updateAppInfos.size() + "个应用可更新";
				// Passing a List selects the icon overload; if getLocalPackageInfos returns null,
				// no notification is posted.
				postNotification(title, updateUtil.getLocalPackageInfos(updateAppInfos));
			}
			String currentDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
			PreferencesUtils.setPreferences(NotifyUpdateService.this, NOTIFY_DATE_PRE, NOTIFY_DATE_KEY, currentDate);
			isLoading = false;
		}

		@Override
		public void onFailue() {
			isLoading = false;
		}
	};

	/**
	 * Builds the same notification as the icon overload, but without per-app icons.
	 */
	private void postNotification(String title, String content) {
		Notification notification = new Notification();
		notification.icon = R.drawable.app_icon;

		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.update_notification_layout);
		rv.setTextViewText(R.id.update_count_text, title);
		rv.setImageViewResource(R.id.icon, R.drawable.app_icon);
		notification.contentView = rv;

		notification.tickerText = "太平洋下载：" + title;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(NOTIFICATION_KEY, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each post.
		notification.contentIntent = PendingIntent.getActivity(NotifyUpdateService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A fixed id of 1 makes each post replace the previous update notification instead of
		// stacking.
		notificationManager.notify(1, notification);
	}

	private void postNotification(String title, List<PackageInfo> infos) {
		if (null != infos) {
			Notification notification = new Notification();
			notification.icon = R.drawable.app_icon;

			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.update_notification_layout);
			rv.setTextViewText(R.id.update_count_text, title);
			rv.setImageViewResource(R.id.icon, R.drawable.app_icon);

			int inforCount = infos.size();

			// Fills slots in list order and hides the rest: 3 apps show slots 0–2 and hide 3–4; 7
			// apps fill all 5.
			for (int i = 0; i < ICON_COUNT; i++) {
				if (i < inforCount) {
					rv.setImageViewBitmap(R.id.update_app_icon_1 + i, loadBitmap(infos.get(i)));
				} else {
					rv.setViewVisibility(R.id.update_app_icon_1 + i, View.GONE);
				}
			}

			// The extra view is shown only when some apps did not get a slot, e.g. 7 apps against
			// 5 slots.
			if (inforCount > ICON_COUNT) {
				rv.setViewVisibility(R.id.update_esp, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.update_esp, View.GONE);
			}

			notification.contentView = rv;

			notification.tickerText = "太平洋下载：" + title;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(NOTIFICATION_KEY, true);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			notification.contentIntent = PendingIntent.getActivity(NotifyUpdateService.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(1, notification);
		}
	}

	private Bitmap loadBitmap(PackageInfo packageInfo) {
		// An icon that is no BitmapDrawable (the adaptive icons of Android 8+) is drawn into one.
		Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		// Intrinsic sizes can be -1 for drawables without a size, and createBitmap rejects
		// non-positive dimensions, so each side is raised to at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public void onDestroy() {
		Logs.i("NotifyUpdateService", "关闭检查更新服务....");
		// The receiver is set only after a start; unregistering one that was never registered
		// throws IllegalArgumentException.
		if (onReceiver != null) {
			unregisterReceiver(onReceiver);
		}
		super.onDestroy();
	}

}
