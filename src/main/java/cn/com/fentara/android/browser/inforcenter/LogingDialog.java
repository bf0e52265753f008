/*
 * A borderless, transparent "logging in" dialog sized from the screen dimensions in Env, with
 * optional custom text, that absorbs touch events.
 */
package cn.com.fentara.android.browser.inforcenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;

/**
 * 登录中dialog
 *
 */
public class LogingDialog extends Dialog {

	private String text;

	public LogingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loging_dialog);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// With a 1080×1920 screen, this gives 192 px high and 540 px wide.
		p.height = (int) (Env.screenHeight * 0.1);
		p.width = (int) (Env.screenWidth * 0.5);
		getWindow().setAttributes(p);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (!TextUtils.isEmpty(text)) {
			TextView textView = (TextView) findViewById(R.id.tv_text);
			textView.setText(text);
		}
	}

	/**
	 * The text is applied only in onCreate, which runs when the dialog is first shown, so it must
	 * be set before that.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returning true skips Dialog's default touch handling, so a touch outside the window does not
	 * cancel it through this path.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 消费所有触摸事件
		return true;
	}
}
