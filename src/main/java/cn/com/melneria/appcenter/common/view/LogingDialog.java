/*
 * Borderless loading dialog sized from Env's screen dimensions, with optional text. Touches on it
 * are consumed, and the text set beforehand is applied while it is created.
 */
package cn.com.melneria.appcenter.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;

public class LogingDialog extends Dialog {

    private String text;

    public LogingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window takes 10% of Env.screenHeight and 50% of Env.screenWidth; e.g. 2000 by 1000
        // gives 200 by 500.
        params.height = (int) (Env.screenHeight*0.1);
        params.width = (int) (Env.screenWidth*0.5);
        getWindow().setAttributes(params);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // text is read only here, so setText must come before the dialog is first shown; later
        // calls do not update the visible TextView.
        if(!TextUtils.isEmpty(text)) {
            TextView textView = findViewById(R.id.tv_text);
            textView.setText(text);
        }
    }

    public void setText(String text) {
        this.text = text;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning true skips Dialog's default touch handling, which can cancel the dialog on a
    	// touch outside it.
    	return true;
    }
}
