/*
 * Shows a modal dialog with no title and two choices: cancel only dismisses, while phone login
 * dismisses and then calls the callback. Its width is 85% of Env.screenWidth, and a touch outside
 * does not close it.
 */
package cn.com.melneria.appcenter.module.bind;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;

public class TipDialog extends Dialog {

    private Callback callback;

    public TipDialog(@NonNull Context context, @NonNull Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_over_bind);
        // With Env.screenWidth 1080, the dialog is 918 px wide; the cast drops any fraction.
        getWindow().getAttributes().width = (int) (Env.screenWidth * 0.85);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_white_corner_bg);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_phone_login).setOnClickListener(v -> {  // 进入手机登录界面
            dismiss();
            // The dialog is already dismissed when the callback runs.
            if(callback != null) {
                callback.onMobileLogin();
            }
        });
    }

    public interface Callback { // 手机号码登录回调
        void onMobileLogin();
    }
}
