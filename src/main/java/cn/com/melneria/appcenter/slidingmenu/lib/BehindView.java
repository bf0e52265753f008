package cn.com.melneria.appcenter.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The layer under the content of a {@link SlidingMenu}: it holds the menu on the left edge and the
 * secondary menu on the right edge, moves them by the scroll scale while the content slides, and
 * darkens them by the fade degree.
 */
public class BehindView extends ViewGroup {

    /**
     * Reverse fade: instead of the menu coming out of the dark as it opens, the content darkens
     * as the menu opens (SlidingMenu draws that over the content).
     */
    public boolean isReverFade;

    View menu;
    View secondaryMenu;
    /** Widths of the two menus, set by SlidingMenu from the screen width less the offsets. */
    int menuWidth;
    int secondaryWidth;
    float scrollScale;
    boolean fadeEnabled;
    float fadeDegree;
    /** The content's x: more than 0 shows the menu, less than 0 the secondary menu. */
    private float offset;
    private final Paint fadePaint = new Paint();

    BehindView(Context context) {
        super(context);
        fadePaint.setColor(Color.BLACK);
    }

    void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view);
        follow(offset);
    }

    void setSecondaryMenu(View view) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        addView(view);
        follow(offset);
    }

    /**
     * Shows the menu on the side the content has uncovered and moves it by the scroll scale: at
     * scale 0 the menu stands still, at scale 1 it slides in with the content.
     */
    void follow(float offset) {
        this.offset = offset;
        if (menu != null) {
            menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            menu.setTranslationX(-(menuWidth - offset) * scrollScale);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            secondaryMenu.setTranslationX((secondaryWidth + offset) * scrollScale);
        }
        invalidate();
    }

    /** How far the showing menu is open, from 0 (closed) to 1 (open). */
    float openPercent() {
        if (offset > 0 && menuWidth > 0) {
            return Math.min(1f, offset / menuWidth);
        }
        if (offset < 0 && secondaryWidth > 0) {
            return Math.min(1f, -offset / secondaryWidth);
        }
        return 0f;
    }

    /** Alpha of the black fade: on the menu it lightens as it opens, on the content it darkens. */
    int fadeAlpha() {
        if (!fadeEnabled) {
            return 0;
        }
        float percent = openPercent();
        return (int) (255 * fadeDegree * (isReverFade ? percent : 1 - percent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
        }
        if (secondaryMenu != null) {
            secondaryMenu.measure(MeasureSpec.makeMeasureSpec(secondaryWidth, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (menu != null) {
            menu.layout(0, 0, menuWidth, height);
        }
        if (secondaryMenu != null) {
            secondaryMenu.layout(width - secondaryWidth, 0, width, height);
        }
        follow(offset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int alpha = fadeAlpha();
        if (isReverFade || alpha == 0 || offset == 0) {
            return;
        }
        fadePaint.setAlpha(alpha);
        if (offset > 0) {
            canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
        } else {
            canvas.drawRect(getWidth() + offset, 0, getWidth(), getHeight(), fadePaint);
        }
    }
}
