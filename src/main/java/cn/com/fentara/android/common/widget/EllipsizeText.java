package cn.com.fentara.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows at most maxLines lines of its text; when the text is longer, the last shown
 * line ends with "…". The full text is kept and cut again whenever it, the width or maxLines
 * changes.
 */
public class EllipsizeText extends TextView {

	private static final String ELLIPSIS = "\u2026";

	/* No field initialisers: TextView's constructor already calls setText and setMaxLines. */
	private CharSequence fullText;
	private int maxLines;
	private boolean settingShownText;
	private boolean stale;

	public EllipsizeText(Context context) {
		super(context);
		fullText = getText();
		stale = true;
	}

	public EllipsizeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		fullText = getText();
		stale = true;
	}

	public EllipsizeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fullText = getText();
		stale = true;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		stale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!settingShownText) {
			fullText = text;
			stale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		stale = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stale) {
			showCutText();
		}
		super.onDraw(canvas);
	}

	private void showCutText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0 || fullText == null) {
			return;
		}
		stale = false;
		CharSequence shown = fullText;
		Layout layout = createLayout(fullText, width);
		if (maxLines > 0 && layout.getLineCount() > maxLines) {
			String cut = fullText.toString().substring(0, layout.getLineEnd(maxLines - 1)).trim();
			while (cut.length() > 0 && createLayout(cut + ELLIPSIS, width).getLineCount() > maxLines) {
				cut = cut.substring(0, cut.length() - 1);
			}
			shown = cut + ELLIPSIS;
		}
		if (!shown.toString().equals(getText().toString())) {
			settingShownText = true;
			setText(shown);
			settingShownText = false;
		}
	}

	private Layout createLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
