/*
 * Splash entry point with a privacy gate. If the privacy preference is not yet accepted, it shows
 * ProtocolDialog and waits for that dialog to close before going on. If the dialog opened a
 * reconfirm dialog, it waits for that one instead. It then checks through canLaunch whether this
 * launch should continue, and if so shows the launcher layout and asks the presenter to route
 * onward. On destroy it releases the window background bitmap.
 */
package cn.com.melneria.appcenter.module.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.common.view.ProtocolDialog;

public class LauncherActivity extends BaseFragmentActivity<LauncherPresenter> implements LauncherContract.View {

    ProtocolDialog protocolDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base onCreate
        // runs.
        isPaddingStatusBar = false;
        super.onCreate(savedInstanceState);
        if (!PreferencesUtils.getPreference(this, "privacy","accept1",false)) {
            protocolDialog = new ProtocolDialog(this);
            protocolDialog.show();
            protocolDialog.setOnDismissListener(dialog -> {
                // A non-null reconfirm dialog means a second step followed. Launching waits for
                // that dialog's dismissal instead.
                if (protocolDialog.protocolReconfirmDialog == null) {
                    if (canLaunch()) {
                        setContentView(R.layout.activity_launcher);
                        presenter.waitLauncher();
                    }
                } else {
                    protocolDialog.protocolReconfirmDialog.setOnDismissListener(dialog1 -> {
                        if (canLaunch()) {
                            setContentView(R.layout.activity_launcher);
                            presenter.waitLauncher();
                        }
                    });
                }
            });
        } else {
            if (canLaunch()) {
                setContentView(R.layout.activity_launcher);
                presenter.waitLauncher();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmap is released before super.onDestroy.
        releaseBitmap();
        super.onDestroy();
    }

    private void releaseBitmap(){
        try {
            Drawable background = getWindow().getDecorView().getBackground();
            // The decor background is cleared before recycling so the view never draws a recycled
            // bitmap. Any exception here is caught and ignored, so onDestroy still reaches super.
            getWindow().getDecorView().setBackground(null);
            if(background !=null &&background instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)background).getBitmap();
                if (bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        } catch (Exception e){

        }

    }

    protected boolean canLaunch() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A browsable VIEW intent returns false without finishing, so no layout is set and
            // waitLauncher is not called.
            if (intent.hasCategory(Intent.CATEGORY_BROWSABLE) && Intent.ACTION_VIEW.equals(action)) {
                return false;
            } else if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                // A launcher-icon start that is not the task root finishes this splash. The task
                // that already exists is then shown instead of a second splash.
                if (!isTaskRoot()) {
                    finish();
                    return false;
                }

            }
        }
        boolean broughtToFront = (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        // Any other launch continues only as task root or when brought to the front.
        if (!isTaskRoot() && !broughtToFront) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public LauncherPresenter getPresenter() {
        if (presenter == null) {
            presenter = new LauncherPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

}
