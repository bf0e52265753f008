/*
 * Shows the detail page for one recommended topic: a wide banner image, a description text and a
 * grid of downloadable apps. onCreate reads the topic id and counter id from the intent, then
 * initView wires the views, builds the grid adapter over the shared beans list, starts the JSON
 * request and registers the download and install receivers. The response handler syncs with the
 * download database, appends the topic's items to beans and switches between the grid and a
 * tappable retry view. The response path and the background install-status thread both lock on
 * beans, and onDestroy unregisters both receivers and removes the activity from
 * RecommendMainFragment.activities.
 */
package cn.com.fentara.android.browser.recomment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.RecommendDetailItemBean;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;
import cn.com.fentara.android.browser.recomment.adapter.RecommendDetailsAdapter;
import cn.com.fentara.android.browser.recomment.business.RecommentHomeService;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.recomment.wedgit.MyGridView;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendDetailsActivity extends BaseMultiImgActivity implements
		BaseFragmentProcessListener {
	private String specialId;
	private int countId;
	private TextView tvTopicTitle;
	private LinearLayout llBack;
	private ProgressBar progressBar;
	private LinearLayout exceptionView;
	private MyGridView gv;
	private LinearLayout lableTop;
	private TextView tv;
	private String url;
	private RecyclingImageView iv;
	private RecommendDetailsAdapter adapter;
	/**
	 * Backing list of the grid; the adapter, the download receiver and the install-status thread
	 * are all given this same instance, so it is appended to rather than replaced.
	 */
	private List<DownloadFile> beans = new ArrayList<DownloadFile>();
	private ScrollView sv;
	/**
	 * Remembered from the last loadData call; showOrHideExceptionView scrolls back to the top only
	 * when it is false.
	 */
	private boolean isLoadMore;
	private DownloadReceiver downloadReceiver;
	private ImageFetcher bigImageFetcher;// 独立的大图加载和缓存管理器
	private RecommentHomeService homeService;
	/**
	 * Key under which the install/uninstall receiver is registered in initView and unregistered
	 * again in onDestroy.
	 */
	private String key = RecommendDetailsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置图片加载尺寸
		setLoadedImgSize((int) this.getResources().getDimension(
				R.dimen.small_img_list_w), (int) this.getResources()
				.getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h),
				(int) getResources().getDimension(R.dimen.big_img_list_bg_h), R.drawable.app_listview_item_default);
		setContentView(R.layout.recommend_details_activity);
		// Must run before initView: loadData builds its request from specialId, and the adapter is
		// built with countId.
		getBundle();
		homeService = new RecommentHomeService(this);
		initView(null);
		// Added so RecommendMainFragment.removeAllFragment can finish this activity; onDestroy
		// takes it out of the list again.
		RecommendMainFragment.activities.add(this);
	}

	/*
	 * 处理栏目点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 返回
			if (v.equals(llBack)) {
				onBackPressed();
			}else if(v.equals(exceptionView)){//异常视图点击
				// Tapping the error view retries the first-page load, with the spinner shown until
				// showOrHideExceptionView hides it.
				progressBar.setVisibility(View.VISIBLE);
				loadData(false);
			}
		}
	};

	@Override
	public void initView(View view) {
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		progressBar.setVisibility(View.VISIBLE);
		exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		lableTop = (LinearLayout) findViewById(R.id.lable_top);
		iv = (RecyclingImageView) findViewById(R.id.iv);
		sv = (ScrollView) findViewById(R.id.sv);
		tv = (TextView) findViewById(R.id.tv);
		gv = (MyGridView) findViewById(R.id.gv);

		// 设置图片
		setPicAndText();
		// 设置顶栏
		setLableTop(lableTop);
		// 设置GridView
		setGrideView();
		// 设置事件监听
		setListener();
		// 获取数据
		loadData(false);
		//注册监听
		downloadReceiver = DownloadUtils.registListener(this, beans, gv, adapter);
		// 注册应用安装和卸载监听
		DownloadUtils.registerInstallAndUninstallReceiver(
				new InstallCallBack() {
					@Override
					public void updataUI() {
						// Install status is recomputed off the UI thread while holding the beans
						// lock, and the grid refresh is posted back to the UI thread only if the
						// activity is not finishing.
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (beans) {
									int size = beans.size();
									for (int i = 0; i < size; i++) {
										ProgressUtil.initInstallStatus(beans
												.get(i), RecommendDetailsActivity.this,
												beans, i);
									}
								}
								if (!RecommendDetailsActivity.this.isFinishing()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											adapter.notifyDataSetChanged();
										}
									});
								}
							}
						}).start();
					}
				}, RecommendDetailsActivity.this, key);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/*
	 * 设置顶栏
	 */
	private void setLableTop(LinearLayout lableTop) {
		tvTopicTitle = (TextView) lableTop.findViewById(R.id.tv_topic_title);
		tvTopicTitle.setText("详情");
		llBack = (LinearLayout) lableTop.findViewById(R.id.ll_back);
	}

	/**
	 * 设置图片
	 */
	private void setPicAndText() {
		ImageFetcherUtils.BuildParams buildParam = new ImageFetcherUtils.BuildParams();
		// Banner keeps a 750:320 aspect; for example a 1080 px wide screen gives 1080 * 320 / 750
		// = 460 px height after integer division.
		buildParam.setImgSize(Env.screenWidth, Env.screenWidth * 320 / 750);
		buildParam.setFadeOut(true);
		bigImageFetcher = ImageFetcherUtils.instanceImageFecher(
				getApplicationContext(), getSupportFragmentManager(),
				buildParam);
		bigImageFetcher.setLoadingImage(R.drawable.app_thumb_default_750_320);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Env.screenWidth - DisplayUtils.convertDIP2PX(this, 0),
				Env.screenWidth * 320 / 750);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(lp);
		bigImageFetcher.loadImage(url, iv, Env.isSaveFlow);
	}

	/*
	 * 设置GridView
	 */
	private void setGrideView() {
		// The adapter is built only once, so repeated calls just reattach the same adapter and the
		// same beans list.
		if (adapter == null) {
			adapter = new RecommendDetailsAdapter(beans, imageFetcher,
					RecommendDetailsActivity.this, countId);
		}
		gv.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		llBack.setOnClickListener(onClickListener);
		exceptionView.setOnClickListener(onClickListener);
	}

	@Override
	public void loadData(boolean isLoadMore)  {
		this.isLoadMore = isLoadMore;
		// The request URL is the detail endpoint plus specialId; if the intent had no "id", Java
		// string concatenation makes the URL end in "null".
		String url = Interface.RECOMMEND_DETAIL_URL + specialId;
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, 3600, true);
		AsyncDownloadUtils.getJson(this, url, cacheParams, getMessageHandle);
	}

	private AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(final int statusCode, final JSONObject response) {
			// The JSON is parsed only after ProgressUtil.syncDataBase hands back the stored
			// download list, and getDetailBean receives both the response and that list.
			ProgressUtil.syncDataBase(new ProgressUtil.DataBaseListener() {
				@Override
				public void updataItem(List<DownloadFile> beans) {
					RecommendDetailItemBean bean = homeService.getDetailBean(
							response, beans);
					// A null bean leaves beans unchanged, so the error view appears unless an
					// earlier load already filled the list.
					if (bean != null) {
						// 设置图片
						String url = bean.getImage();
						bigImageFetcher
								.loadImage(url, iv, Env.isSaveFlow);
						tv.setText(bean.getDcrp());
						List<DownloadFile> data = bean.getData();
						synchronized (RecommendDetailsActivity.this.beans) {
							if (data != null) {
								// Items are appended and the list is never cleared first, so a
								// second successful load adds to the existing entries.
								RecommendDetailsActivity.this.beans.addAll(data);
							}
						}
					}
					showOrHideExceptionView();
					adapter.notifyDataSetChanged();
				}
			}, RecommendDetailsActivity.this);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			// On failure beans is untouched; with an empty list this reveals the error view, whose
			// click listener retries the load.
			showOrHideExceptionView();
		}
	};

	@Override
	public void getBundle() {
		Bundle bundle = getIntent().getExtras();
		specialId = bundle.getString("id");
		countId = bundle.getInt(Env.COUNT_ID);
		// The counter is bumped only for positive ids; a missing int extra reads as 0 and is
		// skipped.
		if (countId > 0) {
			CountUtils.incCounterAsyn(countId);
		}
	}

	@Override
	protected void onResume() {
		Logs.i("path", "专题详情页");
		Mofang.onResume(this, "专题详情页");
		super.onResume();

	}

	/**
	 * 显示或者隐藏异常视图
	 */
	private void showOrHideExceptionView() {
		// INVISIBLE keeps the spinner's space in the layout, while the grid and error view use
		// GONE and give theirs up.
		progressBar.setVisibility(View.INVISIBLE);
		if(beans != null&&beans.size()>0){
			gv.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		}else{
			gv.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}
		if (!isLoadMore) {// 如果不是加载更多，需要重新定位到顶部
			// The scroll to the top is delayed by 100 ms and posted on a new Handler, so it runs
			// after the visibility changes above have been handled.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sv.scrollTo(0, 0);
				}
			}, 100);
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销监听器
		DownloadUtils.unRegistRecveive(this,  downloadReceiver);
		//注销安装监听器
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
		RecommendMainFragment.activities.remove(this);
	}

	@Override
	protected void onPause() {
		Mofang.onPause(this);
		super.onPause();
	}
}
