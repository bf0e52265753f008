package cn.com.fentara.android.browser.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.manage.service.NotifyUpdateService;
import cn.com.fentara.android.browser.manage.service.UpdateUtil;
import cn.com.fentara.android.browser.model.UpdateAppInfo;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

import java.util.List;

@SuppressLint("ValidFragment")
public class MainTabFragment extends BaseFragment {
	

	private static FragmentManager fragmentManager;
	
	private ViewGroup[] viewGroups;
	protected MainActivity mainActivity;
	private LayoutInflater inflater;
	public static FragmentTabHost tabHost;
	private boolean isNeedJump=false;
	private View rootView;
	
	public MainTabFragment() {
	}

	public MainTabFragment(boolean isNeedJump) {
		this.isNeedJump = isNeedJump;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity=(MainActivity) getActivity();
		fragmentManager = getChildFragmentManager();
		for(int i=0; i<TabConfig.tab_class.length; i++)
		{
			TabConfig.tab_tags[i] = TabConfig.tab_class[i].getSimpleName();//获取tag的key值
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.inflater=inflater;
    	rootView=inflater.inflate(R.layout.main_activity, null);
    	initView();
    	startUpdate();
		return rootView;
    }

	@SuppressLint("NewApi")
	private void initView() {
		tabHost = (FragmentTabHost)rootView.findViewById(android.R.id.tabhost);
	    tabHost.setup(getActivity(), fragmentManager, R.id.realtabcontent);
		setEachTabBgRes(TabConfig.tab_class.length);
		if(Build.VERSION.SDK_INT > 10){
			tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		
		tabHost.setBackgroundResource(R.drawable.app_maintab_background);
		ViewGroup.LayoutParams lp = tabHost.getTabWidget().getLayoutParams();
		if (lp != null){
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = Env.tabHeight;
			tabHost.getTabWidget().setLayoutParams(lp);
		}
		SkinUtils.setSkin(getActivity(), tabHost.getTabWidget(), "app_maintab_background.png");
		for(int i=0;i<TabConfig.tab_class.length;i++)
		{
			TabHost.TabSpec tSpecInfor = tabHost.newTabSpec(TabConfig.tab_tags[i]);
			tSpecInfor.setIndicator(viewGroups[i]);
			tSpecInfor.setContent(new TabContent(mainActivity));
			tabHost.addTab(tSpecInfor, TabConfig.tab_class[i], null);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int len = tabHost.getTabWidget().getChildCount();
				for(int i=0; i<len; i++) {
					// 处理Tab的各种样式的变化
					if(Env.appID != 7){
						FrameLayout tabIndicator = (FrameLayout) tabHost.getTabWidget().getChildAt(i);
						ImageView tabView=(ImageView) tabIndicator.findViewById(R.id.tab_icon);
						if(tabHost.getCurrentTab() == i) {
							tabView.getLayoutParams();
						} else {
							tabView.setBackgroundResource(TabConfig.tab_images[i]);
						}
					}
				}
				//各Tab点击统计
				if(tabId.equals(TabConfig.tab_class[0].getSimpleName())){
					Mofang.onEvent(mainActivity, "tab_click", "推荐");
					MainActivity.changeSlidingMenuState(MainActivity.ALL_UNAVAILABLE);
				} else if(tabId.equals(TabConfig.tab_class[1].getSimpleName())){
					Mofang.onEvent(mainActivity, "tab_click", "应用");
					MainActivity.changeSlidingMenuState(MainActivity.ALL_UNAVAILABLE);
				} else if(tabId.equals(TabConfig.tab_class[2].getSimpleName())){
					Mofang.onEvent(mainActivity, "tab_click", "游戏");
					MainActivity.changeSlidingMenuState(MainActivity.ALL_UNAVAILABLE);
				} else if(tabId.equals(TabConfig.tab_class[3].getSimpleName())){
					Mofang.onEvent(mainActivity, "tab_click", "榜单");
					MainActivity.changeSlidingMenuState(MainActivity.ALL_UNAVAILABLE);
				} else if(tabId.equals(TabConfig.tab_class[4].getSimpleName())){
					Mofang.onEvent(mainActivity, "tab_click", "管理");
					MainActivity.changeSlidingMenuState(MainActivity.ALL_UNAVAILABLE);
				}
			}
		});
		
		Intent intent=mainActivity.getIntent();
		changeTab(intent);
		
		//侧滑
		MainActivity.changeSlidingMenuState(MainActivity.ALL_UNAVAILABLE);
		if(isNeedJump){
			changeTabToManager();
			isNeedJump=false;
		}
	}
	
	public void changeTabToManager() {
		Logs.v("wb","changetab");
		if(tabHost !=null){
			 Logs.v("wb","changetab tab");
			 tabHost.setCurrentTab(4);
		}
	}
	
	public void changeTab(Intent intent){
		if (intent != null && intent.getBooleanExtra(NotifyUpdateService.NOTIFICATION_KEY, false)) {
			mainActivity.setIntent(intent);
			if(this!=null){
				changeTabToManager();
			}
		} else if (intent != null && intent.getBooleanExtra("key", false)) {
			mainActivity.setIntent(intent);
			if(this!=null){
				changeTabToManager();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		if (rootView != null && tabHost == rootView.findViewById(android.R.id.tabhost)) {
			tabHost = null;
		}
		super.onDestroyView();
	}
	
	private void startUpdate() {
		UpdateUtil.checkUpdate(mainActivity, new UpdateUtil.UpdateInfoHandler() {
			@Override
			public void onSuccess(List<UpdateAppInfo> updateAppInfos) {
				if (updateAppInfos != null && updateAppInfos.size() > 0) {
					setTabMessageTagVisiable(View.VISIBLE);
				} else {
					setTabMessageTagVisiable(View.GONE);
				}
			}

			@Override
			public void onFailue() {}

		});
	}
	
	public void setTabMessageTagVisiable(int visiable) {
		ImageView messageTab = (ImageView) viewGroups[4].findViewById(R.id.app_message_view);
		messageTab.setVisibility(visiable);
	}
	

	private void setEachTabBgRes(int len){
		viewGroups=new ViewGroup[len];
		for(int i=0;i<len;i++)
		{
			viewGroups[i]=(ViewGroup) inflater.inflate(R.layout.tab_indicator, null);
		    ImageView inforTab=(ImageView) viewGroups[i].findViewById(R.id.tab_icon);
			inforTab.setBackgroundResource(TabConfig.tab_images[i]);
		}
	}
}
