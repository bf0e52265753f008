/*
 * Declares one no-argument callback, updataUI, for implementers to act on.
 */
package cn.com.fentara.android.browser.recomment.listener;

public interface InstallCallBack {
	public void updataUI();
}
