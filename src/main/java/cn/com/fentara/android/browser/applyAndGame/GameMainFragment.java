/*
 * Shows the game home screen as a two-page ViewPager: a picks page at index 0 and a category page
 * at index 1, with a tab indicator and a search button above it. The view and both child fragments
 * are built once per instance and reused on later onCreateView calls. Selecting a page or resuming
 * the fragment goes through mofangOnResume, which reports the page name to Mofang and records that
 * page's counter id in countId. The search button then forwards the recorded countId.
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

/**
 * 游戏主页（精选、分类）
 * 
 */
public class GameMainFragment extends BaseMultiImgFragment implements BaseFragmentProcessListener{

	/**
	 * Root view, inflated only once and returned again on later onCreateView calls, so initView
	 * and setFragment also run once per instance.
	 */
	private View view;
	private ViewPager viewPager;
	/** ViewPager导航指示器 */
	private PagerIndicator tabIndicator;
	/** 顶部导航搜索按钮 */
	private ImageView searchView;
	/** ViewPager的适配器 */
	private MyPagerAdapter adapter;
	/** 滑动标题集 */
	private String[] fragementsName = { "精选", "分类" };
	/** fragment集合 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	// 分类
	private ApplyGameCategorysFragment gameCategorysFragment;
	// 精选
	private ApplyGameChoiceFragment gameChoiceFragment;
	
	/**
	 * Counter id of the page last reported by mofangOnResume; stays 0 until a page has been
	 * reported.
	 */
	private int countId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.game_main_fragment, null);
			initView(view);
		} else {
			// A view can have only one parent, so a reused view must be detached from its old
			// container before the framework attaches it again; removeAllViewsInLayout clears
			// every child of that container, not just this view.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void initView(View view) {
		// Must run before the adapter is built, because the adapter reads the fragments list
		// passed to it.
		setFragment();
		viewPager = (ViewPager) view.findViewById(R.id.game_viewpager);
		searchView = (ImageView) view.findViewById(R.id.game_btn_search);
		tabIndicator = (PagerIndicator) view.findViewById(R.id.game_pager_indicator);

		// Child fragment manager so the two pages are owned by this fragment rather than by the
		// activity.
		adapter = new MyPagerAdapter(getChildFragmentManager(), fragementsName, fragments,viewPager);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(0);
		setListener();
	}

	private void setFragment() {
		// 游戏分类
		String categoryUrl = Interface.GAME_CATEGORYS_URL;
		gameCategorysFragment = ApplyGameCategorysFragment.getInstance(categoryUrl,
				R.layout.game_category_fragment, "game", Env.GAME_CATEGORY);
		// 游戏精选
		String url = Interface.GAME_CHOICE_URL;
		gameChoiceFragment = ApplyGameChoiceFragment.getInstance(url, "GameChoiceFragment",
				R.layout.game_choice_fragment, Env.GAME_CHOICE);
		// Insertion order must match fragementsName and the case numbers in mofangOnResume: index
		// 0 is picks and index 1 is categories.
		fragments.add(gameChoiceFragment);
		fragments.add(gameCategorysFragment);
	}

	@Override
	public void setListener() {
		searchView.setOnClickListener(clickListener);
		tabIndicator.setOnPageChangeListener(onPageChangeListener);
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Reports the newly shown page, e.g. swiping to index 1 logs the category page name
			// and sets countId to Env.GAME_CATEGORY.
			mofangOnResume(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(searchView)) {
				Bundle bundle = new Bundle();
				bundle.putInt(Env.CHANNEL_ID, 1403);
				// Passes the counter id of the page currently shown, so search gets a different id
				// depending on the active tab.
				bundle.putInt(Env.COUNT_ID, countId);
				IntentUtils.startActivity(getActivity(), SearchActivity.class,bundle);
			}
		}
	};

	@Override
	public void loadData(boolean isLoadMore) {
	}

	@Override
	public void getBundle() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The children are resumed directly from here; this relies on initView having created them
		// in onCreateView, which runs before onResume.
		gameChoiceFragment.onResume();
		gameCategorysFragment.onResume();
		
		// 使用Mofang对象实现页面name的分割，
		int item=viewPager.getCurrentItem();
		mofangOnResume(item);
		
	}
	
	
	private void mofangOnResume(int item){
		// Case numbers follow the order of the fragments list; any other index leaves countId as
		// it was.
		switch (item) {
		case 0:
			Logs.i("msg", "游戏-精选");
			Mofang.onResume(getActivity(), "游戏-精选");
			countId=Env.GAME_CHOICE;
			break;
		case 1:
			Logs.i("msg", "游戏-分类");
			Mofang.onResume(getActivity(), "游戏-分类");
			countId=Env.GAME_CATEGORY;
			break;

		default:
			break;
		}
		// The counter is incremented only for an id above zero.
		if(countId>0){
			CountUtils.incCounterAsyn(countId);
		}
	}
	
}
