/*
 * Hosts the apps section's two tabs, the choice list and the category list, in a ViewPager with a
 * PagerIndicator and a search button. Whenever a tab is selected and on every resume,
 * mofangOnResume reports that tab's page name to Mofang.onResume and increments the tab's counter.
 * That sets countId, which the search button then passes to SearchActivity.
 */
package cn.com.fentara.android.browser.applyAndGame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.applyAndGame.adatper.MyPagerAdapter;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.search.SearchActivity;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.widget.PagerIndicator;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class ApplyMainFragment extends BaseMultiImgFragment implements
		BaseFragmentProcessListener {
	private MyPagerAdapter adapter;
	/**
	 * Tab titles are matched by position to the fragments list that setFragment fills in the same
	 * order.
	 */
	private String[] fragementsName = new String[] { "精选", "分类" };
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PagerIndicator tabIndicator;
	private ApplyGameChoiceFragment applyChoiceFragment;
	private ApplyGameCategorysFragment applyAtegorysFragment;
	public static int TYPE_APPLY = 0;// 应用标识
	public static int TYPE_GAME = 1;// 游戏标识

	private View view;
	private ViewPager viewPager;
	private ImageView searchView;
	/**
	 * Count id of the last reported tab; it is 0 until mofangOnResume first runs.
	 */
	private int countId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and initView run once per instance because the view is cached, so setFragment
		// never adds duplicate tabs; a reused view is detached from its old parent.
		if (view == null) {
			view = inflater.inflate(R.layout.apply_main_fragment, null);
			initView(view);
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void initView(View view) {
		// Must run before MyPagerAdapter is built, since the adapter receives the fragments list.
		setFragment();
		viewPager = (ViewPager) view.findViewById(R.id.apply_viewpager);
		searchView = (ImageView) view.findViewById(R.id.apply_btn_search);
		tabIndicator = (PagerIndicator) view
				.findViewById(R.id.apply_pager_indicator);
		adapter = new MyPagerAdapter(getChildFragmentManager(), fragementsName,
				fragments, viewPager);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(0);
		setListener();

	}

	private void setFragment() {
		String categoryUrl = Interface.APPLY_CATEGORYS_URL;
		applyAtegorysFragment = ApplyGameCategorysFragment.getInstance(
				categoryUrl, R.layout.apply_category_fragment, "apply",
				Env.APPLY_CATEGORY);
		String url = Interface.APPLY_CHOICE_URL;
		applyChoiceFragment = ApplyGameChoiceFragment.getInstance(url,
				"applyChoiceFragment", R.layout.apply_choic_fragment,
				Env.APPLY_CHOICE);
		fragments.add(applyChoiceFragment);
		fragments.add(applyAtegorysFragment);

	}

	@Override
	public void setListener() {
		searchView.setOnClickListener(clickListener);
		tabIndicator.setOnPageChangeListener(onPageChangeListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(searchView)) {
				Bundle b = new Bundle();
				b.putInt(Env.CHANNEL_ID, 1402);
				b.putInt(Env.COUNT_ID, countId);
				IntentUtils.startActivity(getActivity(), SearchActivity.class,
						b);
			}
		}
	};

	@Override
	public void loadData(boolean isLoadMore) {

	}

	@Override
	public void getBundle() {

	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			mofangOnResume(arg0);
		}
	};

	public void onResume() {
		super.onResume();
		// The child fragments' onResume is called directly, in addition to the calls the fragment
		// manager makes. Both children exist only after initView, so this relies on onCreateView
		// having run first.
		applyChoiceFragment.onResume();
		applyAtegorysFragment.onResume();
		int item = viewPager.getCurrentItem();
		mofangOnResume(item);
	}

	/**
	 * Maps a tab position to a page name and a count id. For example, item 1 reports the category
	 * page and sets countId to Env.APPLY_CATEGORY. Any other position leaves countId as it was,
	 * and that value is counted again if it is positive.
	 */
	private void mofangOnResume(int item) {
		switch (item) {
		case 0:
			Logs.i("msg", "应用-精选");
			Mofang.onResume(getActivity(), "应用-精选");
			countId = Env.APPLY_CHOICE;
			break;
		case 1:
			Logs.i("msg", "应用-分类");
			Mofang.onResume(getActivity(), "应用-分类");
			countId = Env.APPLY_CATEGORY;
			break;
		}
		if (countId > 0) {
			CountUtils.incCounterAsyn(countId);
		}
	}

	@SuppressWarnings("static-access")
	public void onPause() {
		super.onPause();
		Mofang.onPause(getActivity());
	}

}
