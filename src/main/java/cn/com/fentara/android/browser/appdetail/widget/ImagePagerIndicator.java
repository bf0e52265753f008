/*
 * Draws a row of dot images, one per adapter page, and keeps the dot for the current page in the
 * selected state. setViewPager builds the dots, registers this view as the pager's listener and
 * selects page 0. setCurrentItem is the one place selection changes: it clears the previous dot,
 * marks the new one and moves the pager. Swipes come back through onPageSelected into
 * setCurrentItem. setOnPageChangeListener swaps in a wrapper that still does this before telling
 * the caller.
 */
package cn.com.fentara.android.browser.appdetail.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.util.ArrayList;

public class ImagePagerIndicator extends LinearLayout implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ArrayList<ImageView> tabs;

    /**
     * -1 means no dot is selected yet, so the first setCurrentItem(0) passes the inequality check,
     * and the attempt to clear dot -1 is dropped by the range check in setSelected.
     */
    private int lastSelectedPosition = -1;

    public ImagePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePagerIndicator(Context context) {
        this(context, null);
    }

    public void setViewPager(ViewPager viewpager) {

        this.viewPager = viewpager;

        PagerAdapter adapter = viewpager.getAdapter();

        setOrientation(LinearLayout.HORIZONTAL);
        if (adapter != null) {
            tabs = new ArrayList<ImageView>();

            // 5 dp converted to pixels is used as both the left and the right margin, so
            // neighbouring dots sit 10 dp apart.
            int childViewSideSize = DisplayUtils.convertDIP2PX(getContext(), 5);

            // One params object is shared by every dot created in the loop.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(childViewSideSize, 0, childViewSideSize, 0);

            for (int i = 0; i < adapter.getCount(); i++) {
                ImageView childView = new ImageView(getContext());
                childView.setLayoutParams(params);
                childView.setImageResource(R.drawable.image_indicator_bg);
                tabs.add(childView);
                addView(childView);

            }
        }
        // Registering this view makes each swipe call onPageSelected and then setCurrentItem, so
        // the dots stay in step with the pager.
        viewpager.setOnPageChangeListener(this);
        setCurrentItem(0);
    }

    /**
     * Selects the given page and marks its indicator dot as selected.
     */
    public void setCurrentItem(int position) {
        // The guard skips the dot toggling when the page is unchanged, but the pager is still told
        // to move.
        if (position != lastSelectedPosition) {
            setSelected(lastSelectedPosition, false);
            setSelected(position, true);
            lastSelectedPosition = position;
        }
        viewPager.setCurrentItem(position);
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        // This replaces the listener set in setViewPager. The dots still update because
        // onPageSelected calls setCurrentItem first, but scroll and state callbacks are not passed
        // on to the caller.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);

                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void setSelected(int position, boolean selected) {
        // Positions outside 0 to size-1, including the initial -1, are ignored.
        if (position >= 0 && position <= tabs.size() - 1) {
            tabs.get(position).setSelected(selected);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is treated as a dot index, and ids outside the dot range are
        // ignored.
        int id = v.getId();
        if (id >= 0 && id < tabs.size()) {
            setCurrentItem(v.getId());
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setCurrentItem(arg0);
    }
}
