/*
 * Four hooks for implementers; loadData's flag tells a first load from a load-more request.
 */
package cn.com.fentara.android.browser.recomment.listener;

import android.view.View;

/**
 * 扩展生命周期，交给具体子类去实现
 * 
 */
public interface BaseFragmentProcessListener {

	public void getBundle();

	public void setListener();

	public void loadData(boolean isLoadMore);

	public void initView(View view);
}
