/*
 * Hosts the recommendation area as a container for child fragments: the home fragment is placed
 * once with replace, and the topic, essentials and must-play screens are pushed on top with add
 * plus a back-stack entry, each push also logging a tab event. The inflated root view is cached
 * and reused across onCreateView calls. The static activities list collects activities such as the
 * topic detail page so that removeAllFragment can remove the pushed fragments and finish every
 * listed activity that is not already finishing.
 */
package cn.com.fentara.android.browser.recomment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

public class RecommendMainFragment extends BaseMultiImgFragment{
	
	private RecommentHomeFragment fragment;
	private View view;
	private RecommedNecessaryPlayFragment fragment2;//必玩游戏
	private RecommendNecessaryFragment fragment3;
	private RecommendTopicFragment fragment4;//精选专题
	//首页界面
	public final static int TYPE_IS_HOME = 1;

	//必玩游戏
	public final static int TYPE_IS_NECES_PLAY = 2;
	
	//管理所有Activity，为了在销毕的时候用
	public static List<Activity> activities = new ArrayList<Activity>();
	
	private boolean isCount = true;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	}
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The root view is inflated only once and then reused; on later calls the old parent's
		 // children are cleared first, because Android does not allow adding a view that still has
		 // a parent.
		 if(view==null){
			 view = inflater.inflate(R.layout.recommend_main_fragment, null);
			 initView();
		 }else{
			 ViewGroup vp = (ViewGroup)view.getParent();  
             if(vp!=null){  
                 vp.removeAllViewsInLayout();  
             }  
		 }
		return view;
	}
	
	 /**
	  * 初始化
	  */
	private void initView(){
		if(fragment == null){
			fragment = new RecommentHomeFragment();
		}
		// commitAllowingStateLoss lets the transaction run even after the host's state was saved,
		// at the cost of this change not being restored with that state.
		getChildFragmentManager().beginTransaction().replace(R.id.recommend_main_fragment, fragment).commitAllowingStateLoss();
	}
	
	/**
	 * 切换到精选专题
	 */
	 public void switchTopicFragment(){
		 // A new fragment is created on every call, so the field holds only the latest instance
		 // and removeAllFragment can remove only that one.
		 fragment4 = new RecommendTopicFragment();
		 getChildFragmentManager().beginTransaction().add(R.id.recommend_main_fragment, fragment4).addToBackStack(null).commitAllowingStateLoss();
		//统计
		Mofang.onEvent(getActivity(),"recommen_tab_clikc","精选专题");
	 }
	 
	 /**
	  * 切换到装机必备
	  */
	public void switchNecessaryFragment() {
		 fragment3 = new RecommendNecessaryFragment();
		 getChildFragmentManager().beginTransaction().add(R.id.recommend_main_fragment, fragment3).addToBackStack(null).commitAllowingStateLoss();
		//统计
		Mofang.onEvent(getActivity(),"recommen_tab_clikc","装机必备");
	 }

	 /**
	  * 切换到必玩游戏
	  */
	public void switchNecessaryPlayFragment() {
		 // The arguments give the must-play fragment its tag, its data endpoint and its title.
		 fragment2 = new RecommedNecessaryPlayFragment(Env.recommed_nece_play);
		 Bundle b = new Bundle();
		 b.putString("tag", "RecommedNecessaryPlayFragment");
		 b.putString("url", Interface.RECOMMEND_NECESS_PLAY_URL);
		 b.putString("title", "必玩游戏");
		 fragment2.setArguments(b);
		 getChildFragmentManager().beginTransaction().add(R.id.recommend_main_fragment, fragment2).addToBackStack(null).commitAllowingStateLoss();
		//统计
		Mofang.onEvent(getActivity(),"recommen_tab_clikc","必玩游戏");
	 }
	 
	public void notificationHomeOnResume(){
		RecommentHomeFragment.isCount = true;
		// fragment is assigned only in initView, so this call is valid only after onCreateView has
		// built the view.
		fragment.onResume();
	}
	
	/**
	 * 移除所有Fragment
	 */
   public void removeAllFragment(){
	   if(fragment2 != null){
		   getChildFragmentManager().beginTransaction().remove(fragment2).commitAllowingStateLoss();
	   }
	   if(fragment3 != null){
		   getChildFragmentManager().beginTransaction().remove(fragment3).commitAllowingStateLoss();
	   }
	   if(fragment4 != null){
		   getChildFragmentManager().beginTransaction().remove(fragment4).commitAllowingStateLoss();
	   }
	   //将所有存在的Activity全部干掉
	   for(Activity activity:activities){
		   if(activity != null && !activity.isFinishing()){
			   activity.finish();
		   }
	   }
  }
}
