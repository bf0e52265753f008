/*
 * Bottom-anchored dialog that offers three choices: cancel, take a photo or open the gallery. Each
 * photo choice dismisses the dialog first and then calls the matching OnPhotoListener method,
 * which leaves the actual work to the caller.
 */
package cn.com.melneria.appcenter.module.userInfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.com.melneria.appcenter.R;

public class PhotoDialog extends Dialog {

    /**
     * Supplied at construction and called without a null check by both photo buttons.
     */
    private OnPhotoListener onPhotoListener;

    public PhotoDialog(@NonNull Context context, @NonNull OnPhotoListener onPhotoListener) {
        super(context);
        this.onPhotoListener = onPhotoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo);
        // initView's lookups depend on setContentView having run first, so this order matters.
        initDialog();
        initView();
    }

    private void initDialog() {
        if (getWindow() != null) {
            // Immersive flags hide the navigation and status bars while the dialog is showing.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(R.drawable.shape_white_corner_bg);
            getWindow().setWindowAnimations(R.style.dialog_animal_bottom);
            // Gravity and width are set on the attributes object returned above, which anchors the
            // dialog to the bottom at full width.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_take_photo).setOnClickListener(v -> {
            dismiss();
            onPhotoListener.onTakePhoto();
        });
        findViewById(R.id.tv_open_gallery).setOnClickListener(v -> {
            dismiss();
            onPhotoListener.onOpenGallery();
        });
    }

    public interface OnPhotoListener {
        void onTakePhoto();

        void onOpenGallery();
    }
}
