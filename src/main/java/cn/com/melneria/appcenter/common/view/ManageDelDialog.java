/*
 * Shows a two-button confirmation dialog whose title, icon, message, layout weights and title line
 * count are stored by setters and applied to the views when the window is built. The setters only
 * write fields, so they must be called before show(): onCreate copies every stored value, and
 * show() copies only message, title and weights again. A tap on either button always closes the
 * dialog first and then reports which button it was to the optional OnButtonClickListener.
 */
package cn.com.melneria.appcenter.common.view;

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

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;

public class ManageDelDialog extends Dialog implements View.OnClickListener {
    private TextView sureButton, cancelButton, messageTextView, titleTextView;
    private LinearLayout buttonLayout;
    private String title, message;
    private Drawable icon;
    private OnButtonClickListener listener;
    /**
     * Zero means the layout's own line setting is kept; any other value fixes the title to that
     * many lines.
     */
    private int titleLines;
    /**
     * The three weights are applied only as a set: all must be nonzero, so setWeights(1, 2, 1)
     * takes effect while setWeights(1, 0, 1) leaves the layout's own weights.
     */
    private float titleWeight, messageWeight, buttonWeight;

    public ManageDelDialog(Context context) {
        super(context);
    }

    public ManageDelDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onCreate and setContentView, or the
        // window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_delete_dialog);
        sureButton = findViewById(R.id.dialog_OK);
        cancelButton = findViewById(R.id.dialog_cancel);
        titleTextView = findViewById(R.id.dialog_title);
        messageTextView = findViewById(R.id.dialog_message);
        buttonLayout = findViewById(R.id.dialog_btn_layout);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The height is 32% of Env.screenHeightPx, truncated, so 640 gives 204.
        lp.height = (int) (Env.screenHeightPx * 0.32);
        // Null checks keep the layout's default texts and icon when a setter was never called.
        if (title != null) {
            titleTextView.setText(title);
        }
        if (icon != null) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        if (message != null) {
            messageTextView.setText(message);
        }
        if (titleWeight != 0 && messageWeight != 0 && buttonWeight != 0) {
            // The casts assume title, message and button row all sit directly in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.weight = titleWeight;
            titleTextView.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
            layoutParams.weight = messageWeight;
            messageTextView.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            layoutParams.weight = buttonWeight;
            buttonLayout.setLayoutParams(layoutParams);
        }
        // With a fixed line count, a longer title is cut and ends in an ellipsis.
        if (titleLines != 0) {
            titleTextView.setLines(titleLines);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        } else if (v.getId() == R.id.dialog_OK) {
            listener.onSureClick();
        } else if (v.getId() == R.id.dialog_cancel) {
            listener.onCancelClick();
        }
    }

    /**
     * Only onSureClick must be written; onCancelClick does nothing unless overridden.
     */
    public abstract static class OnButtonClickListener {

        public abstract void onSureClick();

        public void onCancelClick() {
        }
    }

    public void setTitleIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWeights(float titleWeight, float messageWeight, float buttonWeight) {
        this.titleWeight = titleWeight;
        this.messageWeight = messageWeight;
        this.buttonWeight = buttonWeight;
    }

    /**
     * super.show() builds the views on the first call, so the view fields are set before they are
     * used here; icon and title lines are not re-applied, so changing them after the first show
     * has no effect.
     */
    @Override
    public void show() {
        super.show();
        // Unlike onCreate, these lines set the text even when the field is null.
        messageTextView.setText(message);
        titleTextView.setText(title);
        if(titleWeight != 0 && messageWeight != 0 && buttonWeight != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.weight = titleWeight;
            titleTextView.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
            layoutParams.weight = messageWeight;
            messageTextView.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            layoutParams.weight = buttonWeight;
            buttonLayout.setLayoutParams(layoutParams);
        }
    }

    public void setTitleLines(int line) {
        titleLines = line;

    }
}
