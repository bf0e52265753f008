/*
 * Detail screen for one app. It reads the app id from either a URI query or intent extras, fetches
 * the detail JSON asynchronously, parses it on a worker thread and then fills the header and a
 * two-page pager of details and user comments on the UI thread. A bottom button shows and acts on
 * the app's numeric download status. That status is kept current by download broadcasts and by an
 * install/uninstall callback registered under a key unique to each instance. onDestroy removes
 * both the broadcast receiver and the callback, and takes the activity out of a shared list of
 * open activities.
 */
package cn.com.fentara.android.browser.appdetail;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.widget.DetailPagerIndicator;
import cn.com.fentara.android.browser.model.AppDetailInfo;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;
import cn.com.fentara.android.browser.recomment.RecommendMainFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.MyViewPager;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.io.File;

import org.json.JSONObject;

public class AppDetailActivity extends BaseMultiImgActivity {
	
	/**
	 * Shared by all instances. It is incremented in onCreate and decremented in onDestroy.
	 */
	private static int totalCount = 0;
	/**
	 * Shared by all instances. It only grows, so each activity gets its own activityId.
	 */
	private static int nextActivityId = 0;
	/**
	 * Counter id from the launching extras. count() only sends an increment when it is positive,
	 * so URI launches, which leave it 0, are never counted.
	 */
	public int countId;
	/**
	 * 当前activity的id，防止在其它广播中清除与其无关的其它广播
	 */
	private int activityId;
	
	private View exceptionView;
	public ProgressBar loadingProgressBar;
	public LinearLayout contentLayout;
	public MyViewPager viewPager;
	private View backView;
	private DetailPagerIndicator indicator;
	private TextView topTitleView;
	private DetailFragment detailFragment;
	private CommentFragment commentFragment;
	public String appId;
	public AppDetailInfo appInfo;
	private RecyclingImageView appIcon;
	private TextView appNameView;
	private TextView downloadCountView;
	private TextView appSizeView;
	private TextView bottomDownloadButton;
	private LinearLayout bottomLayout;
	/**
	 * True for URI launches or when the extra asks for it. Once data loads, a download then starts
	 * on its own if the status is 0 and downloading is allowed.
	 */
	private boolean isAutoLoad = false;
	/**
	 * When set, the pager moves to the comments page (index 1) after the data loads.
	 */
	private boolean toComment = false;
	
