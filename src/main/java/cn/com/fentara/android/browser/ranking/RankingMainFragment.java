/*
 * Hosts three ranking pages in a ViewPager with a tab indicator and a search button, and keeps its
 * inflated view across onCreateView calls. onCreate builds an event bean holding one analytics
 * name per page. The adapter, the page-change listener, onPause and onResume each pass that bean
 * to FragmentEventService, mostly with a page index. The static currentTab is written when a page
 * is selected and on resume, and read by the search click handler to pick the count id it sends to
 * SearchActivity. A per-page counter is bumped asynchronously on each page selection and each
 * resume.
 */
package cn.com.fentara.android.browser.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.search.SearchActivity;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.FragmentEventService;
import cn.com.fentara.android.common.widget.PagerIndicator;

import java.util.ArrayList;

/**
 * Main ranking fragment hosting the ranking tabs.
 */
public class RankingMainFragment extends BaseFragment{
	/**
	 * Kept between onCreateView calls, so inflation and initView run only once per fragment
	 * instance.
	 */
	private View view;
	private MyPagerAdapter pageAdapter;
	private ViewPager viewPager;
	private ImageView searchView;
	/**
	 * Static, so it is shared by every instance of this class; it holds a page index from 0 to 2.
	 */
	public static int currentTab = 0;
	/**
	 * The length of this array sets the adapter's page count. A fourth entry would add a page, and
	 * getItem would give it a SpecialRankingFragment because every position above 1 falls to its
	 * else branch.
	 */
	private String[] fragementsName = new String[]{"应用周榜","游戏周榜","特色榜单"};
	private PagerIndicator tabIndicator;
	/**
	 * Built in onCreate, which runs before onCreateView, so the adapter and listeners created in
	 * initView see a non-null bean.
	 */
	private FragmentEventService.FragmentEventServiceBean eventBean;
	
	public RankingMainFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and wires the views; later calls return the cached view.
		if(view == null){
			view = inflater.inflate(R.layout.ranking_main_fragment, null);
			initView();
		}else{
			// A reused view may still be attached to its previous container; clearing that parent
			// detaches it so it can be returned and attached again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBean = new FragmentEventService.FragmentEventServiceBean();
		// Names are ordered to match page indexes 0, 1 and 2, since the event service receives
		// this bean together with a position.
		ArrayList<String> moFangNames = new ArrayList<String>();
		moFangNames.add("榜单-应用周榜");
		moFangNames.add("榜单-游戏周榜");
		moFangNames.add("榜单-特色榜单");
		eventBean.setNameList(moFangNames);
	}

	private void initView() {
		viewPager = (ViewPager) view.findViewById(R.id.ranking_viewpager);
		searchView = (ImageView) view.findViewById(R.id.btn_search);
		tabIndicator = (PagerIndicator) view.findViewById(R.id.ranking_pager_indicator);
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		pageAdapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pageAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(0);
		searchView.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// A currentTab outside 0 to 2 sends the bundle without COUNT_ID.
				if(currentTab==0){
					bundle.putInt(Env.COUNT_ID, Env.APP_RANKING_APPLY);
				}else if(currentTab==1){
					bundle.putInt(Env.COUNT_ID, Env.APP_RANKING_GAMES);
				}else if(currentTab==2){
					bundle.putInt(Env.COUNT_ID, Env.APP_RANKING_SPECIAL);
				}
				IntentUtils.startActivity(getActivity(),SearchActivity.class,bundle);
			}
		});
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The selection is reported first, then currentTab is updated so a later search
				// click counts against the page now shown. For example, swiping to page 1
				// increments APP_RANKING_GAMES.
				FragmentEventService.onPageSelected(getActivity(), eventBean, position);
				currentTab = position;
				if(position==0){//应用
					CountUtils.incCounterAsyn(Env.APP_RANKING_APPLY);
				}else if(position==1&&currentTab==1){//游戏
					CountUtils.incCounterAsyn(Env.APP_RANKING_GAMES);
				}else if(position==2&&currentTab==2){//特色
					CountUtils.incCounterAsyn(Env.APP_RANKING_SPECIAL);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * FragmentStatePagerAdapter may destroy pages and call getItem again, so a fresh fragment is
	 * built and onGetItem reported each time a page is recreated.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int pos) {
			BaseFragment fragment = null;
			// Pages 0 and 1 both use RankingFragment and differ only in their tab and channelId
			// arguments; channelId is autoboxed to an Integer and stored as Serializable.
			if(pos==0){
				fragment = new RankingFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("tab", 0);
				bundle.putSerializable("channelId", 1402);
				fragment.setArguments(bundle);
			}else if(pos==1){
				fragment = new RankingFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("tab", 1);
				bundle.putSerializable("channelId", 1403);
				fragment.setArguments(bundle);
			}else {
				fragment = new SpecialRankingFragment();
			}
			FragmentEventService.onGetItem(getActivity(), eventBean, pos);
			return fragment;
		}
		
		@Override
		public int getCount() {
			return fragementsName.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return fragementsName[position] ;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Reports the page that is visible when the fragment pauses.
		FragmentEventService.onPause(getActivity(), eventBean, viewPager.getCurrentItem());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		FragmentEventService.onResume(getActivity(), eventBean);
		
		// Re-read from the pager, since the static field may have been written by another instance
		// while this one was paused.
		currentTab = viewPager.getCurrentItem();
		if(currentTab==0){//应用
			CountUtils.incCounterAsyn(Env.APP_RANKING_APPLY);
		}else if(currentTab==1){//游戏
			CountUtils.incCounterAsyn(Env.APP_RANKING_GAMES);
		}else if(currentTab==2){//特色
			CountUtils.incCounterAsyn(Env.APP_RANKING_SPECIAL);
		}
		
	}

}
