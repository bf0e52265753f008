/*
 * Shows a title-less confirm dialog sized to 80% of the screen width and 32% of its height, with a
 * title (optionally with an icon), a message and two text buttons. Callers set title, message,
 * icon, weights and title line count before showing. onCreate copies these into the views on the
 * first show, and show copies text and weights again on every show. Either button dismisses the
 * dialog first and then reports to the OnButtonClickListener, if one is set.
 */
package cn.com.fentara.android.browser.manage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;

/**
 * 文件删除对话框样式
 */
public class ManageDelDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Views below are null until onCreate has inflated the layout, so they can only be touched
	 * from onCreate or after super.show().
	 */
	private TextView sureButton;
	private TextView cancelButton;
	private TextView messageTextView;
	private TextView titleTextView;
	private String message;
	private LinearLayout buttonLayout;
	private String title;
	private Drawable icon;
	/**
	 * The three weights stay 0 until setWeights is called; while any of them is 0 the layout's own
	 * weights are kept.
	 */
	private float titleWeight;
	private float messageWeight;
	private float buttonWeight;
	/**
	 * 0 means the title keeps the layout's line settings.
	 */
	private int titleLines;
	private OnButtonClickListener listener;
	
	public ManageDelDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ManageDelDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_delete_dialog);
		sureButton = (TextView) findViewById(R.id.dialog_OK);
		cancelButton = (TextView) findViewById(R.id.dialog_cancel);
		
		titleTextView = (TextView) findViewById(R.id.dialog_title);
		messageTextView = (TextView) findViewById(R.id.dialog_message);
		buttonLayout = (LinearLayout) findViewById(R.id.dialog_btn_layout);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// Size comes from the cached screen size, so a 1920-pixel-high, 1080-pixel-wide screen
		// gives (int)614.4 = 614 high and 864 wide.
		p.height = (int) (Env.screenHeight * 0.32);			//高度设置为屏幕的0.32
		p.width = (int) (Env.screenWidth * 0.8);			//宽度设置为屏幕的0.8
		getWindow().setAttributes(p);
		
		// Null values keep whatever text the layout defines.
		if (title != null) {
			titleTextView.setText(title);
		}
		
		if (icon != null) {
			titleTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
		if (message != null) {
			messageTextView.setText(message);
		}
		
		// Weights are applied only as a set of three, so a single non-zero weight changes nothing.
		if (titleWeight != 0 && messageWeight != 0 && buttonWeight != 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
			params.weight = titleWeight;
			titleTextView.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
			params.weight = messageWeight;
			messageTextView.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
			params.weight = buttonWeight;
			buttonLayout.setLayoutParams(params);
		}
		
		// Fixes the title height to this many lines and ends overflowing text with an ellipsis.
		if (titleLines != 0) {
			titleTextView.setLines(titleLines);
			titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		
	}
	
	/**
	 * 设置按钮点击事件
	 * @param listener
	 */
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses before calling back, so the dialog closes even when no listener is set and the
		// callback may show another dialog.
		dismiss();
		if (listener != null) {
			if (v.getId() == R.id.dialog_OK) {
				listener.onSureClick();
			} else if (v.getId() == R.id.dialog_cancel) {
				listener.onCancelClick();
			}
		}
	}
	
	/**
	 * Only onSureClick must be implemented; cancel does nothing unless overridden.
	 */
	public static abstract class OnButtonClickListener {
		public abstract void onSureClick();
		public void onCancelClick() {
		}
	}
	
	public void setTitleIcon(Drawable icon) {
		this.icon = icon;
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		// Stored and written into the custom title view in onCreate or show, because the window
		// itself has no title bar.
		this.title = title;
	}
	
	/**
	 * 设置提示消息内容
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * 设置权重
	 * @param titleWeight
	 * @param messageWeight
	 * @param buttonWeight
	 */
	public void setWeights(float titleWeight, float messageWeight, float buttonWeight) {
		this.titleWeight = titleWeight;
		this.messageWeight = messageWeight;
		this.buttonWeight = buttonWeight;
	}
	
	@Override
	public void show() {
		// On the first call super.show() runs onCreate, so the views exist before the lines below
		// use them.
		super.show();
		// Unlike onCreate this does not check for null, so a null message or title shows empty
		// text; the icon and title line count are not applied again here.
		messageTextView.setText(message);
		titleTextView.setText(title);
		
		if (titleWeight != 0 && messageWeight != 0 && buttonWeight != 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
			params.weight = titleWeight;
			titleTextView.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
			params.weight = messageWeight;
			messageTextView.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
			params.weight = buttonWeight;
			buttonLayout.setLayoutParams(params);
		}
	}
	
	public void setTitleLines(int count) {
		this.titleLines = count;
	}
	
}
