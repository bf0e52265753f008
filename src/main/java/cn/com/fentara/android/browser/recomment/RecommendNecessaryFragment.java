/*
 * Shows a list of recommended app categories, each with its own downloadable items, and keeps each
 * item's download and install state current. onCreateView inflates the layout once and reuses it
 * after that. initView plays a fade-in, and only when it ends does it look up the views, attach
 * the adapter, start the JSON load and register the download receiver and the install/uninstall
 * callback. The shared beans list feeds the adapter, and the network handler, the receiver and a
 * worker thread all update it. onResume and onPause install and clear the activity's back handler,
 * and goBack fades out before popping the parent's back stack.
 */
package cn.com.fentara.android.browser.recomment;

import android.content.Context;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.model.RecommendNecessaryBean;
import cn.com.fentara.android.browser.model.RecommendNecessaryItemBean;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.adapter.RecommendNecessaryAdapter;
import cn.com.fentara.android.browser.recomment.business.RecommentHomeService;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.search.SearchActivity;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 装机必备Fragment
 *
 */
public class RecommendNecessaryFragment extends BaseMultiImgFragment  implements  BaseFragmentProcessListener, View.OnTouchListener{
	/**
	 * Statistics id: onCreate sets it, and both the visit counter and the search screen's bundle
	 * use it.
	 */
	private int countId;
	private View view;
	/**
	 * Set when the exit animation starts, so that later back presses during or after the fade are
	 * ignored.
	 */
	private boolean isHaveBack = false;
	/**  服务  */
	private RecommentHomeService homeService;
	/** 返回按钮  */
	private LinearLayout llBack;
	
	/** ListView  */
	private ListView listView;
	private ProgressBar progressBar;
	/** 异常页面  */
	private LinearLayout exceptionView;
	
	/** 布局  */
	private LinearLayout labTop;
	/** 搜索  */
	private ImageView ivTopicSeach;
	private TextView tvTopicTitle;
	
	/** 适配器  */
	private RecommendNecessaryAdapter adapter;
	/**
	 * The list the adapter holds; it is filled in place and never replaced, so
	 * notifyDataSetChanged sees new categories.
	 */
	private List<RecommendNecessaryItemBean> beans = new ArrayList<RecommendNecessaryItemBean>();
	private DownloadReceiver downloadReceiver;
	/**
	 * The same key registers the install/uninstall callback and unregisters it in onDestroy.
	 */
	private String key = "RecommendNecessaryFragment";	// 安装卸载广播注册的key
	
	private boolean isFirst = true;

