package com.example.tuesday.down;

/**
 * Reports the progress of one download. DownloadThread calls it on the thread that built the
 * thread's Handler; DownloadService implements it.
 */
public interface DownloadListener {

	/**
	 * @param downloadSpeed 下载速度, e.g. "120.0kb/s"
	 * @param remainTime 剩余时间, e.g. "剩余1分5秒"
	 */
	void onDownload(DownloadFile downloadFile, String downloadSpeed, String remainTime);

	void onPause(DownloadFile downloadFile);

	/**
	 * @param e may be null
	 */
	void onException(DownloadFile downloadFile, Exception e);

	void onCancel(DownloadFile downloadFile);

	void onWait(DownloadFile downloadFile);
}
