package cn.com.fentara.android.browser.main;

import android.view.View;
import android.widget.TabHost;

/**
 * Content of a main tab before its fragment is shown: an empty view. The tab host puts the tab's
 * fragment in place of it.
 */
public class TabContent implements TabHost.TabContentFactory {

	private final MainActivity activity;

	public TabContent(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(activity);
	}
}
