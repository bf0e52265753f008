package cn.com.fentara.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots under a focus picture pager, one per picture; the dot of the shown picture uses
 * the "current" drawable and the others the "default" one.
 */
public class FocuseCircleView extends LinearLayout {

	private int count;
	private int currentIndex;
	private int defaultDrawable;
	private int currentDrawable;
	private int dotMargin;

	public FocuseCircleView(Context context) {
		this(context, null);
	}

	public FocuseCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		dotMargin = (int) (3 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Makes one dot per picture. The current dot stays where it was when it is still in range.
	 */
	public void setCount(int count) {
		this.count = count;
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(dotMargin, 0, dotMargin, 0);
			addView(dot, params);
		}
		if (currentIndex >= count) {
			currentIndex = 0;
		}
		showDots();
	}

	/**
	 * Marks the dot at index as current; the drawables are kept for later calls of setCount.
	 */
	public void setCurrentFocuse(int index, int defaultDrawable, int currentDrawable) {
		this.currentIndex = index;
		this.defaultDrawable = defaultDrawable;
		this.currentDrawable = currentDrawable;
		showDots();
	}

	private void showDots() {
		for (int i = 0; i < count && i < getChildCount(); i++) {
			ImageView dot = (ImageView) getChildAt(i);
			int drawable = i == currentIndex ? currentDrawable : defaultDrawable;
			if (drawable != 0) {
				dot.setImageResource(drawable);
			}
		}
	}
}
