package cn.com.fentara.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one TextView child per page, titled from the adapter's
 * getPageTitle. The tab of the shown page takes the selected text colour; a tap on a tab shows its
 * page.
 */
public class PagerIndicator extends LinearLayout {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private int currentItem;
	private int selectedTextColor = Color.parseColor("#2C91EB");
	private int defaultTextColor = Color.parseColor("#333333");
	private float tabTextSize = 16;
	private int tabBackground;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Makes the tabs from the pager's adapter, which must be set before.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(pageChangeListener);
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		currentItem = viewPager.getCurrentItem();
		updateTabs();
	}

	public void setCurrentItem(int item) {
		currentItem = item;
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		updateTabs();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The listener hears the pager's page changes through this indicator.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabs();
	}

	public void setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
		updateTabs();
	}

	/**
	 * @param textSize in sp, as TextView.setTextSize takes it
	 */
	public void setTabTextSize(float textSize) {
		this.tabTextSize = textSize;
		updateTabs();
	}

	public void setTabBackground(int resIdBackground) {
		this.tabBackground = resIdBackground;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setTextSize(tabTextSize);
			tab.setTextColor(i == currentItem ? selectedTextColor : defaultTextColor);
			tab.setSelected(i == currentItem);
			if (tabBackground != 0) {
				tab.setBackgroundResource(tabBackground);
			}
		}
	}

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			updateTabs();
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};
}
