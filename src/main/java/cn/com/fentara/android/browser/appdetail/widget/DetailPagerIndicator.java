/*
 * Stacks a tab indicator above a thin image line that slides along under the tabs as a ViewPager
 * scrolls. setViewPager binds the inner indicator and then builds the layout, sizing the line to
 * one tab's width. setOnPageChangeListener wraps the caller's listener and moves the line by
 * changing its left margin before forwarding each scroll. The remaining setters pass styling
 * straight to the inner indicator. Scroll callbacks use the line view and tab width that only
 * initView sets, so setViewPager must run before any page scrolls.
 */
package cn.com.fentara.android.browser.appdetail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.PagerIndicator;

public class DetailPagerIndicator extends LinearLayout {
    private PagerIndicator internalIndicator;
    private ImageView indicatorLineView;
    private int itemWidth;

    public DetailPagerIndicator(Context context) {
        this(context, null);
    }

    public DetailPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner indicator is built from the same attributes but is only added as a child once
        // initView runs.
        this.internalIndicator = new PagerIndicator(context, attrs);
    }

    private void initView(Context context) {
        // Clearing children first means a repeated setViewPager call does not stack a second
        // indicator and line.
        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);

        indicatorLineView = new ImageView(context);
        // Tab width is the screen width split evenly across the inner indicator's children; for
        // example, 1080 px and 4 tabs give 270 px, which is also the line's width.
        itemWidth = Env.screenWidth / internalIndicator.getChildCount();
        LayoutParams params = new LayoutParams(itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLineView.setLayoutParams(params);
        indicatorLineView.setBackgroundResource(R.drawable.app_detail_tab_bg_testl);
        addView(internalIndicator);
        addView(indicatorLineView);
    }

    public void setViewPager(ViewPager viewpager) {
        internalIndicator.setViewPager(viewpager);
        // Runs after the inner indicator is bound, so the child count is read at that point. Each
        // call lays out both views anew for the pager just bound.
        initView(getContext());
    }

    public void setCurrentItem(int position) {
        internalIndicator.setCurrentItem(position);
    }

    public int getCurrentItem() {
        return internalIndicator.getCurrentItem();
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        internalIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {
                // The line's left edge follows the fractional page position; for example, position
                // 1 with offset 0.5 and a 270 px tab width gives 1.5 × 270 = 405 px, halfway
                // between tabs 1 and 2.
                int marginLeft = (int) ((position + positionOffset) * itemWidth);
                LayoutParams params = (LayoutParams)indicatorLineView.getLayoutParams();
                params.setMargins(marginLeft, 0, 0, 0);
                indicatorLineView.setLayoutParams(params);
                // The caller's listener is used without a null check, so it must be non-null.
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setSelectedTextColor(int selectedTextColor) {
        internalIndicator.setSelectedTextColor(selectedTextColor);
    }

    public void setDefaultTextColor(int defaultTextColor) {
        internalIndicator.setDefaultTextColor(defaultTextColor);
    }

    public void setTabTextSize(float textSize) {
        internalIndicator.setTabTextSize(textSize);
    }

    public void setTabBackground(int resIdBackground) {
        internalIndicator.setTabBackground(resIdBackground);
    }
}
