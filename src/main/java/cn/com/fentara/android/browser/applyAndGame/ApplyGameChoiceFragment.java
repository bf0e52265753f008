/*
 * Shows one tab's paged, pull-to-refresh list of downloadable items, with a focus-image gallery as
 * the list header. loadData appends the page number to the URL prefix and fetches JSON
 * asynchronously. getMessageHandle first syncs with the download database through
 * ProgressUtil.syncDataBase, then parses the response and either replaces or extends beans and
 * redraws the adapter. beans is shared by the adapter, the download receiver and the install
 * callback's worker thread, so each change is made under a lock on beans. The download and install
 * receivers registered in initView are released in onDestroy; the install receiver is keyed by
 * key.
 */
package cn.com.fentara.android.browser.applyAndGame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.applyAndGame.business.ApplyGameBusiness;
import cn.com.fentara.android.browser.model.ApplyGameChoiceBean;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.adapter.DownLoadSimpleAdapter;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.FocusUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApplyGameChoiceFragment extends BaseMultiImgFragment implements
		BaseFragmentProcessListener {
	private ApplyGameBusiness applyGameBusiness;
	private View view;
	private PullToRefreshListView listView;
	private ProgressBar progressBar;
	private DownLoadSimpleAdapter adapter;
	private String url = "";// 地址
	private String tag;
	/**
	 * Backing list for the adapter, also handed to the download receiver; mutate it only while
	 * holding its own lock.
	 */
	List<DownloadFile> beans = new ArrayList<DownloadFile>();
	ArrayList<FocusInfo> focusBeans = new ArrayList<FocusInfo>();
	private int layoutId;
	/**
	 * Starts at 1; pageCount comes from the last successful response, and tempPageNo keeps the
	 * last page that loaded so a failed request can roll back.
	 */
	private int pageNo = 1;
	private int pageCount;
	private FocusUtils focusUtils;
	private DownloadReceiver downloadReceiver;
	/**
	 * Gets tag appended once, in getInstance or in onCreate after recreation, so each tab has its
	 * own install-callback key.
	 */
	private String key = "ApplyGameChoiceFragment";
	private LinearLayout exceptionView;
	String name;
	/**
	 * Records the mode of the most recent request; the response handler reads it to choose between
	 * replacing and appending items.
	 */
	private boolean isLoadMore;
	private int countId = 0;
	private int tempPageNo;
	/**
	 * Makes the first pull-to-refresh skip the counter.
	 */
	private boolean isFirst = true;

	/**
	 * url is used as a prefix with the page number appended, so it must end where that number
	 * belongs. Values are stored in fields and copied to the arguments bundle for recreation.
	 */
	public static ApplyGameChoiceFragment getInstance(String url, String tag,
			int layoutId, int countId) {
		ApplyGameChoiceFragment f = new ApplyGameChoiceFragment();
		f.url = url;
		f.tag = tag;
		f.countId = countId;
		f.layoutId = layoutId;
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("tag", tag);
		args.putInt("layoutId", layoutId);
		args.putInt("countId", countId);
		f.setArguments(args);
		// The Apps and the Games tab each have one: each registers its install callback apart.
		f.key = f.key + tag;
		if (!TextUtils.isEmpty(tag)) {

			if (tag.equals("applyChoiceFragment")) {
				int num = Env.APPLY_CHOICE;
			} else if (tag.equals("GameChoiceFragment")) {
				int num = Env.GAME_CHOICE;
			}
		}

		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		// A fragment recreated by the system has empty fields, so a null tag means everything is
		// restored from the arguments. key is suffixed only in this branch, so a fragment from
		// getInstance keeps a single suffix.
		if (tag == null && getArguments() != null) {
			getBundle();
			layoutId = getArguments().getInt("layoutId");
			countId = getArguments().getInt("countId");
			key = key + tag;
		}
		// Called before super.onCreate, so the size is already set when the base class's onCreate
		// runs.
		setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		applyGameBusiness = new ApplyGameBusiness(getActivity());
		focusUtils = new FocusUtils(getChildFragmentManager(), getActivity(),
				this, false, false, false);
		/**
		 * 设置大图
		 */
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h),
				(int) getResources().getDimension(R.dimen.big_img_list_bg_h), R.drawable.app_listview_item_default);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls. When it is reused, it must be
		// detached from its old parent, because a view can have only one parent.
		// removeAllViewsInLayout drops every child of that parent, not only this view.
		if (view == null) {
			view = inflater.inflate(layoutId, null);
			initView(view);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void initView(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
		progressBar.setVisibility(View.VISIBLE);
		exceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv);
		// setListView must run before loadData and registListener because it creates the adapter
		// those calls use.
		setListView();
		setListener();
		loadData(false);
		downloadReceiver = DownloadUtils.registListener(getActivity(), beans,
				listView, adapter);
		DownloadUtils.registerInstallAndUninstallReceiver(
				new InstallCallBack() {

					@Override
					public void updataUI() {
						Logs.i("msg", tag + "应用 游戏 精选 刷新");
						// Install status is recomputed off the main thread while holding the lock
						// on beans. The adapter is then refreshed on the UI thread, but only while
						// the activity is still attached and not finishing.
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (beans) {
									int j = beans.size();
									for (int i = 0; i < j; i++) {
										ProgressUtil.initInstallStatus(
												beans.get(i), getActivity(),
												beans, i);
									}
								}
								final Activity activity = getActivity();
								if (activity != null
										&& !activity.isFinishing()) {
									activity.runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													adapter.notifyDataSetChanged();
												}

											});
								}
							}
						}).start();
					}

				}, getActivity(), key);

	}

	private void setListView() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// tag must be non-null here. For any tag other than the two checked, name stays null.
		if (tag.equals("applyChoiceFragment")) {
			name = "apply";
		} else if (tag.equals("GameChoiceFragment")) {
			name = "game";

		}
		adapter = new DownLoadSimpleAdapter(getActivity(), beans, imageFetcher,
				2, listView, countId, name);
		adapter.setName(tag);
		// 将焦点图作为headerview加到listview上
		listView.addHeaderView(focusUtils.getHeadView(countId));
		listView.setTimeTag(tag);// 设置刷新时间的标识
		listView.setHeaderDividersEnabled(false);
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
		exceptionView.setOnClickListener(clickListener);

	}

	/**
	 * The first call only clears isFirst; later calls count when countId is positive. For example,
	 * the first refresh does not count, the second calls CountUtils.incCounterAsyn(countId), and a
	 * countId of 0 never counts.
	 */
	private void incCounterAsyn() {
		if (countId > 0 && !isFirst) {
			CountUtils.incCounterAsyn(countId);
		}
		isFirst = false;
	}

	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
		@Override
		public void onRefresh() {
			incCounterAsyn();
			loadData(false);
		}

		@Override
		public void onLoadMore() {
			loadData(true);
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(exceptionView)) {
				progressBar.setVisibility(View.VISIBLE);
				loadData(false);
			}
		}
	};

	@Override
	public void loadData(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
		if (isLoadMore) {
			if (pageNo >= pageCount) {
				listView.getmFooterView().isNoMoreData();
				return;
			} else {
				pageNo++;
			}
		} else {
			pageNo = 1;
		}
		Logs.i("msg", "精选:" + url + pageNo);
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, 3600,
				true);
		
		AsyncDownloadUtils.getJson(getActivity(), url + pageNo, cacheParams,
				getMessageHandle);
	}

	/**
	 * 上网获取json文件
	 */
	AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {

		// The response is parsed only inside the database-sync callback, so each bean is built
		// with the current downloadFiles. A null bean leaves the list, pageCount and tempPageNo
		// unchanged.
		@Override
		public void onSuccess(final int statusCode, final JSONObject response) {
			ProgressUtil.syncDataBase(new ProgressUtil.DataBaseListener() {

				@Override
				public void updataItem(List<DownloadFile> downloadFiles) {
					/** 获取bean */
					ApplyGameChoiceBean choiceBean = applyGameBusiness.getaApplyGameChoiceBean(
							response, (ArrayList<DownloadFile>) downloadFiles);
					if (choiceBean != null) {
						pageCount = choiceBean.getPageCount();
						int pageSize = choiceBean.getPageSize();
						
						/** 获取焦点图列表 */
						ArrayList<FocusInfo> focusInfos = (ArrayList<FocusInfo>) choiceBean
								.getFocusInfos();
						/** 获取addapter数据 */
						List<DownloadFile> datas = choiceBean.getDatas();
						synchronized (beans) {
							// On a refresh, the gallery is shown only when focus images exist, old
							// items are cleared, and load-more stays on only for a full page. For
							// example, with pageSize 10, receiving 7 items disables it.
							if (!isLoadMore) {

								// 如果是第一进行设置焦点图的数据源,刷新数据
								if (focusInfos != null && focusInfos.size() > 0) {
									focusUtils.showOrHideGallery(true);
									focusUtils.setSizeAndRefreshFocus(focusInfos);
								} else {
									// 没有焦点图时隐藏
									focusUtils.showOrHideGallery(false);
								}
								if (beans != null && beans.size() > 0) {
									beans.clear();
								}
								/** 设置是否加载完 */
								if (datas.size() < pageSize) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
							}
							// Both modes append, so a refresh yields only the new page and a
							// load-more extends the list.
							beans.addAll(datas);
						}
						/** 刷新视图 */
						showOrHideExceptionView();
						adapter.notifyDataSetChanged();
						// Saved only after a successful parse, as the rollback point for
						// onFailure.
						tempPageNo = pageNo;

					}
				}
			}, getActivity());
		}

		@Override
		public void onFailure(Context c, Throwable error, String content) {
			super.onFailure(c, error, content);
			// Undoes the increment made by loadData. For example, if page 2 loaded and a load-more
			// of page 3 fails, pageNo returns to 2 and the next load-more asks for page 3 again.
			pageNo = tempPageNo;
			showOrHideExceptionView();
			listView.getmFooterView().hide();
		}
	};

	@Override
	public void getBundle() {
		Bundle bundle = getArguments();
		url = bundle.getString("url");
		tag = bundle.getString("tag");

	}

	/**
	 * Shows the list when it holds any item and otherwise the exception view, whose click reloads
	 * page 1. stopLoad ends the pull indicators in either case.
	 */
	private void showOrHideExceptionView() {
		progressBar.setVisibility(View.INVISIBLE);
		if (beans != null && beans.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}
		listView.stopLoad();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (focusUtils != null) {
			focusUtils.ImageFetcherOnResume();
		}
		if (listView != null) {
			ProgressUtil.isRefresh(listView.getRefreshTime(), listView, 10);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers registered in initView are released here; the install receiver is
		// released by the same key it was registered with.
		DownloadUtils.unRegistRecveive(getActivity(), downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
	}

	/**
	 * countId was already passed by value to the adapter and the header in setListView, so a later
	 * change reaches only the refresh counter.
	 */
	public void setCountId(int countId) {
		this.countId = countId;
	}

}
