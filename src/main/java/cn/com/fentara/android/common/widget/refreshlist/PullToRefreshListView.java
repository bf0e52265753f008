package cn.com.fentara.android.common.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of cn.com.fentara.android.common.widget under the name some screens
 * import, with hideFooterView.
 */
public class PullToRefreshListView extends cn.com.fentara.android.common.widget.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hideFooterView() {
		getmFooterView().hide();
	}
}
