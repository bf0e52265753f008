/*
 * Shows a ranked app list, fetched as JSON from one ranking endpoint and matched against local
 * download records, in a pinned-header list. The layout is inflated once and reused, and loadDate
 * runs only on that first inflate. The response handler builds the adapter, attaches a download
 * receiver and switches between the list and the exception view. An install/uninstall callback
 * registered under key updates item states from the database, and onDestroy releases both
 * registrations. Tapping an item opens its detail screen, and tapping the exception view loads
 * again.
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

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.sectionlist.PinnedHeaderListView;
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
 * 排行_特色排行榜_新界面
 */
public class SpecialRankingFragment extends BaseMultiImgFragment {

	private LayoutInflater inflater;
	private View view;
	private PinnedHeaderListView listView;
	private SpecialRankingAdapter adapter;
	/**
	 * Created once in onCreateView and filled only by onSuccess; the adapter, the download
	 * receiver and the install callback all work on this same list.
	 */
	private ArrayList<DownloadFile> mDownFileList;
	private MainActivity mainActivity;
	private LinearLayout exceptionView;
	private DownloadReceiver downloadReceiver;
	private DownloadDBOperate dbOperate;
	/**
	 * Snapshot of the download records, read in loadDate and passed to the parser when the
	 * response arrives.
	 */
	private List<DownloadFile> allDbDate;
	/**
	 * The install/uninstall callback is registered and unregistered by this value, so both calls
	 * must use the same string.
	 */
	private String key = "";
	private ProgressBar progressBar;
	/**
	 * The first load is not counted; later loads, which come only from tapping the exception view,
	 * increment the counter.
	 */
	private boolean isFirstIn  = true ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoadedImgSize((int)getResources().getDimension(R.dimen.small_img_list_w),
				(int)getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h), (int) getResources().getDimension(R.dimen.big_img_list_bg_h), R.drawable.app_listview_item_default);
		mainActivity =(MainActivity) getActivity();
		dbOperate = new DownloadDBOperate(mainActivity);
		key = "SpecialRankingFragmen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is kept across onCreateView calls, so list contents survive view recreation and
		// the data is requested only once.
		if(view == null){
			mDownFileList = new ArrayList<DownloadFile>();
			view = inflater.inflate(R.layout.special_ranking_fragment, null);
			initView();
			loadDate();
		}else{
			// A reused view may still be attached to its old parent; clearing that parent's
			// children detaches it so it can be returned again.
			ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
		}
		return view;
	}
	/**
	 * 初始化排行榜界面
	 * 
	 */
	private void initView(){
		listView = (PinnedHeaderListView) view.findViewById(R.id.special_ranking_listview);
		listView.setPinnedHeaderView(inflater.inflate(R.layout.specialranking_pinneredheaderlistview_head, listView, false));
		exceptionView = (LinearLayout) view.findViewById(R.id.app_exception_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.page_loadprogress);
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mDownFileList directly, and the item's id plus the ranking
				// count id go to the detail screen.
				if(mDownFileList != null && mDownFileList.get(position) != null){
					Bundle bundle = new Bundle();
					bundle.putString("id", mDownFileList.get(position).getId());
					bundle.putInt(Env.COUNT_ID, Env.APP_RANKING_SPECIAL);
					Mofang.onEvent(getActivity(), "ranking_click", "特色榜单APP点击量");
					IntentUtils.startActivity(getActivity(), AppDetailActivity.class,bundle);
				}
			}
		});
		exceptionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDate();
			}
		});
		
		 DownloadUtils.registerInstallAndUninstallReceiver(
				 new InstallCallBack() {
					
					@Override
					public void updataUI() {
						Logs.v("wb", "delete or install");
						// Brings each list item's state in line with the current download records.
						RankingUtil.updateDate(mDownFileList, dbOperate.getAllDownloadFile());
						// The adapter comes with the first answer; before it there is nothing shown.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}, getActivity(), key);
	}
	
	private AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {
		
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			if(response != null ){
				// Parsed items are appended. A null response leaves the list as it is, but the
				// adapter is still built, so an empty list ends in the exception view.
				mDownFileList.addAll(RankingUtil.getSpecialRankingData(response, allDbDate));
			}
			adapter = new SpecialRankingAdapter(mainActivity,inflater, imageFetcher, mDownFileList);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(adapter);
			// Each success creates a new adapter and receiver, so the previous receiver is
			// unregistered first to keep only one registered.
			if (downloadReceiver != null) {
				DownloadUtils.unRegistRecveive(mainActivity, downloadReceiver);
			}
			downloadReceiver = DownloadUtils.registListener(mainActivity, mDownFileList, listView, adapter);
			showOrHideExceptionView();		
		};
		
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			showOrHideExceptionView();
		}
		
	};
	
	
	/**
	 * 加载数据
	 * 
	 */
	private void loadDate(){	
		if(isFirstIn){
			isFirstIn = false ;
		}else {
			CountUtils.incCounterAsyn(Env.APP_RANKING_SPECIAL);	
		}
		progressBar.setVisibility(View.VISIBLE);
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, 3600, true);
		String url = Interface.SPECIAL_RANKING_APP + "?"+"channelId=1481";
		Logs.v("wb", url);
		AsyncDownloadUtils.getJson(getActivity(), url, cacheParams,
				getMessageHandle);
		allDbDate = dbOperate.getAllDownloadFile();
	}
	
	/**
	 * 是否显示异常视图
	 * 
	 */
	private void showOrHideExceptionView(){
		progressBar.setVisibility(View.GONE);
		// An empty list hides the list and shows the exception view, which doubles as the retry
		// button.
		if(mDownFileList.size()<=0){
			listView.setVisibility(View.GONE);
			exceptionView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows so that download or install changes made while away are shown.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadUtils.unRegistRecveive(getActivity(), downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver(key);
	}
}
