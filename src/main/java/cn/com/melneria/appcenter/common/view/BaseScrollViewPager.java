/*
 * Extends ViewPager with optional swipe locking, an adjustable page-change animation duration and
 * a row of tab views kept in step with the current page. setTabs wires each tab's click to
 * setCurrentItem and installs one page listener that moves the selected state between tabs, using
 * position modulo the tab count so adapters with very large counts still map onto the tabs.
 * Reflection into ViewPager's private fields is used twice: once to keep a re-attached pager from
 * redoing its first layout, and once to swap in a FixedSpeedScroller. Window visibility changes
 * are forwarded to a VisibilityInterface.
 */
package cn.com.melneria.appcenter.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class BaseScrollViewPager extends ViewPager {

    private boolean noScroll = false;
    private boolean smoothScroll = true;
    private FixedSpeedScroller scroller;

    /**
     * True until the first attach after construction or after setAdapter, so only later
     * re-attaches take the reflection path.
     */
    private boolean isFirstInit = true;
    private VisibilityInterface visibilityInterface;
    private Context context;

    private View[] tabs;
    private View selectedTab;
    private OnPageChangeListener tabListener;

    public BaseScrollViewPager(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public BaseScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isFirstInit) {
            // Re-attaching: keep ViewPager from treating this as its first layout
            try {
                Field field = ViewPager.class.getDeclaredField("mFirstLayout");
                field.setAccessible(true);
                field.set(this, false);
            } catch (Exception e) {
                // If the field cannot be reached, the pager just keeps ViewPager's default
                // behaviour on re-attach.
                return;
            }
        } else {
            isFirstInit = false;
        }
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
        // A new adapter gets a normal first layout on its next attach.
        isFirstInit = true;
    }

    /**
     * Installs the custom scroller only on the first call; later calls only change its duration.
     * If the reflection fails, the method returns and the duration is not applied.
     */
    public void setScrollerDuration(int duration) {
        if (scroller == null) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                scroller = new FixedSpeedScroller(context, new AccelerateInterpolator());
                field.set(this, scroller);
            } catch (Exception e) {
                return;
            }
        }
        scroller.setmDuration(duration);
    }

    public void setSmoothScroll(boolean smooth) {
        smoothScroll = smooth;
    }

    /**
     * Both touch overrides return false while set, so swipes are neither handled nor intercepted
     * and reach the parent; setCurrentItem still moves pages.
     */
    public void setNoScrollable(boolean noScrollable) {
        this.noScroll = noScrollable;
    }

    public void setTabs(View[] children) {
        if (children == null || children.length == 0) {
            return;
        }
        this.tabs = children;
        // Keeps every tab's page alive instead of recreating pages as the user moves between tabs.
        setOffscreenPageLimit(tabs.length);
        for (int i = 0; i < tabs.length; i++) {
            // Copy of the index for the lambda below, which needs an effectively final value.
            int pos = i;
            // A tab with a click action of its own (a banner dot opens its app) keeps it.
            if (tabs[pos].hasOnClickListeners()) {
                continue;
            }
            tabs[pos].setOnClickListener(v -> {
                // Clicking the already selected tab does nothing.
                if (!v.isSelected()) {
                    setCurrentItem(pos, smoothScroll);
                }
            });
        }
        // One listener marks the tabs; a later setTabs (a refreshed banner) replaces it.
        if (tabListener != null) {
            removeOnPageChangeListener(tabListener);
        }
        tabListener = new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                // Example: with 3 tabs, position 7 selects tabs[1].
                selectedTab = tabs[position % tabs.length];
                selectedTab.setSelected(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        addOnPageChangeListener(tabListener);

        // The first tab is marked selected regardless of the pager's current item.
        selectedTab = tabs[0];
        selectedTab.setSelected(true);
    }

    /**
     * Goes through the tab's own click handling, so a tab that kept its own listener runs that
     * action; position must be a valid index into tabs.
     */
    public void selectTab(int position) {
        if (tabs != null) {
            tabs[position].performClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibilityInterface != null) {
            visibilityInterface.onWindowVisibilityChanged(visibility);
        }
    }

    public void setVisibilityInterface(VisibilityInterface visibilityInterface) {
        this.visibilityInterface = visibilityInterface;
    }

    public interface VisibilityInterface {
        void onWindowVisibilityChanged(int visibility);
    }
}
