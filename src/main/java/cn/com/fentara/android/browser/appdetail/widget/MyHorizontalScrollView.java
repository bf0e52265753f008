/*
 * Adds to a horizontal scroller the ability to give the touch to its parent once the content is at
 * its right end and the finger keeps moving left. A gesture detector updates isGestureLeft from
 * each event. onScrollChanged updates isScolledEnd, and onInterceptTouchEvent combines the two to
 * decide whether the parent may intercept. scrollToPosition scrolls so that a given equal-width
 * child sits slightly left of centre.
 */
package cn.com.fentara.android.browser.appdetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.DisplayUtils;

public class MyHorizontalScrollView extends HorizontalScrollView {
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor creates the detector that isRightEnd and onInterceptTouchEvent
		// rely on.
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}

	private GestureDetector mGestureDetector;

	public void scrollToPosition(int position, int childWidth) {
		// For example, position 3, child width 200, screen width 1080 and 10 dp = 30 px give 600 −
		// (440 − 30) = 190. The child then starts 410 px from the left edge, which is 30 px left
		// of the centred 440.
		int width = position * childWidth - (int) (0.5 * (Env.screenWidth - childWidth) - DisplayUtils.convertDIP2PX(getContext(), 10));
		scrollTo(width, 0);
	}

	public boolean isRightEnd(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// The result combines the direction from this event with the end flag from the last scroll
		// change.
		return isGestureLeft && isScolledEnd;
	}

	private boolean isGestureLeft;// 是否左滑动

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		// 滑动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// GestureDetector reports distanceX as the previous x minus the current x, so a
			// positive value means the finger moved left.
			isGestureLeft = distanceX > 0;
			return distanceX >= 0;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Each new touch starts with no leftward gesture until onScroll reports one.
			isGestureLeft = false;
			return true;
		}
	}

	private boolean isScolledEnd;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);

		boolean b = false;
		boolean isRightEnd = isScolledEnd && isGestureLeft;

		// At the right edge and swiping left: let the parent take the touch
		if (isRightEnd) {
			// Returning false here also keeps this view from claiming the touch, so the parent can
			// take over the swipe.
			getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			// Otherwise the parent is kept from intercepting, and the normal scroller decision
			// applies.
			getParent().requestDisallowInterceptTouchEvent(true);
			b = super.onInterceptTouchEvent(ev);

		}
		return b;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The flag is true only when a scroll change leaves the horizontal offset unchanged and
		// non-zero.
		isScolledEnd = l == oldl && l != 0;
    }
}
