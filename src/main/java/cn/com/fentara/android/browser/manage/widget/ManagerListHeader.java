/*
 * Inflates a header view with a left label and two right-side text views, and hands the root view
 * out through getView so a list can use it as a header. The left label's base text is kept so that
 * a count can be appended to it again and again without piling up.
 */
package cn.com.fentara.android.browser.manage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

/**
 * 公用的ListView header
 */
public class ManagerListHeader{
	
	
	private TextView leftTextView;
	private TextView rightTextViewLeft;
	private TextView rightTextViewRight;
	private String leftText;
	private View view;
	
	public ManagerListHeader(Context context) {
		// Inflated with no parent, so the layout's root size attributes are not applied until the
		// view is added to a list.
		view = LayoutInflater.from(context).inflate(R.layout.manage_listview_header, null);
		leftTextView = (TextView) view.findViewById(R.id.left_text);
		rightTextViewLeft = (TextView) view.findViewById(R.id.right_text_left);
		rightTextViewRight = (TextView) view.findViewById(R.id.right_text_right);
	}
	
	/**
	 * 设置左边文字
	 * @param text
	 */
	public void setLeftText(String text) {
		// Keeps the base text so setLeftNumText can rebuild the label from it.
		this.leftText = text;
		leftTextView.setText(text);
	}
	
	/**
	 * 设置右边按钮显示文字
	 * @param text
	 */
	public void setRigtText(String text){
		rightTextViewRight.setText(text);
	}
	
	
	/**
	 * 给右边按钮设置点击监听事件
	 * @param listener
	 */
	public void setRightViewClickListener(View.OnClickListener listener) {
		rightTextViewRight.setOnClickListener(listener);
	}
	
	public View getView() {
		return view;
	}
	
	public TextView getRightTextViewRight() {
		return rightTextViewRight;
	}
	
	public TextView getRightTextViewLeft() {
		return rightTextViewLeft;
	}
	
	/**
	 * A negative num leaves the label unchanged, 0 shows just the base text, and a positive num
	 * adds a full-width bracketed count, so base "Apps" with 3 gives "Apps（3）"; before setLeftText
	 * is called the base text is null.
	 */
	public void setLeftNumText(int num) {
		if (num >= 0) {
			leftTextView.setText(leftText);
			if (num > 0) {
				leftTextView.append("（"+num+"）");
			}
		}
	}
}