	@Override
	public void onCreate(Bundle arg0) {
		// Pixel values, truncated to int, for both setters.
		setLoadedImgSize((int)this.getResources().getDimension(R.dimen.small_img_list_w), (int)this.getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(arg0);

		setLoadingImgSize((int) getResources().getDimension(R.dimen.small_img_list_w), (int) getResources().getDimension(R.dimen.small_img_lis_h), R.drawable.app_listview_item_default);
		
		setContentView(R.layout.app_detail_activity);
		
		Intent intent = getIntent();
		// A launch with a data URI takes the id from its "id" query parameter and always
		// auto-loads. Otherwise every value comes from extras, falling back to null, 0 or false.
		if(intent != null) {
			if(intent.getData() != null) {
				appId = intent.getData().getQueryParameter("id");
				isAutoLoad = true;
			}else{
				appId = intent.getStringExtra("id");
				countId = intent.getIntExtra(Env.COUNT_ID, 0);
				isAutoLoad = intent.getBooleanExtra(URIUtils.URI_AUTOLOAD, false);
				toComment = intent.getBooleanExtra(URIUtils.URI_COMMENT, false);
			}
		}
		// Post-increment: the first activity gets id 0, the next 1, and so on. The value keys this
		// instance's install receiver.
		activityId = nextActivityId++;
		totalCount++;
		
		// The order matters: registerListener and loadData use views that initView looks up, and
		// would hit null fields if called first.
		initView();
		registerListener();
		loadData();
		
		//维护所有打开的activity
		RecommendMainFragment.activities.add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The same "AppDetailActivity" + activityId key used at registration picks out only this
		// instance's install callback.
		unregisterReceiver(downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver("AppDetailActivity" + activityId);
		totalCount --;
		RecommendMainFragment.activities.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "软件详情页");
		Mofang.onEvent(this, "app_detail_count");
		// count() also runs on every resume, when the comments page is selected and when a
		// download starts, so one visit can send several increments.
		count();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	public void count() {
		if(countId > 0) {
			CountUtils.incCounterAsyn(countId);
		}
	}
	
	private void initView() {
		exceptionView = findViewById(R.id.exceptionView);
		loadingProgressBar = (ProgressBar)findViewById(R.id.loading_progress);
		contentLayout = (LinearLayout)findViewById(R.id.content_layout);
		viewPager = (MyViewPager)findViewById(R.id.viewpager);
		backView = findViewById(R.id.ll_back);
		indicator = (DetailPagerIndicator) findViewById(R.id.pager_indicator);
		topTitleView = (TextView)findViewById(R.id.tv_topic_title);
		topTitleView.setText("应用详情");
		appIcon = (RecyclingImageView)findViewById(R.id.app_detail_icon);
		appNameView = (TextView)findViewById(R.id.app_name);
		downloadCountView = (TextView)findViewById(R.id.app_load_count);
		appSizeView = (TextView)findViewById(R.id.app_size);
		bottomDownloadButton = (TextView)findViewById(R.id.bottom_download_btn);
		bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		indicator.setSelectedTextColor(Color.rgb(45, 145, 230));
		indicator.setDefaultTextColor(Color.BLACK);
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(0);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Index 1 is the comments page in MyPagerAdapter.
				if(arg0 == 1) {
					AppDetailActivity.this.count();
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
	
	private void registerListener() {
		backView.setOnClickListener(clickListener);
		exceptionView.setOnClickListener(clickListener);
		bottomDownloadButton.setOnClickListener(clickListener);
		
		IntentFilter intentFilter = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
		registerReceiver(downloadReceiver, intentFilter);
		
		DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {
			
			@Override
			public void updataUI() {
				if(appInfo != null) {
					// Status 5 (shows "open") and -1 (shows "update") are stored as returned. Any
					// other negative status is replaced by 4 if the saved file exists and by 0 if
					// it does not, but only when a save path is known. Non-negative results leave
					// the old status in place. Example: -2 with an existing file becomes 4, so the
					// button turns red and a tap installs.
					int status = PackageUtil.getApkInstalledStatues(appInfo.getPakgeName(), appInfo.getVersionCode());
					if(status == 5
							|| status == -1){
						appInfo.setStatus(status);
					} else if(status < 0) {
						if(!TextUtils.isEmpty(appInfo.getSavePath())) {
							File saveFile = new File(appInfo.getSavePath());
							if(saveFile != null && saveFile.exists()) {
								appInfo.setStatus(4);
							} else {
								appInfo.setStatus(0);
							}
						}
					}
					updateLoadButtonState();
				}
			}
		}, this, "AppDetailActivity" + activityId);

	}
	
	/**
	 * Broadcasts are ignored until views exist and the detail has been parsed. After that, only
	 * events whose id equals appId copy progress, path and package into appInfo.
	 */
	private DownloadReceiver downloadReceiver = new DownloadReceiver(new DownloadReceiver.ReceiverListener() {

        @Override
        public void receive(DownloadFile obj, String downloadStatus, String failMsg) {
            if (bottomDownloadButton == null || appInfo == null)
                return;
            
            if (obj.getId().equals(appId)){
                appInfo.setStatus(obj.getStatus());
                appInfo.setCurrentLength(obj.getCurrentLength());
                appInfo.setTotalLength(obj.getTotalLength());
                appInfo.setSavePath(obj.getSavePath());
                appInfo.setPakgeName(obj.getPakgeName());
                updateLoadButtonState();
            }
        }
    });
	
	/**
	 * Requires a non-null appInfo. Label: 2 shows the current/total percentage, 5 "open", -1
	 * "update", and other values use DownloadUtils' text. Colour: red for 3, 4 and 5, yellow for
	 * -1, blue otherwise. The button is disabled only at status 1.
	 */
	private void updateLoadButtonState() {
		int status = appInfo.getStatus();
		if(status == 2) {
			String percent = ProgressUtil.toPercent(appInfo.getCurrentLength(), appInfo.getTotalLength());
			bottomDownloadButton.setText(percent);
		} else if(status == 5) {
			bottomDownloadButton.setText("打开");
		} else if(status == -1) {
			bottomDownloadButton.setText("更新");
		} else {
			bottomDownloadButton.setText(DownloadUtils.getDisplayFromStatus(appInfo.getStatus()));
		}
		
		if(status == 3
				|| status == 4
				|| status == 5) {
			bottomDownloadButton.setBackgroundResource(R.drawable.manage_bottom_btn_bg_red);
		} else if(status == -1) {
			bottomDownloadButton.setBackgroundResource(R.drawable.manage_bottom_btn_bg_yellow);
		} else {
			bottomDownloadButton.setBackgroundResource(R.drawable.manage_bottom_btn_bg_blue);	
		}
		
		if(status == 1) {
			bottomDownloadButton.setEnabled(false);
		} else {
			bottomDownloadButton.setEnabled(true);
		}
	}
	
	private AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
		
		@Override
		public void onSuccess(int statusCode, final JSONObject response) {
			// Parsing runs on a new thread and the views are updated through runOnUiThread. Until
			// appInfo is assigned, the receiver and button handlers see null and do nothing.
			new Thread() {
				public void run() {
					appInfo = AppDetailUtils.parseAppDetailInfo(AppDetailActivity.this, response);
					runOnUiThread(new Runnable() {
						
						public void run() {
							imageFetcher.loadImage(appInfo.getIconUrl(), appIcon, Env.isSaveFlow);
							
							appNameView.setText(Html.fromHtml(appInfo.getName()).toString());
							int downloadCount = appInfo.getDownLoadNums();
							// Counts above 10000 are shown in units of ten thousand with integer
							// division, so 25000 shows as 2 and exactly 10000 is shown in full.
							if(downloadCount > 10000) {
								downloadCountView.setText("下载量：" + (downloadCount / 10000) + "万");
							} else {
								downloadCountView.setText("下载量：" + downloadCount);
							}
							appSizeView.setText("大小：" + appInfo.getSize());
							
							
							updateLoadButtonState();
							// The fragments exist only once the pager has created them, hence the
							// null checks.
							if(detailFragment != null) {
								detailFragment.fillDataToView();
							}
							if(commentFragment != null) {
								commentFragment.loadData(false, true);
							}
							exceptionView.setVisibility(View.INVISIBLE);
							
							if(isAutoLoad && DownloadSettingUtil.canDownload(AppDetailActivity.this)
									&& appInfo.getStatus() == 0) {
								bottomButonClick();
							}
							if (toComment) {
								indicator.setCurrentItem(1);
							}
						}
					});

				};
			}.start();
		}
		
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			// The exception view stays visible until tapped; clickListener then calls loadData
			// again.
			exceptionView.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(backView)) {
				onBackPressed();
			} else if(v.equals(exceptionView)) {
				loadData();
			} else if(v.equals(bottomDownloadButton)) {
				bottomButonClick();
			}
		}
	};
	
