/*
 * Shows one paged app or game ranking, chosen by the tab and channel id in the fragment arguments,
 * in a pull-to-refresh list. loadDate builds the ranking URL for the current page and fetches JSON
 * with internal caching; getMessageHandle then merges the parsed rows with the download records
 * read from the database into mDownFileList, which the adapter and the download receiver share by
 * reference. A pull refresh or a tap on the error view reloads page 1 and replaces the list, while
 * loading more advances pageNo and appends. Download progress and install or uninstall events are
 * wired to the same list and adapter in initView and unregistered in onDestroy.
 */
package cn.com.fentara.android.browser.ranking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * App or game ranking, shown in a pull-to-refresh ListView
 */
public class RankingFragment extends BaseMultiImgFragment {

	/**
	 * Last page that loaded successfully; a failed request rolls pageNo back to it.
	 */
	private int       		 tempPageNo          ;
	/**
	 * Kept in a field because the response handler reads it to decide between replacing and
	 * appending.
	 */
	private boolean   		 isLoadMore		     = false;
	private int 		     pageNo 		     = 1;		// Default to start with the first page, it is used for page turning
	/**
	 * Replaced by the server's pageCount after each successful response; loading more stops once
	 * pageNo passes it.
	 */
	private int 		     pageCount		     = 1;  		// Default one page
	private int 		 	 pageSize 		     = 30; 		// The default size of the each page shows 30 items

	private LayoutInflater   inflater;
	private View 			 view ;
	private int 			 current_tab;				// The selected tab
	private int              channelId;                   // The channel ID

	private PullToRefreshListView   listView;
	private RankingAdapter   		adapter;
	private List<DownloadFile> mDownFileList;
	private LinearLayout 	   exceptionView;
	private ProgressBar    	   progressBar;
	private DownloadReceiver   downloadReceiver;

	private MainActivity       mainActivity;
	private String   		   key="" ;
	/**
	 * Makes the first load skip the visit counter; every later load increments it.
	 */
	private boolean            isFirstIn=true;
	private DownloadDBOperate dbOperate;
	/**
	 * Download records read during each load; onSuccess merges them into the parsed ranking rows.
	 */
	private List<DownloadFile> allDbDate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept across onCreateView calls; only the first builds views and
		// loads data, later calls detach it from its old parent so it can be returned again.
		if (view == null) {
			this.mDownFileList = new ArrayList<DownloadFile>();
			view = inflater.inflate(R.layout.ranking_fragment, null);
			initView();
			loadDate(false);
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize((int) getResources().getDimension(R.dimen.small_img_list_w), (int) getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h), (int) getResources().getDimension(R.dimen.big_img_list_bg_h), R.drawable.app_listview_item_default);

		mainActivity = (MainActivity) getActivity();
		// The channel id is read as a serializable and unboxed, so a missing argument throws here.
		channelId = (Integer) getArguments().getSerializable("channelId");
		current_tab   = getArguments().getInt("tab");

