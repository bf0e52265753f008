/*
 * Shows a paged list of downloadable apps, loaded from a url passed in the arguments, with
 * pull-to-refresh and load-more. The layout is inflated once. View lookup, adapter creation,
 * listener wiring and the first refresh all happen when the entry animation ends, so those fields
 * are null before then. loadData appends a page number to the url. The handler matches the JSON
 * against local download records through ProgressUtil.syncDataBase, then replaces or extends beans
 * and toggles the exception view. beans is shared by the adapter, the download receiver and the
 * install callback's thread, which synchronize on it. onResume routes the back key to goback and
 * onPause removes that route; goback either defers to the activity or animates out and pops the
 * parent's child back stack.
 */
package cn.com.fentara.android.browser.recomment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.model.RecommendHomeBean;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.adapter.DownLoadSimpleAdapter;
import cn.com.fentara.android.browser.recomment.business.RecommentHomeService;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.search.SearchActivity;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RecommedNecessaryPlayFragment extends BaseMultiImgFragment
		implements BaseFragmentProcessListener,View.OnTouchListener {
	private ImageView ivTopicSeach;
	private LinearLayout lableTop;
	private LinearLayout llBack;
	private TextView tvTopicTitle;
	private PullToRefreshListView listView;
	private DownLoadSimpleAdapter adapter;
	
	private View view;
	private LinearLayout exceptionView;
	private ProgressBar progressBar;
	private String tag;
	/**
	 * Page number of the last successful load, restored into pageNo on failure.
	 */
	private int tempPageNo;
	private int countId;
	private RecommentHomeService homeService;
	private List<DownloadFile> beans = new ArrayList<DownloadFile>();
	/**
	 * Set from each response; load-more stops once pageNo reaches it, and while it is 0 no
	 * load-more is sent.
	 */
	private int pageCount = 0;
	private int pageNo = 1;
	private int pageSize = 0;
	/**
	 * The page number is concatenated straight onto this string, so it must end where a number can
	 * follow.
	 */
	private String url;
	private String title;
	private String key = "RecommedNecessaryPlayFragment";
	/**
	 * Set when the exit animation starts, so further back presses during the animation do nothing.
	 */
	private boolean isHaveBack = false;
	private DownloadReceiver downloadReceiver;
	/**
	 * Keeps the first pull refresh from counting a visit, because onResume already counts one.
	 */
	private boolean isFirstIn = true;
	/**
	 * Remembered from the latest loadData so the handler knows whether to replace or append; a
	 * newer request overwrites it.
	 */
	private boolean isLoadMore;
	public RecommedNecessaryPlayFragment() {
	}
	
	/**
	 * A countId above 0 enables visit counting; the no-argument constructor leaves it 0, so
	 * nothing is counted.
	 */
	public RecommedNecessaryPlayFragment(int countId) {
		this.countId = countId;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize((int)getResources().getDimension(R.dimen.small_img_list_w),
				(int)getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h), (int) getResources().getDimension(R.dimen.big_img_list_bg_h), R.drawable.app_listview_item_default);
		// Arguments must carry tag, url and title: onResume calls equals on title and goback calls
		// equals on tag.
		getBundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeService = new RecommentHomeService(getActivity());
		if (view == null) {
			view = inflater.inflate(R.layout.recommend_necessary_play_fragment,
					null);
			initView(view);
		} else {
			ViewGroup vp = (ViewGroup) view.getParent();
			if (vp != null) {
				vp.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(this);
	}
	
	@Override
	public void initView(final View view) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.right_fade_in);
		// All view lookups and setup run in onAnimationEnd, after this animation completes.
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				progressBar = (ProgressBar) view
						.findViewById(R.id.loading_progress);
				exceptionView = (LinearLayout) view
						.findViewById(R.id.exceptionView);
				listView = (PullToRefreshListView) view.findViewById(R.id.lv);
				lableTop = (LinearLayout) view.findViewById(R.id.lable_top);
				progressBar.setVisibility(View.VISIBLE);
				setLableTop(lableTop);
				setListView(listView);
				setListener();
				listView.showHeaderAndRefresh();
				// Registered after setListView so that the adapter passed here is not null.
				downloadReceiver = DownloadUtils.registListener(getActivity(), beans, listView, adapter);
				DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {			
					@Override
					public void updataUI() {
						// Install status is recomputed off the UI thread while holding the beans
						// lock. The redraw is posted back to the UI thread only if the activity is
						// still alive.
						new Thread( new Runnable() {						
							@Override
							public void run() {
								synchronized (beans) {
									int j = beans.size();
									for (int i = 0; i < j; i++) {
										ProgressUtil.initInstallStatus(beans.get(i), getActivity(), beans, i);
									}
								}
								final Activity activity = getActivity();
								if(activity != null && !activity.isFinishing())
									activity.runOnUiThread(new Runnable() {						
										@Override
										public void run() {
											adapter.notifyDataSetChanged();
										}
									});
								} 
						}).start();		
						adapter.notifyDataSetChanged();
					}
				}, getActivity(), key);
			}
		});

	}

	private void setListView(PullToRefreshListView listView) {
		adapter = new DownLoadSimpleAdapter(getActivity(), beans,
				imageFetcher, 2, listView ,countId,"nece_play");
		listView.setAdapter(adapter);
		listView.setTimeTag(tag);
		listView.setHeaderDividersEnabled(false);
		// Load-more starts enabled; a first page shorter than pageSize turns it off in the
		// handler.
		listView.setPullLoadEnable(true); 
		listView.setPullRefreshEnable(true);
	}

	private void setLableTop(LinearLayout lableTop) {
		ivTopicSeach = (ImageView) lableTop.findViewById(R.id.iv_topic_seach);
		ivTopicSeach.setVisibility(View.VISIBLE);
		tvTopicTitle = (TextView) lableTop.findViewById(R.id.tv_topic_title);
		tvTopicTitle.setText(title);
		llBack = (LinearLayout) lableTop.findViewById(R.id.ll_back);
	}

	@Override
	public void setListener() {
		llBack.setOnClickListener(onClickListener);
		listView.setPullAndRefreshListViewListener(pullListener);
		exceptionView.setOnClickListener(onClickListener);
		ivTopicSeach.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves three views and tells them apart by identity.
			if (v.equals(llBack)) {
				goback();
				
			} else if (v.equals(exceptionView)) {
				progressBar.setVisibility(View.VISIBLE);
				// Retrying from the exception view reloads page 1.
				loadData(false);
				
			} else if (v.equals(ivTopicSeach)) {
				Bundle bundle = new Bundle();
				bundle.putInt(Env.COUNT_ID, countId);
				IntentUtils.startActivity(getActivity(), SearchActivity.class,
						bundle);
				
			}
		}
	};

	PullToRefreshListView.PullAndRefreshListViewListener pullListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			if(!isFirstIn){
				incCounterAsyn();
			}
			isFirstIn = false;
			loadData(false);
			
		}

		@Override
		public void onLoadMore() {
			loadData(true);
		
		}
	};

	@Override
	public void loadData(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if(isLoadMore){
			// With pageCount 3: load-more moves pageNo from 1 to 2, then to 3, and the next call
			// only marks the footer as having no more data.
			if(pageNo >= pageCount){
				listView.getmFooterView().isNoMoreData();
				return;
			}
			pageNo++;

		}else{
			// A refresh resets to page 1; the old items are cleared only when new data arrives.
			pageNo = 1;
		}
		Logs.i("msg",url+pageNo);
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, 3600, true);
		AsyncDownloadUtils.getJson(getActivity(), url+pageNo, cacheParams,
				getMessageHandle);
	}

	private AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, final JSONObject response) {
			ProgressUtil.syncDataBase(new ProgressUtil.DataBaseListener() {
				
				@Override
				public void updataItem(List<DownloadFile> list) {					
 					// Parsing happens in the callback so items are matched against the download
 					// records it supplies.
 					RecommendHomeBean playBean = homeService
 							.getNecessaryPlayData(response, list);
 					if (playBean != null) {
 						pageCount = playBean.getPageCount();
 						pageSize = playBean.getPageSize();
 						List<DownloadFile> downloadFiles = playBean.getData();
 						synchronized (beans) {
							if (downloadFiles != null && downloadFiles.size() > 0) {
								// A refresh replaces the contents, and load-more only appends. For
								// example, with pageSize 20, a first page of 12 items turns
								// load-more off. An empty page changes nothing.
								if (!isLoadMore) {
									if (beans != null && beans.size() > 0) {
										beans.clear();
									}
									if (downloadFiles.size() < pageSize) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								}
								beans.addAll(downloadFiles);
							}
						}
 					}
 					showOrHideExceptionView();
 					adapter.notifyDataSetChanged();
 					tempPageNo = pageNo;
					
				}
			}, getActivity());
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			// If page 2 succeeded and load-more raised pageNo to 3 but failed, pageNo returns to 2
			// so the next load-more asks for page 3 again.
			pageNo = tempPageNo;
			showOrHideExceptionView();
			listView.getmFooterView().hide();
		}
	};

	

	@Override
	public void getBundle() {
		Bundle bundle = getArguments();
		tag = bundle.getString("tag");
		url = bundle.getString("url");
		title = bundle.getString("title");
	}

	// Consume all touches so they do not reach the views underneath this fragment
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	private void showOrHideExceptionView() {
		progressBar.setVisibility(View.INVISIBLE);
		if (beans != null && beans.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}
		// Ends the refresh or load-more indicator after either outcome.
		listView.stopLoad();
	}
 
	@Override
	public void onResume() {
		super.onResume();
		// While resumed, the back key goes to goback; onPause clears this static listener.
		MainActivity.backListener = new MainActivity.BackListener() {

			@Override
			public boolean back() {
					goback();
					return true;
				}		 
		};
		Logs.i("msg", "countId=="+countId);
		// The title is checked first, so the countId branches apply only when the title differs.
		if(title.equals("必玩游戏")){
			Logs.i("path", "推荐-必玩游戏");
			Mofang.onResume(getActivity(), "推荐-必玩游戏");
			RecommentHomeFragment.isCount = false;
		}else if(countId == Env.APPLY_CATEGORY){
			Logs.i("msg", "应用-分类列表");
			Mofang.onResume(getActivity(), "应用-分类列表");
			
		}else if(countId == Env.GAME_CATEGORY){
			Logs.i("msg", "游戏-分类列表");
			Mofang.onResume(getActivity(), "游戏-分类列表");
			
		}
		if(listView != null){
			ProgressUtil.isRefresh(listView.getRefreshTime(), listView, 10); 
		} 
		// Every resume counts one visit when countId is above 0.
		incCounterAsyn();
	}
	
	private void incCounterAsyn() {
		if (countId > 0) {
			CountUtils.incCounterAsyn(countId);		
		}
	}
	
	public void goback(){
		if (getActivity() != null) {
			if(!isHaveBack){
				// Any tag other than this class's own name defers to the activity's back handling.
				// That name animates out and requires the parent fragment to be a
				// RecommendMainFragment.
				if (!tag.equals("RecommedNecessaryPlayFragment")) {
					((BaseMultiImgActivity) getActivity()).onBackPressed();
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.right_fade_out);
					view.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							isHaveBack = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						// With a null name, every entry on the child back stack is popped.
						@Override
						public void onAnimationEnd(Animation animation) {
								((RecommendMainFragment) getParentFragment())
								.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
								((RecommendMainFragment) getParentFragment()).notificationHomeOnResume();
						}
					});
					
				}
			}			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing this stops the back key from reaching a fragment that is no longer resumed.
		MainActivity.backListener = null;
		Mofang.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the download receiver and the install/uninstall callback registered in
		// initView.
		DownloadUtils.unRegistRecveive(getActivity(), downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
	}
}
