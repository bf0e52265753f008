/*
 * Page transformer that shrinks pages and shifts them sideways as they move away from the centre
 * of their ViewPager. It works out each page's offset from its layout position and the pager's
 * scroll, not from the position argument passed in.
 */
package cn.com.melneria.appcenter.common.view;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.com.melneria.appcenter.common.Env;

public class CustPagerTransformer implements ViewPager.PageTransformer {

    private float maxTranslateOffsetX;
    /**
     * Taken from the parent of the first page transformed and reused afterwards.
     */
    private ViewPager viewPager;

    public CustPagerTransformer(Context context) {
        // The largest sideways shift is 30% of Env.screenWidthPx.
        maxTranslateOffsetX = Env.screenWidthPx * 0.3f;
    }

    @Override
    public void transformPage(View view, float pagePosition) {
        if (viewPager == null) {
            viewPager = (ViewPager) view.getParent();
        }
        // Offset of the page center from the pager center, scaled relative to the pager width
        float position = (view.getLeft() - viewPager.getScrollX() + view.getMeasuredWidth() / 2 - viewPager.getMeasuredWidth() / 2) * 0.2f / viewPager.getMeasuredWidth();
        float scale = 1 - Math.abs(position);
        // Pages whose centre is five or more pager widths away would get a scale of zero or less
        // and are left unchanged.
        if (scale > 0) {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(-maxTranslateOffsetX * position);
        }
    }

    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
