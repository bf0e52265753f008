/*
 * Declares one no-argument callback, backUp, for a back action.
 */
package cn.com.fentara.android.browser.recomment.listener;

/**
 * @ClassName: BackUpListener.java
 * @Description:返回
 */
public interface BackUpListener {
	public void backUp();
}
