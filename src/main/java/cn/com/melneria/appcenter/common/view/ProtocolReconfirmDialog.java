/*
 * Asks once more after the agreement was refused. Agreeing stores the same "privacy"/"accept1"
 * flag as ProtocolDialog and closes the dialog; disagreeing closes it, finishes the owning
 * activity and ends the process. Back and outside taps are disabled, so one of these two buttons
 * must be chosen.
 */
package cn.com.melneria.appcenter.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

public class ProtocolReconfirmDialog extends Dialog {
    private Activity activity;

    public ProtocolReconfirmDialog(@NonNull Context context) {
        super(context);
        // The context must be an Activity, since the disagree button calls finish on it.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_reconfirm_dialog_layout);
        // The width is 90% of Env.screenWidthPx, as in ProtocolDialog.
        getWindow().getAttributes().width = (int) (Env.screenWidthPx * 0.9);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_white_corner_bg);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initListener();
    }

    private void initListener() {
        findViewById(R.id.tv_agree).setOnClickListener(view -> {
            PreferencesUtils.setPreferences(getContext(), "privacy", "accept1", true);
            dismiss();
        });

        findViewById(R.id.tv_disagree).setOnClickListener(view -> {
            // Dismissing and finishing before System.exit lets the window and activity close
            // before the process stops.
            dismiss();
            activity.finish();
            System.exit(0);
        });
    }
}
