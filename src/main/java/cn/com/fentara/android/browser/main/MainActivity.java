package cn.com.fentara.android.browser.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailUtils;
import cn.com.fentara.android.browser.inforcenter.InforCenterFragment;
import cn.com.fentara.android.browser.model.AppDetailInfo;
import cn.com.fentara.android.browser.recomment.listener.BackUpListener;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.InitUtils;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.browser.utils.ScanSDCardUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.MofangAlarm;
import cn.com.melneria.appcenter.slidingmenu.lib.SlidingMenu;
import cn.com.melneria.appcenter.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends SlidingFragmentActivity implements BackUpListener {

	/** 侧滑菜单不可滑出 */
	public static final int ALL_UNAVAILABLE = 0x01;
	/** 右侧菜单可滑出 */
	public static final int RIGHT_AVAILABLE = 0x02;

	private long exitTime = 0;
	public static SlidingMenu slidingMenu;
	public static int SLIDINGMENUSTATE = 0;
	private MainTabFragment mainTabFragment;
	private Intent newIntent;
	private static DownloadDBOperate dbOperate;
	private boolean isNeedJump = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		MofangAlarm.startMofangAlarm(getApplicationContext());
		
		setContentView(R.layout.main_slidemenu_layout);
		
		Env.appRunning = true;

		PackageUtil.initInstalledPackages(this);
		
		initView();
		
		if(dbOperate == null){
			dbOperate = new DownloadDBOperate(this); 
		}
		
		checkFromBrowser();
		checkFromSDCard();
		
		initSlidingMenu();
		
		InitUtils.initService(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InitUtils.startPreload(MainActivity.this);
			}
		}, 15000);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		if(uri != null){
			String id = uri.getQueryParameter("id");
			String url = new StringBuilder(String.valueOf(AppDetailUtils.APP_DETAIL_URL)).append("?masterId=").append(id).toString();
			intent.putExtra("key", true);
			if(dbOperate.getDownloadFile(id) == null){
				toDownload(url);
			}else {
				ToastUtils.show(this, "“" + dbOperate.getDownloadFile(id).getName() + "”" + "已存在", Toast.LENGTH_SHORT);
			}
		}
		super.onNewIntent(intent);
		newIntent = intent;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(newIntent !=null){
			changeTab(newIntent);
			newIntent = null;
		}
	}

	private void changeTab(Intent intent) {
		if(mainTabFragment!=null)
			mainTabFragment.changeTab(intent);
	}

	@SuppressLint("NewApi")
	private void initView() {
		Mofang.onEvent(this, "tab_click", "推荐");
	}

	private void initSlidingMenu() {
		// configure the SlidingMenu
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.RIGHT);
		setBehindContentView(R.layout.left_menu_frame);
		slidingMenu.setSlidingEnabled(true);
		
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffset(Env.lefMenuOffset);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setBehindScrollScale(0.2f);
		slidingMenu.setFadeDegree(0.35f);
		// set the Right menu
		
		slidingMenu.setRightMenuOffset(Env.rightMenuOffset);
		slidingMenu.setSecondaryMenu(R.layout.right_menu_frame);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow);
		
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				Mofang.onResume(MainActivity.this, "个人中心");
				CountUtils.incCounterAsyn(10228);
			}
		});
		
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				Mofang.onPause(MainActivity.this);
			}
		});
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		mainTabFragment = new MainTabFragment(isNeedJump);
		fragmentTransaction.replace(R.id.content_frame, mainTabFragment);
		InforCenterFragment inforcenterFragment = new InforCenterFragment();
		fragmentTransaction.replace(R.id.right_menu_frame, inforcenterFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void setTabMessageTagVisiable(int visiable) {
		if(mainTabFragment != null){
			mainTabFragment.setTabMessageTagVisiable(visiable);
		}
	}
	
	public static BackListener backListener = null;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
			} else {
				if (backListener == null || !backListener.back()) {
					if (System.currentTimeMillis() - exitTime > 2000) {
						Toast.makeText(getApplicationContext(), getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						Mofang.onPause(this);
						Env.appRunning = false;
						finish();
					}
				}
			}
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}

		return flag;
	}

	//改变侧滑菜单状态
	public static void changeSlidingMenuState(int state) {
		SLIDINGMENUSTATE = state;
		switch (SLIDINGMENUSTATE) {
		case ALL_UNAVAILABLE:
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
		case RIGHT_AVAILABLE:
			slidingMenu.setMode(SlidingMenu.RIGHT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			break;
		}
	}
	
	public interface BackListener {
		/**
		 * 返回键按下时的监听回掉
		 */
		public boolean back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void backUp() {
	}

	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		Logs.i("event", "arg0"+arg0+"         arg1"+arg1);
		super.onActivityResult(arg0, arg1, arg2);
	}
	
	public void checkFromBrowser() {
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Env.isFirstDownLoad = false;
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				String id = uri.getQueryParameter("id");
				String url = new StringBuilder(String.valueOf(AppDetailUtils.APP_DETAIL_URL)).append("?masterId=").append(id).toString();
				intent.putExtra("key", true);
				if(dbOperate.getDownloadFile(id) == null){
					toDownload(url);
					isNeedJump = true;
				}else {
					ToastUtils.show(this, "“" + dbOperate.getDownloadFile(id).getName() + "”" + "已存在", Toast.LENGTH_SHORT);
					isNeedJump = true;
				}
			}
		}
	}
	
	public void checkFromSDCard() {
		if(Env.isFirstDownLoad){
			new ScanSDCardUtils(MainActivity.this);
		}
	}

	public void toDownload(String url) {
		CacheParams params = new CacheParams(CacheManager.CACHE_INTERNAL, true);
		AsyncDownloadUtils.getJson(getApplication(), url, params, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, final JSONObject response) {
				new Thread() {
					@Override
					public void run() {
						AppDetailInfo appInfo = AppDetailUtils.parseAppDetailInfo(MainActivity.this, response);
						DownloadUtils.onClickDown(MainActivity.this, appInfo);
					}
				}.start();
			}
		});
	}
}