	/**
	 * 加载数据返回
	 */
	private AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(final int statusCode, final JSONObject response) {
			// The parsed response is combined with the stored download records, so each item shows
			// its saved progress.
			ProgressUtil.syncDataBase(new ProgressUtil.DataBaseListener() {
				@Override
				public void updataItem(List<DownloadFile> data) {
					RecommendNecessaryBean necessaryBean = homeService.getNecessaryBean(response, data);
					
					if(necessaryBean != null) {
						List<RecommendNecessaryItemBean> categorys = necessaryBean.getCategorys();
						
						if(categorys != null && categorys.size() > 0) {
							// Appends rather than replaces; a retry only runs while the list is
							// empty, so the categories are not doubled.
							beans.addAll(categorys);
						}
					}
					
					showOrHideExceptionView();
					adapter.notifyDataSetChanged();
				}
			}, getActivity());
		}
		
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			
			// The list is still empty on failure, so this shows the clickable error view.
			showOrHideExceptionView();
		}
	};
	
	/**
	 * 点击事件
	 */
	android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(llBack)) {	// 返回按钮
				goBack();
			} else if(v.equals(exceptionView)) {	// 异常页面
				// A click on the error view retries the load and shows the spinner until the
				// handler hides it again.
				progressBar.setVisibility(View.VISIBLE);
				loadData(false);
			} else if(v.equals(ivTopicSeach)) {	// 搜索
				Bundle bundle = new Bundle();
				bundle.putInt(Env.COUNT_ID, countId);
				IntentUtils.startActivity(getActivity(),SearchActivity.class, bundle);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the thumbnail size before the base class's onCreate runs; the placeholder size and
		// drawable are set after it.
		setLoadedImgSize(
				(int)getResources().getDimension(R.dimen.small_img_list_w),
				(int)getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h), (int) getResources().getDimension(R.dimen.big_img_list_bg_h),
				R.drawable.app_listview_item_default);
		countId = Env.recommed_nece;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeService = new RecommentHomeService(getActivity());
		
		// The inflated view is kept across view recreations so the list and its data survive.
		if(view == null) {
			// Inflating with a null root means the layout's root parameters are not taken from the
			// container.
			view = inflater.inflate(R.layout.recommend_necessary_fragment, null);
			initView(view);
		} else {
			ViewGroup vp = (ViewGroup)view.getParent();
			if(vp != null) {
				// Detaches the cached view from its old parent, because Android will not add a
				// view that already has a parent.
				vp.removeAllViewsInLayout();
			}
		}
		return view;
	}

	/**
	 * 初始化组件
	 * @param view
	 */
	@Override
	public void initView(final View view) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_fade_in);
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
				// These views are first looked up here, so showOrHideExceptionView and setListener
				// must not run before the fade-in ends.
				progressBar = (ProgressBar)view.findViewById(R.id.loading_progress);
				progressBar.setVisibility(View.VISIBLE);
				
				exceptionView = (LinearLayout)view.findViewById(R.id.exceptionView);
				
				listView = (ListView)view.findViewById(R.id.lv);
				
				labTop = (LinearLayout)view.findViewById(R.id.lable_top);
				// Runs before setListener because it assigns llBack, which setListener uses.
				setLableTop(labTop);
				
				setListView();
				setListener();
				loadData(false);
				
				IntentFilter intentFilter = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
				downloadReceiver = new DownloadReceiver(new DownloadReceiver.ReceiverListener() {
					@Override
					public void receive(DownloadFile df, String speed, String lift) {
						// For each category, the broadcast file is merged into that category's
						// list, and the row adapter is refreshed if the list holds its id.
						for (int i = 0; i < beans.size(); i++) {
							
							final List<DownloadFile> data = beans.get(i).getData();
							
							//更新下载对象
							DownloadUtils.updateList(data,df);
							
							// Locks the list that the install worker thread also walks, so the two
							// never change it at the same time.
							synchronized (data) {
								for (DownloadFile downloadFile : data) {
									if(df.getId().equals(downloadFile.getId())) {
										// Row adapters are keyed by the category index as a
										// string; category 2 uses the key "2".
										RecommendNecessaryAdapter.ItemDataAdapter itemDataAdapter = adapter.getItemAdapterMap().get(i+"");
										if(itemDataAdapter != null) {
											adapter.getItemAdapterMap().get(i+"").notifyDataSetChanged();
										}
									}
								}
							}
						}
					}
					
				});
				getActivity().registerReceiver(downloadReceiver, intentFilter);
				DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {
					
					@Override
					public void updataUI() {
						// The install status of every item is recomputed off the UI thread, and
						// only the final refresh is posted back.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Set<Map.Entry<String, RecommendNecessaryAdapter.ItemDataAdapter>> entrySet = adapter.getItemAdapterMap().entrySet();
								for (Map.Entry<String, RecommendNecessaryAdapter.ItemDataAdapter> entry : entrySet) {
									RecommendNecessaryAdapter.ItemDataAdapter dataAdapter = entry.getValue();
									final List<DownloadFile> data = dataAdapter.getData();
									
									synchronized (data) {
										int len = data.size();
										for (int pos = 0; pos < len; pos++) {
											DownloadFile downloadFile = data.get(pos);
											ProgressUtil.initInstallStatus(downloadFile, getActivity(), data, pos);
										}
									}
								}
								// Skips the UI refresh if the fragment is detached or its activity
								// is closing, since getActivity would then be null or dying.
								if(getActivity() !=null && !getActivity().isFinishing()){
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											adapter.notifyDataSetChanged();
										}
									});
								}
							}
						}).start();
					}
				}, getActivity(),key);
			}
		});
	}
	
	/**
	 * 给listView添加适配器
	 */
	private void setListView() {
		if(adapter == null) {
			adapter = new RecommendNecessaryAdapter(getActivity(), beans,imageFetcher,Env.recommed_nece);
		}
		// The adapter is created only once, so a later call reuses it and its row-adapter map.
		listView.setAdapter(adapter);
		listView.setHeaderDividersEnabled(false);
	}
	
	/**
	 * 给组件设置监听器
	 */
	@Override
	public void setListener() {
		llBack.setOnClickListener(onClickListener);
		exceptionView.setOnClickListener(onClickListener);
	}
	
	/**
	 * 加载数据
	 * @param isLoadMore true为加载更多，false为刷新
	 */
	@Override
	public void loadData(boolean isLoadMore) {
		// The request asks for the whole list in one response; the load-more flag does not change
		// it.
		String url = Interface.RECOMMEND_NECESS_URL + "&limit=no";
		
		// The response is cached in internal storage with a lifetime of 3600 and the caching flag
		// enabled.
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, 3600, true);
		AsyncDownloadUtils.getJson(getActivity(), url, cacheParams, getMessageHandle);
	}

	/**
	 * 获得从别处传递来的值
	 */
	@Override
	public void getBundle() {
	}
	
	void addTestData() {
	}
	
	/**
	 * 设置头部布局
	 */
	@SuppressWarnings("deprecation")
	private void setLableTop(LinearLayout lableTop) {
		ivTopicSeach = (ImageView)lableTop.findViewById(R.id.iv_topic_seach);
		ivTopicSeach.setOnClickListener(onClickListener);
		ivTopicSeach.setVisibility(View.VISIBLE);
		
		tvTopicTitle = (TextView)lableTop.findViewById(R.id.tv_topic_title);
		tvTopicTitle.setText("装机必备");
		llBack = (LinearLayout)lableTop.findViewById(R.id.ll_back);
	}
	
	/**
	 * 判断显示ListView还是异常页面
	 */
	private void showOrHideExceptionView() {
		// Called after every load attempt: the list shows when any category was loaded, and the
		// error view shows otherwise.
		progressBar.setVisibility(View.INVISIBLE);
		if(beans != null && beans.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on the root view so taps do not fall through to the views beneath
		// this fragment.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Routes the activity's back key to goBack while this fragment is visible; returning true
		// tells the activity the key was handled.
		MainActivity.backListener = new MainActivity.BackListener() {
			
			@Override
			public boolean back() {
				goBack();
				return true;
			}
		};
		
		Logs.i("path", "推荐-装机必备");
		Mofang.onResume(getActivity(), "推荐-装机必备");
		// Clears the home fragment's flag while this screen is shown.
		RecommentHomeFragment.isCount = false;
		
		incCounterAsyn();
	}
	
	private void incCounterAsyn() {
		CountUtils.incCounterAsyn(countId);
		isFirst = false;
	}
	
	
	/**
	 * 返回
	 */
	public void goBack(){
		
		// Stops when the fragment is detached or an exit is already running.
		if (getActivity() == null || isHaveBack)
			return;
		
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_fade_out);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isHaveBack = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			// With a null name this pops the parent's entire child back stack, not just this
			// fragment.
			@Override
			public void onAnimationEnd(Animation animation) {
				((RecommendMainFragment)getParentFragment()).getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				((RecommendMainFragment)getParentFragment()).notificationHomeOnResume();
			} 
		});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears the static back handler, so the activity does not keep calling into a paused
		// fragment.
		MainActivity.backListener = null;
		Mofang.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both registrations made in initView are released here, and the install callback is
		// released by its key.
		DownloadUtils.unRegistRecveive(getActivity(), downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
	}
}
