/*
 * Shows a guide layout as a full-screen, title-less dialog with a fully transparent window
 * background. A tap on the guide layout closes it.
 */
package cn.com.fentara.android.browser.manage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;

/**
 * 应用管理界面版本更新导览对话框
 */
public class UpdateGuideDialog extends Dialog implements android.view.View.OnClickListener {

	public UpdateGuideDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_update_guide_dialog);
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// Uses the cached screen size so the dialog covers the whole screen instead of the default
		// dialog size.
		p.height = Env.screenHeight;			//高度设置为屏幕高度
		p.width = Env.screenWidth;			//宽度设置为屏幕宽度
		getWindow().setAttributes(p);
		// A fully transparent color replaces the default dialog frame, so only the inflated layout
		// is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		findViewById(R.id.update_guide_layout).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
