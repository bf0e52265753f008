/*
 * Callback pair that gets the broadcast Intent and the related DownloadFile when an app is removed
 * or added.
 */
package cn.com.fentara.android.browser.recomment.listener;

import android.content.Intent;

import com.example.tuesday.down.DownloadFile;

/**
 * @ClassName: InstallAndRemoveListener.java
 * @Description: 删除app和添加app成功时回调
 */
public interface InstallAndRemoveListener {
	public void onRemoveSuccess(Intent intent, DownloadFile file);

	public void onAddedSuccess(Intent intent, DownloadFile file);
}
