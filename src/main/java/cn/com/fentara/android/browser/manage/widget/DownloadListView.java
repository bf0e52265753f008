/*
 * Holds a list whose touch handling swallows every move event, so the list never receives drags,
 * while other touch actions go through the normal ListView handling.
 */
package cn.com.fentara.android.browser.manage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下载ListView
 */
public class DownloadListView extends ListView {

	public DownloadListView(Context context) {
		super(context);
	}
	public DownloadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public DownloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true marks the move as handled without calling super, so ListView never sees
		// the drag; down, up and other actions still reach super below.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
	
}
