/*
 * Handles one click on a download item. initStatus moves the item to its next status, and execute
 * then acts on that status. A waiting item is queued as a DownloadThread on the shared PoolManger,
 * a pause is marked by hand, and an installed item shows a toast. When the pool's queue is not
 * empty after a waiting click, the file's path is prepared, the file is saved to the database and
 * its listener is told it is waiting. cancel and delete pass ids to the pool, and delete also
 * removes the database row and the saved file.
 */
package com.example.tuesday.down;

import android.content.Context;
import android.widget.Toast;

import cn.com.fentara.common.android.utils.Logs;

import java.io.File;
import java.io.IOException;

public class Downloader {
	private Context context;
	private PoolManger poolManager;
	/**
	 * Set by every initStatus call, so it holds the last item passed in; execute reads the new
	 * status from it.
	 */
	private DownloadFile downloadFile;

	public Downloader(Context context) {
		poolManager = PoolManger.getInstance();
		this.context = context;
	}

	/**
	 * Moves a clicked item to its next state: DOWN_NORMAL, DOWN_PAUSE and DOWN_UPDATE become
	 * DOWN_WAIT and DOWN_RUNNING becomes DOWN_PAUSE. Other states are left as they are and return
	 * null. It also remembers pItem as the current file.
	 */
	public String initStatus(DownloadFile pItem) {
		String label = null;

		this.downloadFile = pItem;

		if(downloadFile==null) return label;
		int status = downloadFile.getStatus();
		Logs.i("mlgb", "文件下载状态"+status);
		switch (status) {
		case DownloadParams.DOWN_NORMAL:
			label = "待开始";
			pItem.setStatus(DownloadParams.DOWN_WAIT);
			break;
		case DownloadParams.DOWN_RUNNING:
			label = "已暂停";
			pItem.setStatus(DownloadParams.DOWN_PAUSE);
			break;
		case DownloadParams.DOWN_PAUSE:
			label = "待开始";
			pItem.setStatus(DownloadParams.DOWN_WAIT);
			break;
		case DownloadParams.DOWN_UPDATE:
			label = "待开始";
			pItem.setStatus(DownloadParams.DOWN_WAIT);
			break;
		default:
			break;
		}
		return label;
	}

	public void execute(DownloadFile pItem) {
		if(pItem==null) return;
		initStatus(pItem);
		// This is the status after initStatus, so a click on a running item takes the pause
		// branch, and DOWN_NORMAL becomes DOWN_WAIT and is queued.
		int status = downloadFile.getStatus();
		Logs.i("ccc", DownloadUtils.getDisplayFromStatus(status)+" work size :"+poolManager.getWorkQueueSize());

		switch (status) {
		case DownloadParams.DOWN_WAIT:
			poolManager.execute(new DownloadThread(context, pItem, pItem
					.getCurrentLength()));
			break;
		case DownloadParams.DOWN_RUNNING:
			poolManager.execute(new DownloadThread(context, pItem, pItem
					.getCurrentLength()));
			break;
		case DownloadParams.DOWN_PAUSE: {
			Logs.i("ccc", " work size :"+poolManager.getWorkQueueSize()+"  name:"+downloadFile.getName());
			// The pause is tagged as a manual one with DOWN_PAUSE_HAND.
			poolManager.pause(pItem.getId(), DownloadParams.DOWN_PAUSE_HAND);
		}
			break;
		case DownloadParams.DOWN_INSTALLED: {
			Toast.makeText(context, "已安装“" + pItem.getName() + "”",
					Toast.LENGTH_SHORT).show();
		}
			break;
		default:
			break;
		}

		// With two core threads, tasks land in the queue once both threads are busy. This branch
		// then saves the waiting item and calls onWait.
		if (poolManager.getWorkQueueSize() > 0  && status == DownloadParams.DOWN_WAIT) {
                try {
                	Utils.getPathFile(context, pItem);
                	DownloadDBOperate.getInstance(context).saveDownloadFile(pItem);
					pItem.getDownloadListener().onWait(pItem);
				} catch (IOException e) {					
					e.printStackTrace();
					// An IOException from preparing the path or saving sends onException to the
					// listener instead of onWait.
					pItem.getDownloadListener().onException(pItem,e);
				}
		}
	}

	public void cancel(DownloadFile downloadFile) {
		if (downloadFile != null) {
			poolManager.cancel(downloadFile.getId());
		}
	}

	public void delete(Context context, DownloadFile downloadFile) {

		if (downloadFile != null) {
			// A file that is downloading is not deleted.
			if(downloadFile.getStatus() == DownloadParams.DOWN_RUNNING){
				return;
			}
		
			// The pool record is dropped before the database row and the file are removed.
			poolManager.delete(downloadFile.getId());
			DownloadDBOperate downloadDBOperate = new DownloadDBOperate(context);
			downloadDBOperate.delete(downloadFile.getId());
			File file = new File(downloadFile.getSavePath());
			file.delete();
		}
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

}
