/*
 * Reports the result of a launch attempt through separate success and failure callbacks.
 */
package cn.com.fentara.android.browser.recomment.listener;

/**
 * @ClassName: LunchAppListener.java
 * @Description:启动app 回调
 */
public interface LunchAppListener {

	public void lunchSuccess();

	public void lunchFailure();
}
