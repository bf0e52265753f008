package cn.com.fentara.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.fentara.android.common.config.Env;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-down refresh and pull-up (or tap) load-more. The header is the list's first
 * header view, the footer its last footer view. With a time tag, the time of the last refresh is
 * kept on the device under that tag and shown in the header.
 */
public class PullToRefreshListView extends ListView {

	public interface PullAndRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PREFERENCE_FILE = "pull_to_refresh_time";
	/** The header and footer move this much slower than the finger. */
	private static final float PULL_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private final Scroller scroller;
	private int scrollBack;
	private float lastY = -1;
	private float downX;
	private float downY;

	private final HeaderView headerView;
	private final FooterView footerView;
	private boolean footerAdded = false;
	/** Pull-up distance in px that starts loading more. */
	private final int pullLoadDistance;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean containViewPager = false;

	private String timeTag;
	private long refreshTime = 0;
	private PullAndRefreshListViewListener listener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		pullLoadDistance = dip(50);
		headerView = new HeaderView(context);
		addHeaderView(headerView);
		footerView = new FooterView(context);
		footerView.hide();
	}

	private int dip(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter, so it stays below the list items.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setPullAndRefreshListViewListener(PullAndRefreshListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerView.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Enabled: the footer shows "查看更多" and a tap or a pull-up loads more. Disabled: no footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			loadingMore = false;
			footerView.setState(FooterView.STATE_NORMAL);
			footerView.show();
		} else {
			footerView.hide();
		}
	}

	/**
	 * Open: the list lies under the floating bottom tab bar, so the footer keeps a tab's height of
	 * room below it.
	 */
	public void setOpenFloat(boolean openFloat) {
		footerView.setPadding(0, 0, 0, openFloat ? Env.tabHeight : 0);
	}

	/**
	 * With a ViewPager among the rows (a banner), mostly sideways moves are left to the pager.
	 */
	public void setContainViewPager(boolean containViewPager) {
		this.containViewPager = containViewPager;
	}

	/**
	 * The refresh time of this list is stored under the tag.
	 */
	public void setTimeTag(String tag) {
		this.timeTag = tag;
		refreshTime = PreferencesUtils.getPreference(getContext(), PREFERENCE_FILE, tag, 0L);
		headerView.showTime(refreshTime);
	}

	/**
	 * @return the time (ms) of the last refresh, 0 if there was none
	 */
	public long getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTimeCurrent() {
		refreshTime = System.currentTimeMillis();
		if (timeTag != null) {
			PreferencesUtils.setPreferences(getContext(), PREFERENCE_FILE, timeTag, refreshTime);
		}
		headerView.showTime(refreshTime);
	}

	public FooterView getmFooterView() {
		return footerView;
	}

	/**
	 * Opens the header in its refreshing state and asks the listener to refresh.
	 */
	public void showHeaderAndRefresh() {
		headerView.setVisibleHeight(headerView.contentHeight);
		startRefresh();
	}

	/**
	 * Ends a running refresh and closes the header.
	 *
	 * @param updateTime true records now as the time of the last refresh
	 */
	public void stopRefresh(boolean updateTime) {
		if (refreshing) {
			refreshing = false;
			headerView.setState(HeaderView.STATE_NORMAL);
			if (updateTime) {
				setRefreshTimeCurrent();
			}
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(FooterView.STATE_NORMAL);
		}
	}

	/**
	 * Ends whatever is running, a refresh (recording its time) or a load-more.
	 */
	public void stopLoad() {
		stopRefresh(true);
		stopLoadMore();
	}

	private void startRefresh() {
		refreshing = true;
		headerView.setState(HeaderView.STATE_REFRESHING);
		if (pullLoadEnable) {
			loadingMore = false;
			footerView.setState(FooterView.STATE_NORMAL);
		}
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (loadingMore || !pullLoadEnable) {
			return;
		}
		loadingMore = true;
		footerView.show();
		footerView.setState(FooterView.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
		if (pullRefreshEnable && !refreshing) {
			headerView.setState(headerView.getVisibleHeight() > headerView.contentHeight
					? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
		}
		setSelection(0);
	}

	/**
	 * Scrolls the header back: to its full height while refreshing, else out of sight.
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisibleHeight();
		if (height == 0 || (refreshing && height <= headerView.contentHeight)) {
			return;
		}
		int finalHeight = refreshing ? headerView.contentHeight : 0;
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int bottomMargin = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnable && !loadingMore) {
			footerView.setState(bottomMargin > pullLoadDistance ? FooterView.STATE_READY : FooterView.STATE_NORMAL);
		}
		footerView.setBottomMargin(bottomMargin);
	}

	private void resetFooterHeight() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				headerView.setVisibleHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (containViewPager) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
					return false;
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / PULL_RATIO);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / PULL_RATIO);
			}
			break;
		default:
			// up or cancel
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && headerView.getVisibleHeight() > 0) {
				if (pullRefreshEnable && !refreshing
						&& headerView.getVisibleHeight() > headerView.contentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == getCount() - 1 && footerView.getBottomMargin() > 0) {
				if (pullLoadEnable && footerView.getBottomMargin() > pullLoadDistance) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The pull-down header: hint, progress while refreshing, and the last refresh time. Only its
	 * visible height changes; the content sits at its bottom.
	 */
	private class HeaderView extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		final LinearLayout container;
		final LinearLayout content;
		final ProgressBar progressBar;
		final TextView hintView;
		final TextView timeView;
		final int contentHeight;
		int state = -1;

		HeaderView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			contentHeight = dip(60);
			container = new LinearLayout(context);
			container.setGravity(Gravity.BOTTOM);
			addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			content.addView(progressBar);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER);
			texts.setPadding(dip(10), 0, 0, 0);
			hintView = new TextView(context);
			hintView.setTextColor(Color.GRAY);
			texts.addView(hintView);
			timeView = new TextView(context);
			timeView.setTextColor(Color.GRAY);
			timeView.setTextSize(12);
			timeView.setVisibility(GONE);
			texts.addView(timeView);
			content.addView(texts);
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			if (this.state == state) {
				return;
			}
			this.state = state;
			progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			if (state == STATE_READY) {
				hintView.setText("松开刷新数据");
			} else if (state == STATE_REFRESHING) {
				hintView.setText("正在刷新...");
			} else {
				hintView.setText("下拉刷新");
			}
		}

		void showTime(long time) {
			if (time > 0) {
				timeView.setText("最后更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
				timeView.setVisibility(VISIBLE);
			} else {
				timeView.setVisibility(GONE);
			}
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.height = Math.max(height, 0);
			container.setLayoutParams(params);
		}

		int getVisibleHeight() {
			return container.getLayoutParams().height;
		}
	}

	/**
	 * The load-more footer. Pulling up opens a margin below it.
	 */
	public class FooterView extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;
		static final int STATE_NO_MORE = 3;

		private final LinearLayout content;
		private final ProgressBar progressBar;
		private final TextView hintView;

		FooterView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, dip(50)));
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			content.addView(progressBar);
			hintView = new TextView(context);
			hintView.setTextColor(Color.GRAY);
			hintView.setPadding(dip(10), 0, 0, 0);
			content.addView(hintView);
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
			if (state == STATE_READY) {
				hintView.setText("松开载入更多");
			} else if (state == STATE_LOADING) {
				hintView.setText("正在加载...");
			} else if (state == STATE_NO_MORE) {
				hintView.setText("没有更多了");
			} else {
				hintView.setText("查看更多");
			}
		}

		/**
		 * Shows that there is nothing more to load; the load-more in progress, if any, ends.
		 */
		public void isNoMoreData() {
			loadingMore = false;
			show();
			setState(STATE_NO_MORE);
		}

		/**
		 * Hides the footer; a load-more in progress ends. Pulling up shows it again.
		 */
		public void hide() {
			loadingMore = false;
			content.setVisibility(GONE);
		}

		void show() {
			content.setVisibility(VISIBLE);
		}

		int getBottomMargin() {
			return ((LayoutParams) content.getLayoutParams()).bottomMargin;
		}

		void setBottomMargin(int bottomMargin) {
			if (bottomMargin < 0) {
				bottomMargin = 0;
			}
			LayoutParams params = (LayoutParams) content.getLayoutParams();
			params.bottomMargin = bottomMargin;
			content.setLayoutParams(params);
			if (bottomMargin > 0) {
				show();
			}
		}
	}
}
