package com.example.tuesday.down;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 下载通知栏: one notification per download, shown under the file's id (its number when the id is
 * numeric), so DownloadService can cancel it by that number.
 */
public class DownloadNFMG {

	private static final String CHANNEL_ID = "download";
	private static final String CHANNEL_NAME = "下载";

	private static DownloadNFMG instance;

	public static synchronized DownloadNFMG getInstance() {
		if (instance == null) {
			instance = new DownloadNFMG();
		}
		return instance;
	}

	/**
	 * The notification every download's notification starts from: the download channel and icon,
	 * and a tap that opens the app.
	 */
	public Notification getNotification(Context context) {
		Notification.Builder builder = newBuilder(context);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setOnlyAlertOnce(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	/**
	 * Shows the file's state: progress and speed while it downloads, waiting, paused or done. A
	 * file back at 下载/更新 has its notification removed.
	 *
	 * @param life 剩余时间, may be null
	 */
	public void updateNotification(Context context, Notification notification, DownloadFile downloadFile,
			int percent, String speed, String life) {
		NotificationManager manager = getManager(context);
		int status = downloadFile.getStatus();
		if (status == DownloadParams.DOWN_NORMAL || status == DownloadParams.DOWN_UPDATE
				|| status == DownloadParams.DOWN_INSTALLED) {
			manager.cancel(getNotificationId(downloadFile));
			return;
		}
		Notification.Builder builder = builderFrom(context, notification);
		builder.setContentTitle(downloadFile.getName());
		switch (status) {
		case DownloadParams.DOWN_WAIT:
			builder.setContentText(DownloadParams.DOWN_DISPLAY_WAIT);
			builder.setProgress(100, percent, false);
			builder.setOngoing(true);
			break;
		case DownloadParams.DOWN_RUNNING:
			builder.setContentText(percent + "%  " + speed + (life == null ? "" : "  " + life));
			builder.setProgress(100, percent, false);
			builder.setOngoing(true);
			break;
		case DownloadParams.DOWN_PAUSE:
			builder.setContentText(DownloadParams.DOWN_DISPLAY_PAUSE + "  " + percent + "%");
			builder.setProgress(100, percent, false);
			builder.setOngoing(false);
			break;
		default:
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
			builder.setContentText(DownloadParams.DOWN_DISPLAY_NOTIFICATION);
			builder.setProgress(0, 0, false);
			builder.setOngoing(false);
			builder.setAutoCancel(true);
			break;
		}
		manager.notify(getNotificationId(downloadFile), builder.build());
	}

	/**
	 * Shows that the file's download failed.
	 */
	public void showFailNotification(Context context, Notification notification, DownloadFile downloadFile) {
		Notification.Builder builder = builderFrom(context, notification);
		builder.setSmallIcon(android.R.drawable.stat_notify_error);
		builder.setContentTitle(downloadFile.getName());
		builder.setContentText("下载失败");
		builder.setProgress(0, 0, false);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		getManager(context).notify(getNotificationId(downloadFile), builder.build());
	}

	private static int getNotificationId(DownloadFile downloadFile) {
		String id = downloadFile.getId();
		return DownloadUtils.isNumber(id) ? Integer.valueOf(id) : String.valueOf(id).hashCode();
	}

	/**
	 * A builder holding what the given notification holds.
	 */
	private static Notification.Builder builderFrom(Context context, Notification notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Notification.Builder.recoverBuilder(context, notification);
		}
		Notification.Builder builder = newBuilder(context);
		builder.setSmallIcon(notification.icon);
		builder.setOnlyAlertOnce(true);
		builder.setContentIntent(notification.contentIntent);
		return builder;
	}

	private static Notification.Builder newBuilder(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_LOW);
			getManager(context).createNotificationChannel(channel);
			return new Notification.Builder(context, CHANNEL_ID);
		}
		return new Notification.Builder(context);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
