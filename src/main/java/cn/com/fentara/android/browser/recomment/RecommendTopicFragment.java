/*
 * A child page lists topics ("specials") page by page, and each topic has its own horizontal row
 * of downloadable files. After the entrance animation ends, the views are wired up. A
 * pull-to-refresh or load-more gesture calls loadData, which requests one JSON page. The handler
 * merges the stored download state into that page, appends it to the shared specials list, and
 * switches between the list and the exception view. Download broadcasts and install/uninstall
 * callbacks update the file rows through per-topic adapters keyed by topic index. The back key,
 * the back button and a rightward fling all reach goBack, which plays an exit animation and pops
 * the parent's child back stack.
 */
package cn.com.fentara.android.browser.recomment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.model.RecommendTopicItemBean;
import cn.com.fentara.android.browser.model.Special;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.adapter.RecommendTopicAdapter;
import cn.com.fentara.android.browser.recomment.business.RecommentHomeService;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.recomment.listener.GobackListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.search.SearchActivity;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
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
 * 推荐模块——专题页
 */
public class RecommendTopicFragment extends BaseMultiImgFragment implements
		BaseFragmentProcessListener, View.OnTouchListener,GobackListener {

	/**
	 * Kept across onCreateView calls, so the inflated layout and its state outlive view
	 * recreation.
	 */
	private View view;
	private LinearLayout lableTop;
	private LinearLayout exceptionView;
	private PullToRefreshListView listView;
	private ProgressBar progressBar;
	private RecommendTopicAdapter adapter;
	private RecommentHomeService homeService; // 数据源
	/**
	 * Page last requested, starting at 1; onFailure rolls it back to tempPageNo.
	 */
	private int pageNo = 1;
	/**
	 * Handed to the adapter at construction; the response handler clears and appends to it in
	 * place rather than replacing it.
	 */
	private List<Special> specials = new ArrayList<Special>();
	private TextView tvTopicTitle;
	private ImageView ivTopicSeach;
	/**
	 * Total pages from the latest parsed response; until one arrives it is 0, so load-more stops
	 * at once.
	 */
	private int pageCount;
	/** 上次成功加载的页数 */
	private int tempPageNo;
	private LinearLayout llBack;
	/**
	 * Set by each loadData call and read by the response handler to choose clear-then-add or plain
	 * append; the latest call decides.
	 */
	private boolean isLoadMore; // 是否是加载更多
	private int countId;
	private FrameLayout fl;
	/**
	 * Used as the install/uninstall registration key and also as the list's refresh-time tag.
	 */
	private String key = "RecommendTopicFragment"; // 安装卸载注册广播接收标识符
	// 手势滑动事件
	private GestureDetector gestureDetector;
	/**
	 * Lets the first onRefresh skip the click counter while later pull-downs increment it.
	 */
	private boolean isFirst = true; // 下拉刷新判断是否是第一次进入
	private DownloadReceiver downloadReceiver;  // 注册下载广播

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		// 设置图片的大小和Loading图片
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h), (int) getResources().getDimension(R.dimen.big_img_list_bg_h),
				R.drawable.app_listview_item_default);
		// 点击计数的id
		countId = Env.recommed_topic;
	}

	/**
	 * 初始化函数
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated on every onCreateView, even when the cached view is reused.
		homeService = new RecommentHomeService(getActivity());
		// Only the first call inflates and runs initView; later calls reuse the view and skip
		// re-initialisation.
		if (view == null) {
			view = inflater.inflate(R.layout.recommend_topic_fragment, null);
			initView(view);
		} else {
			ViewGroup vp = (ViewGroup) view.getParent();
			if (vp != null) {
				// Empties the old parent entirely, not just this view, so the view can be returned
				// and attached again.
				vp.removeAllViewsInLayout();
			}
		}
		return view;
	}

	/**
	 * 界面显示时,设置返回监听并进行统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// While resumed, a back press runs goBack and is reported as handled; onPause clears this.
		MainActivity.backListener = new MainActivity.BackListener() {

			@Override
			public boolean back() {
				goBack();
				return true;
			}
		};
		Logs.i("path", "推荐-精选专题");
		Mofang.onResume(getActivity(), "推荐-精选专题");
		// 刷新判断，判断刷新间隔的时间
		if (listView != null)
			ProgressUtil.isRefresh(listView.getRefreshTime(), listView, 10);
		// 配置点击次数是否已经加1标识符
		RecommentHomeFragment.isCount = false;
		// 加入点击计数
		incCounterAsyn();
	}

	/**
	 * 增加点击计数
	 */
	private void incCounterAsyn() {
		CountUtils.incCounterAsyn(countId);
	}

	/**
	 * 界面被挂起时，移除返回监听
	 */
	@Override
	public void onPause() {
		super.onPause();
		MainActivity.backListener = null;
		Mofang.onPause(getActivity());
	}

	/**
	 * 控件的初始化数据和操作
	 */
	@Override
	public void initView(final View view) {
		// 设置动画
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.right_fade_in);
		// Views are looked up only when this animation ends, so listView, progressBar, adapter and
		// gestureDetector stay null until then; onResume and onTouch guard for that.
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
				// 初始的ListView加载前的显示
				progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
				fl = (FrameLayout) view.findViewById(R.id.fl);
				exceptionView = (LinearLayout) view
						.findViewById(R.id.exceptionView);
				listView = (PullToRefreshListView) view.findViewById(R.id.lv);
				lableTop = (LinearLayout) view.findViewById(R.id.lable_top);
				// 赋值给ProgressBar显示
				progressBar.setVisibility(View.VISIBLE);
				getBundle();
				// LableTop的设置
				setLableTop(lableTop);
				// ListView的设置
				setListView(listView);
				// 设置返回键、异常页面的点击事件和手势监听
				setListener();
				// The first load starts from here; isFirst keeps that first onRefresh out of the
				// click count.
				listView.showHeaderAndRefresh();
				// 注册下载
				regDownloadReceive();
				// 注册安装广播，并配置回调接口
				DownloadUtils.registerInstallAndUninstallReceiver(
						new InstallCallBack() {

							@Override
							public void updataUI() {
								// On any install or uninstall event, every topic's horizontal
								// adapter recomputes the install state of each of its files and
								// redraws; the local adapter shadows the field.
								Set<Map.Entry<String, RecommendTopicAdapter.MyDataAdapter>> entrySet = adapter
										.getAdapterMap().entrySet();
								for (Map.Entry<String, RecommendTopicAdapter.MyDataAdapter> entry : entrySet) {
									RecommendTopicAdapter.MyDataAdapter adapter = entry.getValue();
									// 将横向列表的数据源赋值给新创建的实体类集合
									List<DownloadFile> data = adapter.getData();
									// 从头遍历这些数据源，获取它们正确的安装状态
									int k = data.size();
									for (int j = 0; j < k; j++) {
										// 当完全退出app的时候，应判断是否Activity
										// 已经Finish，Finishi以后就不能使用了
										if (getActivity() != null
												&& !getActivity().isFinishing()) {
											// 根据该条目数据的安装状态显示对应的ui
											ProgressUtil.initInstallStatus(
													data.get(j), getActivity(),
													data, j);
										}
									}
									adapter.notifyDataSetChanged();
								}
							}
						}, getActivity(), key);
			}
		});
	}

	/**
	 * 注册下载广播接收器
	 */
	private void regDownloadReceive() {
		// 注册下载监听广播接收器
		 IntentFilter filter = new
		 IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
		 // 自定义的Receiver，通过接口回调拿到下载的文件、网速
		 downloadReceiver = new DownloadReceiver(new
		 DownloadReceiver.ReceiverListener() {
		
		 @Override
		 public void receive(DownloadFile downloadFile, String speed, String
		 life) {
		
		 //直接循环更新所有条目
		 for (int i = 0, j = adapter.getSpecials().size(); i < j;
		 i++) {
		 // Each download broadcast scans every topic, because the same file may appear in several
		 // topics.
		 Special special = adapter.getSpecials().get(i);
		 List<DownloadFile> datas = special.getData();
		 //如果是大条目的集合，进行同步
		 synchronized (datas) {
		 //遍历大条目包含的小条目(文件对象)，对比更新显示到该条目的文件，
		 //如果有变化，刷新该条目，相当于用对象更新对象
		 DownloadUtils.updateList(datas, downloadFile);
		 //和剩下的大条目一个个小条目对比,相同的话就更新(保证更新到同一个对象)
		 for (DownloadFile df : datas) {
		 // A topic with a matching file id has its row adapter, keyed by index as a string (the
		 // third topic is "2"), rebound and redrawn; each matching file triggers another redraw.
		 if (downloadFile.getId().equals(df.getId())) {
		 RecommendTopicAdapter.MyDataAdapter llAdapter = adapter.getAdapterMap()
		 .get(i + "");
		 if (llAdapter != null) {
		 llAdapter.setData(datas);
		 adapter.getAdapterMap().get(i + "").notifyDataSetChanged();
		 }
		 }
		 }
		 }
		 }
		 }
		 });
		 // Registered on the activity; onDestroy unregisters it.
		 getActivity().registerReceiver(downloadReceiver, filter);
	}

	/**
	 * LableTop的设置,设置Title是“精选专题”，最右侧是搜索按钮
	 * 
	 * @param lableTop
	 */
	private void setLableTop(LinearLayout lableTop) {
		tvTopicTitle = (TextView) lableTop.findViewById(R.id.tv_topic_title);
		tvTopicTitle.setText("精选专题");
		ivTopicSeach = (ImageView) lableTop.findViewById(R.id.iv_topic_seach);
		// 使右上角的搜索按钮显示
		ivTopicSeach.setVisibility(View.VISIBLE);
		ivTopicSeach.setOnClickListener(onClickListener);
		llBack = (LinearLayout) lableTop.findViewById(R.id.ll_back);

	}

	/**
	 * 	Fragmeng的触摸响应
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The root view consumes touches through onTouch, which feeds the fling detector.
		view.setOnTouchListener(this);
	}

	/**
	 * 	按钮点击的监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击了返回键
			if (v.equals(llBack)) {
				goBack();
				// 点击了异常页面的刷新按钮,让进度条显示的界面出来,并加载数据
			} else if (v.equals(exceptionView)) {
				// The exception view acts as a retry button and reloads page 1.
				progressBar.setVisibility(View.VISIBLE);
				loadData(false);
				// 搜索
			} else if (v.equals(ivTopicSeach)) {
				Bundle bundle = new Bundle();
				bundle.putInt(Env.COUNT_ID, countId);
				Logs.i("event", "给搜索页的id:" + countId);
				IntentUtils.startActivity(getActivity(), SearchActivity.class,
						bundle);
			}
		}
	};

	/**
	 * 	返回键的回调监听
	 */
	private boolean hasBack = false;
	/**
	 * Set when the exit animation starts and never cleared in this class, so later goBack calls
	 * return early.
	 */
	public void goBack() {
		// Does nothing while detached from an activity.
		if (getActivity() != null) {
			Logs.i("msg", "专题页面回退");
			if (hasBack) {
				return;
			}
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.right_fade_out);
			view.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart( Animation animation) {
					hasBack = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					((RecommendMainFragment) getParentFragment())
							.getChildFragmentManager().popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
					((RecommendMainFragment) getParentFragment())
							.notificationHomeOnResume();
				}
			});
		}
	}

	/**
	 * 	ListView的设置
	 * @param listView
	 */
	private void setListView(PullToRefreshListView listView) {
		ImageFetcherUtils.BuildParams builder = new ImageFetcherUtils.BuildParams();
		// Banner height keeps a 750:320 ratio with integer division, e.g. width 1080 gives
		// 1080*320/750 = 460.
		builder.setImgSize(Env.screenWidth, Env.screenWidth * 320 / 750);
		// 设置淡出效果
		builder.setFadeOut(true);
		ImageFetcher imageFetcher = ImageFetcherUtils.instanceImageFecher(
				getActivity(), getChildFragmentManager(), builder);
		// 设置加载中的默认图片
		imageFetcher.setLoadingImage(R.drawable.app_thumb_default_750_320);
		// Built once and reused on later calls; the field listView is already assigned here, so
		// both list arguments are the same object.
		if (adapter == null) {
			adapter = new RecommendTopicAdapter(imageFetcher,
					super.imageFetcher, getActivity(), specials, listView,
					countId, this, this.listView);
		}
		listView.setHeaderDividersEnabled(false);
		listView.setAdapter(adapter);
		listView.setTimeTag(key);
		listView.setPullLoadEnable(true);
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		// Returning false leaves scrolling and item clicks to the list itself.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	/**
	 * LableTop	的点击事件（走的是onClickListener监听器）
	 */
	@Override
	public void setListener() {
		llBack.setOnClickListener(onClickListener);
		exceptionView.setOnClickListener(onClickListener);
		// 利用GestureDetector监听手势滑动事件
		gestureDetector = new GestureDetector(myGestureListener);
	}

	/**
	 * 	Listview的下拉刷新监听器
	 */
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		/**
		 * 刷新数据,判断是否是第一次进入
		 */
		@Override
		public void onRefresh() {
			if (!isFirst) {
				CountUtils.incCounterAsyn(Env.recommed_topic);
			}
			isFirst = false;
			loadData(false);
		}

		/**
		 * 加载更多，加1页，联网加载数据
		 */
		@Override
		public void onLoadMore() {
			loadData(true);
		}

	};

	/**
	 * 加载获取网络数据
	 */
	@Override
	public void loadData(boolean loadMore) {
		// Load-more only advances while below pageCount. For example, with pageCount 3 and pageNo
		// 3 the footer shows "no more data" and no request is sent, though isLoadMore is already
		// true. Refresh always restarts at page 1.
		isLoadMore = loadMore;
		String url;
		if (loadMore) {
			if (pageNo < pageCount) {
				pageNo++;
			} else {
				listView.getmFooterView().isNoMoreData();
				return;
			}

		} else {
			pageNo = 1;
		}

		// The page number is appended to the endpoint, and responses use the internal cache with a
		// lifetime of 60 * 60.
		url = Interface.RECOMMEND_TOPIC_URL + pageNo;
		CacheParams cacheParams = new CacheParams(
				CacheManager.CACHE_INTERNAL, 60 * 60, true);

		if (url != null) {
			Logs.v("wb", url);
		}
		AsyncDownloadUtils.getJson(getActivity(), url, cacheParams,
				getMessageHandle);
	}

	/**
	 *  获取专题列表数据,然后更新适配器
	 */
	private AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, final JSONObject response) {
			// The stored download files are fetched first so the service can build the topic bean
			// with their current states.
			ProgressUtil.syncDataBase(new ProgressUtil.DataBaseListener() {

				@Override
				public void updataItem(List<DownloadFile>downloadFiles) {
					RecommendTopicItemBean topicItemBean = homeService.getTopicItemBean(response,downloadFiles);
					if (topicItemBean != null) {
						// Refreshed on every parsed response, which updates the load-more limit.
						pageCount = topicItemBean.getPageCount();
						int pageSize = topicItemBean.getPageSize();
						List<Special> specials = topicItemBean.getSpecials();
						if (specials != null && specials.size() > 0) {
							// Only a non-empty refresh clears the old items, so an empty first
							// page leaves the previous list in place. Pull-load is turned off when
							// the page is short, e.g. 7 items with pageSize 10.
							if (!isLoadMore) {
								RecommendTopicFragment.this.specials.clear();
								if (specials.size() < pageSize) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
							}
						}
						RecommendTopicFragment.this.specials.addAll(specials);
					}
					// Hides the progress bar, picks the list or the exception view, and closes the
					// header and footer.
					refresh();
					adapter.notifyDataSetChanged();
					// Recorded only after success so that a failure can revert. If loading page 3
					// fails, pageNo returns to 2 and the next load-more asks for 3 again.
					tempPageNo = pageNo;
				}
				
			}, RecommendTopicFragment.this.getActivity());
			
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			// Undoes the increment made by a failed load-more.
			pageNo = tempPageNo;
			refresh();
		}
	};

	/**
	 * 	网络数据返回后的统一刷新界面
	 */
	private void refresh() {
		showOrHideExceptionView();
	}

	/**
	 * 	空实现
	 */
	@Override
	public void getBundle() {

	}

	/**
	 * 异常状态显示，包括首次进入和ListView的Notification
	 */
	private void showOrHideExceptionView() {
		progressBar.setVisibility(View.INVISIBLE);
		// Judged on the whole accumulated list, so a failed load-more keeps earlier items visible.
		if (specials != null && specials.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		} else {
			// 如果没有获取到相关的数据，那么隐藏列表显示异常视图
			listView.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}
		// 更新完数据后关闭ListView顶部或底部状态，Footer和Header
		listView.stopLoad();
	}

	/**
	 * Fragment的手势触摸事件处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector exists only once the entrance animation has ended. Every touch is consumed,
		// as in the other child pages, so none reaches the home page beneath.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * 手势监听处理
	 */
	GestureDetector.OnGestureListener myGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		/**
		 * 向右滑动超过50像素时返回
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Logs.i("123", "onfling");
			// A fling without both events is consumed but never triggers goBack.
			if (e1 == null || e2 == null) {
				return true;
			}
			// Measured in raw x: a touch down at 100 and up at 180 moves 80 > 50, so any nonzero
			// horizontal speed goes back; leftward flings never do.
			if (e2.getX() - e1.getX() > 50) {
				if (Math.abs(velocityX) > 0) {
					goBack();
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	
	/**
	 * 反注册广播接收器，将安装卸载取消监听，
	 */
	@Override
	public void onDestroy() {
		//关闭下载
		DownloadUtils.unRegistRecveive(getActivity(),downloadReceiver);
		// 取消安装卸载广播的监听
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
		super.onDestroy();
	}

	/**
	 * 返回上一页
	 */
	@Override
	public void goback() {
		// Routes the GobackListener callback to the same exit path as the back key.
		goBack();
	}
	
}
