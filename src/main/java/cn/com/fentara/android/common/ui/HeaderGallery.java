package cn.com.fentara.android.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the focus header. Once startAutoSwitc is called it moves to the next picture every
 * few seconds, except while a finger is on it or while it is not attached to a window.
 */
@SuppressWarnings("deprecation")
public class HeaderGallery extends Gallery {

	private static final int SWITCH_DELAY = 4000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean autoSwitch = false;
	private boolean touching = false;

	public HeaderGallery(Context context) {
		super(context);
	}

	public HeaderGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private final Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			if (!touching && getCount() > 1) {
				// The key event animates to the next item just as a right key press would.
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			}
			handler.postDelayed(this, SWITCH_DELAY);
		}
	};

	/**
	 * 开始自动切换
	 */
	public void startAutoSwitc() {
		autoSwitch = true;
		handler.removeCallbacks(switchRunnable);
		handler.postDelayed(switchRunnable, SWITCH_DELAY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoSwitch) {
			startAutoSwitc();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(switchRunnable);
		super.onDetachedFromWindow();
	}
}