	private void loadData() {
		// appId is appended as is. If no id was found, string concatenation inserts "null".
		String url = AppDetailUtils.APP_DETAIL_URL + "?masterId=" + appId;
		Logs.v("AppDetailActivity","url="+url);
		CacheParams p = new CacheParams(CacheManager.CACHE_INTERNAL,true);
		AsyncDownloadUtils.getJson(getApplication(), url, p, handler);
		// The content stays hidden and the spinner shown until the handler responds.
		contentLayout.setVisibility(View.INVISIBLE);
		loadingProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Nothing happens before the detail is parsed. 4 installs and 5 launches, and a failed launch
	 * redraws the button. Any other status proceeds only if downloading is allowed: the button is
	 * disabled and, for 0 or -1, shows status 1's label and is counted. It is enabled again when a
	 * later broadcast redraws it with a status other than 1.
	 */
	private void bottomButonClick() {
		if(appInfo != null) {
			int status = appInfo.getStatus();
			if(status == 4) {
				ProgressUtil.installApp(AppDetailActivity.this, appInfo);
			} else if(status == 5) {
				ProgressUtil.luachApp(AppDetailActivity.this, appInfo, new LunchAppListener() {
					
					@Override
					public void lunchSuccess() {
						
					}
					
					@Override
					public void lunchFailure() {
						updateLoadButtonState();
					}
				});
			} else if(DownloadSettingUtil.canDownload(this)){
				bottomDownloadButton.setEnabled(false);
				if(status == 0 || status == -1) {
					bottomDownloadButton.setText(DownloadUtils.getDisplayFromStatus(1));
					count();
					Mofang.onEvent(this, "download_click", appInfo.getName());
				}
				DownloadUtils.onClickDown(AppDetailActivity.this, appInfo);
			}
		}
	}
	
	/**
	 * Holds the two page fragments in the activity's fields so that data loading and result
	 * forwarding can reach them.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public Fragment getItem(int arg0) {
			switch (arg0) {
			case 0:
				if (detailFragment == null) {
					detailFragment = new DetailFragment();
					detailFragment.setImageFetcher(imageFetcher);
				}
				
				return detailFragment;
			case 1:
				if(commentFragment == null) {
					commentFragment = new CommentFragment();
				}
				return commentFragment;
			default:
				// getCount returns 2, so the pager asks only for positions 0 and 1.
				return new DetailFragment();
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment the FragmentManager already holds (after
			// recreation, for example) without calling getItem, so the fields are refreshed here
			// to point at the live instances.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				detailFragment = (DetailFragment) item;
			} else if (position == 1) {
				commentFragment = (CommentFragment) item;
			}
			return item;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return "软件详情";
			case 1:
				return "用户评价";
			default:
				return super.getPageTitle(position);
			}
		}
		
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	public int getBottomLayoutHeight()  {
		// Zero for both specs means MeasureSpec.UNSPECIFIED, so this gives the layout's natural
		// height even before it has been laid out.
		bottomLayout.measure(0, 0);
		return bottomLayout.getMeasuredHeight();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 goes to the comments fragment and 0 to the details fragment. Other codes
		// are ignored.
		if (requestCode == 1) {
			commentFragment.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == 0) {
			detailFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