		dbOperate = new DownloadDBOperate(mainActivity);
		// One key per tab, used as the list's refresh-time tag and to register and unregister the
		// install receiver.
		key = "RankingFragment" + current_tab;
	}

	private void initView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.ranking_listview);
		listView.setTimeTag(key);
		listView.setPullRefreshEnable(true);

		// Only tabs 0 and 1 create an adapter, each with its own count id.
		if (current_tab == 0) {// Apply the ranking
			adapter = new RankingAdapter(getActivity(),inflater,imageFetcher, mDownFileList,
					Env.APP_RANKING_APPLY);
		} else if (current_tab == 1) { // Rank the game
			adapter = new RankingAdapter(getActivity(),inflater,imageFetcher, mDownFileList,
					Env.APP_RANKING_GAMES);
		}
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setOnScrollListener(scrollListener);

		listView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {

			@Override
			public void onRefresh() {
				loadDate(false);
			}

			@Override
			public void onLoadMore() {
				loadDate(true);
			}

		});

		exceptionView = (LinearLayout) view.findViewById(R.id.app_exception_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.page_loadprogress);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Row positions include the header view, so a tap on the first data row arrives as 1
			// and reads index 0.
			if (mDownFileList != null && mDownFileList.get(arg2 - 1) != null) { // position is offset by the header view
					Bundle bundle = new Bundle();
					bundle.putString("id", mDownFileList.get(arg2-1).getId());
					if (current_tab == 0) {
						bundle.putInt(Env.COUNT_ID, Env.APP_RANKING_APPLY);
						Mofang.onEvent(getActivity(),"ranking_click", "应用总榜APP点击量");
					} else if (current_tab == 1) {
						bundle.putInt(Env.COUNT_ID, Env.APP_RANKING_GAMES);
						Mofang.onEvent(getActivity(),"ranking_click", "游戏总榜APP点击量");
					}
					IntentUtils.startActivity(getActivity(), AppDetailActivity.class, bundle);
				}
			}

		});

		exceptionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDate(false);
			}
		});
		// The receiver gets the same list, list view and adapter so download progress reaches the
		// rows on screen.
		downloadReceiver= DownloadUtils.registListener(mainActivity, mDownFileList, listView, adapter);

		DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {
					@Override
					public void updataUI() {
						Logs.v("wb", "delete or install");
						// Install or uninstall changes are merged from a fresh database read into
						// the shown list before redrawing.
						RankingUtil.updateDate(mDownFileList,dbOperate.getAllDownloadFile());
						adapter.notifyDataSetChanged();
					}
				}, getActivity(),key);
	}

	/**
	 *  Load the data
	 */
	private void loadDate(boolean isLoadMore){
		this.isLoadMore=isLoadMore;
		if(isLoadMore){
			// Example: with pageCount 3 and pageNo 3, load more raises pageNo to 4, shows the
			// toast, hides the footer and sends no request.
			pageNo++;
			if (pageCount<pageNo) {//No more data
				ToastUtils.show(getActivity(), "没有更多内容", Toast.LENGTH_SHORT);
				listView.hideFooterView();
				return;
			}
		} else {
			pageNo = 1;
			// The full-page spinner shows only when there is nothing yet to display.
			if (mDownFileList!=null&&mDownFileList.size()<=0) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		if(isFirstIn){
			isFirstIn=false;
		}else {
			if (current_tab == 0) {
				CountUtils.incCounterAsyn(Env.APP_RANKING_APPLY);
			} else if (current_tab == 1) {
				CountUtils.incCounterAsyn(Env.APP_RANKING_GAMES);
			}
		}
		// Responses go to the internal cache with a lifetime of 3600 and the flag true, both as
		// CacheParams defines them.
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, 3600,true);
		String httpUrl=Interface.RANKING_APP+"?channelId="+channelId+"&pageNo="+pageNo+"&pageSize="+pageSize;
		Logs.v("wb", httpUrl);
		AsyncDownloadUtils.getJson(getActivity(), httpUrl,cacheParams,
				getMessageHandle);
		allDbDate=dbOperate.getAllDownloadFile();
	}

	private AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			if (response != null) {
				// Server values replace the paging defaults; optInt gives 0 for a missing key.
				pageCount = response.optInt("pageCount");
				pageSize = response.optInt("pageSize");
				// A first-page load replaces the list and stops the refresh header; a load-more
				// appends to it.
				if (!isLoadMore) {
					if (mDownFileList != null) {
						mDownFileList.clear();
					}
					listView.stopRefresh(true);
				}
				mDownFileList.addAll(RankingUtil.getRankingData(response,allDbDate));
			}
			showOrHideExceptionView();
			adapter.notifyDataSetChanged();
			// Remembers the page that just succeeded so onFailure can roll back to it.
			tempPageNo=pageNo;
		}

		@Override
		public void onFailure(Context context, Throwable e, String response) {
			super.onFailure(context, e, response);
			progressBar.setVisibility(View.GONE);//Hide the progressBar
			// Example: page 2 loaded, so tempPageNo is 2; a failed load of page 3 sets pageNo back
			// to 2 and the next load-more asks for page 3 again.
			pageNo=tempPageNo;
			listView.getmFooterView().hide();
			showOrHideExceptionView();
		}
	};

	private void showOrHideExceptionView() {

		progressBar.setVisibility(View.GONE);
		listView.stopLoadMore();
		// An empty list swaps the list for the error view, whose tap reloads page 1.
		if(mDownFileList.size() <= 0){
			listView.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}else {				
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		}
		listView.stopLoadMore();
		listView.stopRefresh(true);
	}

	@Override
	public void onResume() {
		super.onResume();
			// Redraws on return so each row re-reads its item's status and progress.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers registered in initView are removed here, the install one by the same
		// per-tab key.
		DownloadUtils.unRegistRecveive(getActivity(),downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
	}

}
