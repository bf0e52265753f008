/*
 * Base for clickable text spans that draw in one fixed colour without an underline; subclasses
 * supply onClick.
 */
package cn.com.melneria.appcenter.common.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class BlueClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The default link styling is applied first, then its colour and underline are overridden.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#FF3175FF"));
        ds.setUnderlineText(false);
    }
}
