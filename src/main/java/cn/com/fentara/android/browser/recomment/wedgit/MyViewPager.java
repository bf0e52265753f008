package cn.com.fentara.android.browser.recomment.wedgit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the focus banner in the recommend list; the same pager as the app detail screen's.
 */
public class MyViewPager extends cn.com.fentara.android.common.widget.MyViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
