/*
 * A RelativeLayout that watches every touch passing through it for a rightward fling and then
 * calls GobackListener.goback. dispatchTouchEvent feeds each event to the GestureDetector and then
 * always continues normal dispatch, so children still receive touches. gobackListener is called
 * without a null check, so it must be set before such a fling can occur.
 */
package cn.com.fentara.android.browser.recomment.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.com.fentara.android.browser.recomment.listener.GobackListener;
import cn.com.fentara.common.android.utils.Logs;

public class TopicLayout extends RelativeLayout{
	private float start;
	private GobackListener gobackListener;
	
	
	public GobackListener getGobackListener() {
		return gobackListener;
	}

	public void setGobackListener(GobackListener gobackListener) {
		this.gobackListener = gobackListener;
	}

	private GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Logs.i("event", "onfling"+(e2.getX() - start));
			 // Needs over 50px of rightward travel between down and up, e.g. 100 to 160 is 60 and
			 // triggers goback.
			 if(e2!= null&&e1!=null&&e2.getX() - e1.getX()>50&&Math.abs(velocityX)>0.0f) { 
               gobackListener.goback();
         } 
		 // Returns true only when an event is null, so a fling that triggers goback still reports
		 // false.
		 return e2==null||e1==null;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	/**
	 * Fed every touch event that reaches this layout (dispatchTouchEvent), so a right fling over a
	 * topic row goes back.
	 */
	private GestureDetector detector = new GestureDetector(myGestureListener);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// The detector's result is ignored, so the gesture never blocks normal dispatch.
		return super.dispatchTouchEvent(ev);
	}

	public GestureDetector getDetector() {
		return detector;
	}

	/**
	 * dispatchTouchEvent uses whichever detector is set here, replacing the fling handling above.
	 */
	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	public TopicLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicLayout(Context context) {
		super(context);
	}

	
	
}
