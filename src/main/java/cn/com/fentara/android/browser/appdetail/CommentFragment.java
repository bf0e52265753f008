/*
 * Lists paged comments for the app held by the parent AppDetailActivity and opens the comment
 * writer. onCreate caches the parent and marks the fragment created. onCreateView inflates the
 * layout once and triggers the first load, reusing that view on later calls. loadData builds the
 * request from the parent's topic id, app id and page number, fetches JSON through
 * AsyncDownloadUtils, and has parseJSON fill the shared comments list that the adapter shows. A
 * refresh restarts at page 1 and replaces the list, while load-more appends the next page until
 * pageCount. A write result of RESULT_COMMENT_SUCCESS shows a centered toast.
 */
package cn.com.fentara.android.browser.appdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.adapter.CommentListAdapter;
import cn.com.fentara.android.browser.model.AppDetailInfo;
import cn.com.fentara.android.browser.model.CommentInfo;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentFragment extends BaseFragment{
	
	public static final int RESULT_COMMENT_SUCCESS = 1;

	private static final String COMMENT_LIST_URL = Interface.COMMENT_LIST_URL;
	
	/**
	 * Set in onCreate. Until then loadData ignores refresh and first-load requests.
	 */
	private boolean isCreated = false;
	
	private ProgressBar loadingProgressBar;	// 加载中提示

	private PullToRefreshListView commentListView;
	private LinearLayout commentBtn;
	
	private View view;
	private View loginHintView;
	private View emptyView;
	
	/**
	 * Page currently shown, set to 1 by a refresh. parseJSON overwrites it with the server's
	 * value, and a failed request restores its old value.
	 */
	private int pageNo;
	/**
	 * Total pages reported by the server. Load-more stops once pageNo reaches it.
	 */
	private int pageCount = 1;
	
	/**
	 * Created on the first successful refresh and cleared on later ones. Load-more responses
	 * append to it.
	 */
	private List<CommentInfo> comments;
	private CommentListAdapter adapter;
	
	private AppDetailActivity parentActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if(view == null) {
			view= inflater.inflate(R.layout.app_comment_fragment, null);
			initView();
			// The first load passes isFirstLoad true, so parentActivity.count() is not called for
			// it.
			loadData(false, true);
		} else {  
            ViewGroup p = (ViewGroup) view.getParent();  
            if (p != null) {  
                // Detaches the cached view from its old parent, since Android rejects returning a
                // view that still has a parent.
                p.removeAllViewsInLayout();  
            }  
        } 
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
		parentActivity = (AppDetailActivity) getActivity();
	}
	
	private void initView() {
		
		emptyView = view.findViewById(R.id.comment_empty_view);
		
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
		commentBtn = (LinearLayout) view.findViewById(R.id.comment_btn);
		commentListView = (PullToRefreshListView) view.findViewById(R.id.comment_listview);
		loginHintView = view.findViewById(R.id.comment_login_hint);
		
		commentListView.setPullRefreshEnable(true);
		commentListView.setPullLoadEnable(true);
		commentListView.setHeaderDividersEnabled(false);
		commentListView.setFooterDividersEnabled(false);
		commentListView.setTimeTag("CommentFragment");
		
		if(AccountUtils.isLogin(getActivity())) {
			loginHintView.setVisibility(View.GONE);
		} else {
			loginHintView.setVisibility(View.VISIBLE);
		}

		adapter = new CommentListAdapter(getActivity());
		commentListView.setAdapter(adapter);
		
		//add a footer view as tall as the bottom layout
        View footerView = new View(getActivity());
        footerView.setBackgroundColor(Color.TRANSPARENT);
        footerView.setEnabled(false);
        // Height comes from the parent's bottom layout, so the last comments can scroll clear of
        // it.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,    
        		((AppDetailActivity)getActivity()).getBottomLayoutHeight());    
        footerView.setLayoutParams(params);
        commentListView.addFooterView(footerView);

		commentListView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener(){

			@Override
			public void onRefresh() {
				loadData(false, false);
			}

			@Override
			public void onLoadMore() {
				loadData(true, false);
			}
		});
		
		/**
		 * 评论动作
		 */
		commentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppDetailInfo detailInfo = parentActivity.appInfo;
				// Commenting is refused only when the app disallows comments and this version code
				// is not installed.
				if(!detailInfo.isAllowComment() && !PackageUtil.isInstalled(detailInfo.getPakgeName(), detailInfo.getVersionCode())) {
					ToastUtils.show(parentActivity, "下载安装后才能评论", Toast.LENGTH_SHORT);
				} else {
					parentActivity.count();
					Mofang.onEvent(getActivity(), "comment_click", "评论按钮点击量");
					Bundle bundle = new Bundle();
					bundle.putString("id", ((AppDetailActivity)getActivity()).appId);
					bundle.putString("topicId", ((AppDetailActivity)getActivity()).appInfo.getTopicId());
					bundle.putString("title", ((AppDetailActivity)getActivity()).appInfo.getName());
					// Request code 1. onActivityResult checks only the result code.
					IntentUtils.startActivityForResult(getActivity(), CommentWriteActivity.class, bundle, 1);
				}
				
			}
		});
	}
	
	/**
	 * isLoadMore asks for the next page and appends it, otherwise page 1 replaces the list.
	 * isFirstLoad marks the initial load from onCreateView.
	 */
	public synchronized void loadData(final boolean isLoadMore, final boolean isFirstLoad) {
		final AppDetailInfo detailInfo = parentActivity.appInfo;
		if(!isLoadMore && (!isCreated || detailInfo == null)) {
			return;
		}
		
		// With an empty or "0" topic id, no request is sent and the empty view is shown.
		if(detailInfo.getTopicId().equals("") || detailInfo.getTopicId().equals("0")) {
			loadingProgressBar.setVisibility(View.GONE);
			commentListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		
		// Kept so that onFailure can restore the page number.
		final int tmpPageNo = pageNo;
		
		if(isLoadMore) {
			// With pageCount 3: pageNo 3 shows the no-more-data footer and sends nothing, while
			// pageNo 2 becomes 3 and is requested.
			if(pageNo >= pageCount) {
				pageNo = pageCount;
				// 显示加载更多完毕提示 
				commentListView.getmFooterView().isNoMoreData();
				return;
			}
			pageNo ++;
		} else {
			pageNo = 1;
		}
		
		if(!isFirstLoad) {
			parentActivity.count();
		}
		// For example, topic 12, app id 34 and page 2 give COMMENT_LIST_URL +
		// "12?articleId=34&pageNo=2".
		StringBuilder url = new StringBuilder(String.valueOf(COMMENT_LIST_URL))
									.append(detailInfo.getTopicId())
									.append("?articleId=")
									.append(detailInfo.getId())
									.append("&pageNo=").append(pageNo);
		
		
		Logs.v("CommentFragment", "comment list url : " + url.toString());
		CacheParams params = new CacheParams(CacheManager.CACHE_INTERNAL, true);
		AsyncDownloadUtils.getJson(getActivity(), url.toString(), params, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
				public void onSuccess(int statusCode, JSONObject response) {
					commentListView.stopLoadMore();
					commentListView.stopRefresh(true);
					commentListView.getmFooterView().hide();
					if(isFirstLoad) {
						commentListView.setRefreshTimeCurrent();
					}
					
					// An absent "error" key also reads as "", so it counts as success.
					if("".equals(response.optString("error"))) {
						if(!isLoadMore) {
							if(comments == null) {
								comments = new ArrayList<CommentInfo>();
							} else {
								comments.clear();
							}
						}
						parseJSON(response);
						adapter.setData(comments);
						adapter.notifyDataSetChanged();
						// An empty result swaps the list for the empty view. Otherwise the list is
						// shown and the empty view hidden.
						if(comments.size() == 0) {
							loadingProgressBar.setVisibility(View.GONE);
							commentListView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							loadingProgressBar.setVisibility(View.GONE);
							commentListView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
					} else {
						// 返回错误
						loadingProgressBar.setVisibility(View.GONE);
						commentListView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
			}
			
			@Override
			public void onFailure(Context context, Throwable error, String content) {
				super.onFailure(context, error, content);
				commentListView.stopLoad();
				commentListView.getmFooterView().hide();
				// Restores the page from before the request, so the next load-more asks for the
				// same page again.
				pageNo = tmpPageNo;
				
				// Existing comments stay visible after a failure, and the empty view appears only
				// if none are loaded.
				if(comments == null || comments.size() == 0) {
					loadingProgressBar.setVisibility(View.GONE);
					commentListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				
			}
			
		});
	}

	private void parseJSON(JSONObject response) {
		
		// Server values override local paging. A missing key gives 0.
		pageCount = response.optInt("pageCount");
		pageNo = response.optInt("pageNo");
		
		JSONArray datas = response.optJSONArray("comments");
		if(datas != null ) {
			
			for(int i = 0; i < datas.length(); i ++) {
				JSONObject data = datas.optJSONObject(i);
				// Each entry names, under "current", the key holding its comment object. Entries
				// without that name are skipped.
				String current = data.optString("current");
				if(current == null || current.equals("")) {
					continue;
				}
				
				data = data.optJSONObject(current);
				CommentInfo info = new CommentInfo();
				info.setNickName(data.optString("name"));
				info.setContent(data.optString("content"));
				info.setPubDate(data.optString("time"));
				
				comments.add(info);
			}
			
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code.
		if(resultCode == RESULT_COMMENT_SUCCESS) {
			// 显示 Toast
			Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			View view = getActivity().getLayoutInflater().inflate(R.layout.comment_success_toast, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_sign_info);
			textView.setText("您的评论已经成功发表。\n注：评论在审核后才能出现在列表中,谢谢！");
			toast.setView(view);
			toast.show();
			
			// Hides the login hint if the user logged in while writing a comment.
			if(AccountUtils.isLogin(getActivity())) {
				loginHintView.setVisibility(View.GONE);
			}
		}
	}

}
