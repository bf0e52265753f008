/*
 * Makes tapping the plain, non-link text of a TextView act like a tap on its parent. A single
 * shared instance is created on first request. When the link handling does not consume a touch and
 * the touch is a finger lift, the parent ViewGroup receives performClick, so a row containing link
 * text still responds to clicks outside the links.
 */
package cn.com.melneria.appcenter.common.view;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class MyLinkedMovementMethod extends LinkMovementMethod {
    private static MyLinkedMovementMethod sInstance;

    public static MyLinkedMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new MyLinkedMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The result of the link handling is returned unchanged; forwarding only happens when it
        // reports the event unhandled.
        boolean b = super.onTouchEvent(widget, buffer, event);
        if (!b) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ViewParent parent = widget.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).performClick();
                }
            }
        }
        return b;
    }
}
