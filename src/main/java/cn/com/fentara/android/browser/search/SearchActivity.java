/*
 * Runs the search screen. It loads hot-word grids at start, requests suggestions as the user
 * types, and runs a paged keyword search within a channel whose results fill a pull-to-load list.
 * Typing goes through textWatcher to loadSuggestWord. Submitting goes through searchBtnClick,
 * which encodes the keyword, clears resultList and calls startSearchProduct for page 1. Load-more
 * calls startSearchProduct again, and each success hands the JSON to parseServiceDate, which
 * parses on a worker thread and appends on the UI thread. resultList is shared with the download
 * receiver and the install callback, so every change to it is made inside
 * synchronized(resultList). isResultShowing marks whether a search has started; it hides late
 * suggestions and picks the page name reported in onResume.
 */
package cn.com.fentara.android.browser.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.model.SearchHotWord;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ParserDowloadFileUtil;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseMultiImgActivity {
	private static final String SEARCH_URL = Interface.SEARCH_URL;
	private static final String HOT_WORDS_URL = Interface.HOT_WORDS_URL;
	private static final String SUGGEST_WORD_URL = Interface.SUGGEST_WORD_URL;
	/**
	 * Channel searched when the launching intent carries no Env.CHANNEL_ID extra.
	 */
	private static final int CHANNEL_ID_ALL = 1481;
	/**
	 * A hot word of this type fills the search box and searches; a hot word of any other type
	 * opens the detail page for its id instead.
	 */
	private static final int HOTWORD_TYPE_APP = 1;
	private static final int HOTWORD_TYPE_GAME = 2;

	private PullToRefreshListView mResultListView; // 结果列表
	private ListView mSuggestionListView;
	private ImageView mCancelBtn; // 取消按钮
	private View exceptionView;
	private View emptyView;
	private View mHotwordView;
	private ProgressBar loadingProgressBar; // 加载进度条
	private ImageView mSearchBtn;
	private EditText mSearchEditText;
	private ImageView mSearchWordClearBtn;
	private TextView mChangeBtn;
	/**
	 * Backing list of searchResultAdapter, created once in registListener and only cleared or
	 * appended after that, because the same instance is handed to the download receiver and the
	 * install callback.
	 */
	private List<DownloadFile> resultList;
	/**
	 * Download records read from the database once in onCreate; parseServiceDate passes them to
	 * the parser together with each page of results.
	 */
	private ArrayList<DownloadFile> allDownloadFile;
	private List<Map<String, String>> suggestWords;

	private LinearLayout mHotAppLayout;
	private LinearLayout mHotGameLayout;
	private LinearLayout mSuggestionLayout; // 搜索联想

	private ResultListAdapter searchResultAdapter;
	private HotwordGridManager hotAppGridManager;
	private HotwordGridManager hotGameGridManager;

	private int pageNo;
	/**
	 * resultPageNo is the page last requested and resultpageCount is the server's pageCount;
	 * load-more stops once the two are equal.
	 */
	private int resultPageNo = 1;
	private int resultpageCount = 1;
	private int countId;
	private int channelId = CHANNEL_ID_ALL;
	private String keyword;

	/**
	 * Set when a search request starts and cleared when the space-stripped text changes; while
	 * true, suggestion responses are hidden and onResume reports the results page.
	 */
	private boolean isResultShowing;
	private DownloadReceiver downloadReceiver;
	/**
	 * Filled by the parse thread and then copied into resultList on the UI thread; tempPageNo
	 * holds the last page that was shown, and a failed request restores pageNo from it.
	 */
	private List<DownloadFile> tmpResultList = new ArrayList<>();
	private int tempPageNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_lis_h));
		super.onCreate(savedInstanceState);
		super.setLoadingImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_lis_h),
				R.drawable.app_listview_item_default);
		
		setContentView(R.layout.search_activity);
		// Order matters: initView must create the views and grid managers before registListener
		// wires them and creates resultList, and before loadHotWord uses hotAppGridManager.
		getBundle();
		initView();
		registListener();
		loadHotWord();
		dbOperate = DownloadDBOperate.getInstance(this);
		allDownloadFile =dbOperate.getAllDownloadFile();
		// 只允许第一次的时候弹出键盘
		  new Handler().postDelayed(new Runnable() {
              public void run() {
                  mSearchEditText.requestFocus(); 
                  showKeyboard(); 
              }
		  }, 300);
		
	}

	/**
	 * Increments the counter only when the intent supplied a positive id; onResume calls it only
	 * while the plain search page is showing.
	 */
	private void count() {
		if (countId > 0) {
			CountUtils.incCounterAsyn(countId);
		}
	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		// countId stays 0 when the extra is missing or not positive, which turns count() into a
		// no-op.
		if (bundle != null && bundle.getInt(Env.COUNT_ID) > 0) {
			countId = bundle.getInt(Env.COUNT_ID);
		}
		// The Apps and Games tabs pass their channel; elsewhere all channels are searched.
		if (bundle != null) {
			channelId = bundle.getInt(Env.CHANNEL_ID, CHANNEL_ID_ALL);
		}
	}

	private void initView() {
		exceptionView = findViewById(R.id.exceptionView);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
		loadingProgressBar.setVisibility(View.VISIBLE);
		emptyView = findViewById(R.id.result_empty_view);
		mSearchEditText = (EditText) findViewById(R.id.search_edittext);
		mSearchEditText.setFocusableInTouchMode(true);
		mSearchEditText.setFocusable(true);
		mSearchWordClearBtn = (ImageView) findViewById(R.id.search_word_clear);
		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
		mCancelBtn = (ImageView) findViewById(R.id.search_back);
		mHotwordView = findViewById(R.id.search_gridlayout);
		mHotAppLayout = (LinearLayout) findViewById(R.id.search_hotapp_layout);
		mHotGameLayout = (LinearLayout) findViewById(R.id.search_hotgame_layout);
		mResultListView = (PullToRefreshListView) findViewById(R.id.search_listview);
		// Pull-to-refresh is off, so the only gesture is pulling up at the bottom, which reaches
		// onLoadMore.
		mResultListView.setPullRefreshEnable(false);
		mResultListView.setPullLoadEnable(true);
		mChangeBtn = (TextView) findViewById(R.id.change_btn);
		mSuggestionLayout = (LinearLayout) findViewById(R.id.search_suggestion_layout);
		mSuggestionListView = (ListView) findViewById(R.id.search_suggestion_listview);
		// The same adapter is bound again in parseServiceDate for each first page of results.
		searchResultAdapter = new ResultListAdapter(this,imageFetcher);
		mResultListView.setAdapter(searchResultAdapter);

		// Both grids share one click listener, which decides what to do from the hot word's own
		// type.
		hotAppGridManager = new HotwordGridManager(this, mHotAppLayout,
				hotwordClickListener, HOTWORD_TYPE_APP);
		hotGameGridManager = new HotwordGridManager(this, mHotGameLayout,
				hotwordClickListener, HOTWORD_TYPE_GAME);
	}

	private void registListener() {
		mCancelBtn.setOnClickListener(clickListener);
		mSearchEditText.setOnClickListener(clickListener);
		mSearchBtn.setOnClickListener(clickListener);
		mSearchWordClearBtn.setOnClickListener(clickListener);
		mChangeBtn.setOnClickListener(clickListener);
		exceptionView.setOnClickListener(clickListener);
		mSuggestionLayout.setOnClickListener(clickListener);
		mResultListView.setOnItemClickListener(resultItemClickListener);
		mSuggestionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Headers occupy the first positions, so they are subtracted before
						// indexing suggestWords; the bounds check ignores taps on header or footer
						// rows.
						int postIndex = position
								- mSuggestionListView.getHeaderViewsCount();

						if (postIndex >= 0
								&& postIndex < suggestWords.size()) {
							mSuggestionLayout.setVisibility(View.GONE);
							// The watcher is detached while the text is set from code so no new
							// suggestion request fires; it is attached again before the search
							// runs.
							mSearchEditText.removeTextChangedListener(textWatcher);

							mSearchEditText.setText(suggestWords
									.get(postIndex).get("keys"));
							mSearchEditText.setSelection(mSearchEditText
									.getText().toString().length());
							mSearchWordClearBtn.setVisibility(View.VISIBLE);
							mSearchEditText.addTextChangedListener(textWatcher);
							searchBtnClick();

						}
					}
				});
		mSuggestionListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Starting a drag on the suggestion list hides the keyboard so more rows
						// become visible.
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							hideKeyboard();
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns searchBtnClick's result, so on empty input the action is reported as
				// unhandled and the editor keeps its default behaviour.
				return searchBtnClick();
			}
		});

		mSearchEditText.addTextChangedListener(textWatcher);
		mResultListView
				.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						// Load-more queries the same channel as the first page.
						startSearchProduct(true, channelId);
					}
				});

		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while the box has focus and put back when focus leaves.
				if (hasFocus) {
					mSearchEditText.setHint("");
				} else {
					mSearchEditText.setHint("PConline移动下载");
				}
			}
		});
		// Created before DownloadUtils.registListener, which receives this exact instance together
		// with the list view and adapter.
		resultList = new ArrayList<DownloadFile>();
		downloadReceiver = DownloadUtils.registListener(this, resultList, mResultListView,
				searchResultAdapter);
		// On install or uninstall, updateUi recomputes the install status of every result; the
		// "SearchActivity" tag is used again in onDestroy to unregister.
		DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {
			
			@Override
			public void updataUI() {
				updateUi(searchResultAdapter,resultList);
			}

		}, this, "SearchActivity");
	}

	private AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Maps the list position to a resultList index, e.g. with one header, position 1
			// becomes index 0.
			int postIndex = position - mResultListView.getHeaderViewsCount();
			DownloadFile productItem = resultList.get(postIndex);
			String appId = productItem.getId();
			Bundle appBundle = new Bundle();
			appBundle.putString("id", appId);
			appBundle.putInt(Env.COUNT_ID, 10078);
			IntentUtils.startActivity(SearchActivity.this,
					AppDetailActivity.class, appBundle);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view and dispatches by view identity.
			if (v.equals(mCancelBtn)) {
				onBackPressed();
			} else if (v.equals(mSearchEditText)) {
				mSearchEditText.setFocusableInTouchMode(true);
				mSearchEditText.setFocusable(true);
				mSearchEditText.requestFocus();
				showKeyboard();
			} else if (v.equals(mChangeBtn)) {
				hotAppGridManager.changeWords();
				hotGameGridManager.changeWords();
				Mofang.onEvent(SearchActivity.this, "change_word_click");
			} else if (v.equals(exceptionView)) {
				// The exception view retries whatever failed: hot words if the app grid is still
				// empty, otherwise the last search.
				if (hotAppGridManager.isHotwordEmpty()) {
					loadHotWord();
					exceptionView.setVisibility(View.INVISIBLE);
				} else {
					searchBtnClick();
				}
			} else if (v.equals(mSearchBtn)) {

				searchBtnClick();
			} else if (v.equals(mSearchWordClearBtn)) {
				// Clearing the text also fires textWatcher, which hides the clear button and the
				// suggestions; the branch below then shows the hot words, or the exception view if
				// none loaded.
				mSearchEditText.setText("");
				mResultListView.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				if (hotAppGridManager.isHotwordEmpty()) {
					exceptionView.setVisibility(View.VISIBLE);
					mHotwordView.setVisibility(View.INVISIBLE);
				} else {
					exceptionView.setVisibility(View.INVISIBLE);
					mHotwordView.setVisibility(View.VISIBLE);
				}
			} else if (v.equals(mSuggestionLayout)) {
				mSuggestionLayout.setVisibility(View.GONE);
			}
		}
	};

	private HotwordGridManager.OnGridItemClickListener hotwordClickListener = new HotwordGridManager.OnGridItemClickListener() {

		@Override
		public void onGridItemClick(int hotwordType, SearchHotWord hotWord) {
			// Branches on hotWord.getType(), not on the hotwordType argument.
			if (hotWord.getType() == HOTWORD_TYPE_APP) {
				mSearchEditText.removeTextChangedListener(textWatcher);
				mSearchEditText.setText(hotWord.getContent());
				mSearchWordClearBtn.setVisibility(View.VISIBLE);
				mSearchEditText.setSelection(hotWord.getContent().length());
				mSearchEditText.addTextChangedListener(textWatcher);
				searchBtnClick();
			} else {
				Bundle gameBundle = new Bundle();
				gameBundle.putString("id", hotWord.getId());
				IntentUtils.startActivity(SearchActivity.this,
						AppDetailActivity.class, gameBundle);
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		// Last seen text with spaces removed, so edits that only add or remove spaces do nothing,
		// e.g. "qq" to "q q" both give "qq" and send no request.
		private String beforeWord;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				mSearchWordClearBtn.setVisibility(View.GONE);
			} else {
				mSearchWordClearBtn.setVisibility(View.VISIBLE);
			}

			if (!s.toString().replaceAll(" ", "").equals(beforeWord)) {
				// Editing after a search ends the tracked results page before the flag is cleared.
				if (isResultShowing) {
					Mofang.onPause(SearchActivity.this);
					Logs.i("SearchActivity", "onPause");
				}
				isResultShowing = false;
				beforeWord = s.toString().replaceAll(" ", "");
				SearchActivity.this.afterTextChanged(s.toString());
			}

			
		}
	};

	private void afterTextChanged(String keyWord) {
		// Empty text hides the suggestions instead of sending a request.
		if (TextUtils.isEmpty(keyWord)) {
			mSuggestionLayout.setVisibility(View.GONE);
		} else {
			loadSuggestWord(keyWord);
		}
	}

	private void loadSuggestWord(String keyword) {
		String word_url = null;
		try {
			// The keyword is UTF-8 URL-encoded, appended to SUGGEST_WORD_URL, and the request asks
			// for 20 words.
			word_url = new StringBuilder(SUGGEST_WORD_URL).append(
					URLEncoder.encode(keyword, "UTF-8")).append("&count=20")
					.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncDownloadUtils.getJson(this, word_url, null,
				new AsyncDownloadUtils.JsonHttpHandler() {
					public void onSuccess(int statuCode, JSONObject response) {
						if (statuCode == HttpURLConnection.HTTP_OK) {

							// The list is reused across responses and cleared first, so old
							// suggestions never mix with new ones.
							if (suggestWords == null) {
								suggestWords = new ArrayList<Map<String, String>>();
							} else {
								suggestWords.clear();
							}
							JSONArray wordArray = response.optJSONArray("hots");
							// Suggestions stay hidden when none came back or when a search already
							// started, so a late response does not cover the results.
							if (wordArray == null || wordArray.length() == 0
									|| isResultShowing) {
								mSuggestionLayout.setVisibility(View.GONE);
								return;
							}
							for (int i = 0; i < wordArray.length(); i++) {
								JSONObject wordObject = wordArray
										.optJSONObject(i);
								// A non-object entry is skipped.
								if (wordObject == null) {
									continue;
								}
								Map<String, String> word = new HashMap<String, String>();
								word.put("keys", wordObject.optString("keys"));
								suggestWords.add(word);
							}
							// Maps each word's "keys" value into text1 of the platform's one-line
							// list row.
							SimpleAdapter adapter = new SimpleAdapter(
									SearchActivity.this, suggestWords,
									android.R.layout.simple_list_item_1,
									new String[] { "keys" },
									new int[] { android.R.id.text1 });

							mSuggestionListView.setAdapter(adapter);
							// The text is checked again because the box may have been emptied
							// while the request was in flight.
							if (!TextUtils.isEmpty(mSearchEditText.getText())) {
								mSuggestionLayout.setVisibility(View.VISIBLE);
							} else {
								mSuggestionLayout.setVisibility(View.GONE);
							}

						}
					}

					// Failures are ignored, and the suggestion panel keeps whatever state it had.
					public void onFailure(Context context, Throwable error,
							String content) {
					}

				});

	}
	private DownloadDBOperate dbOperate;
	/**
	 * Recomputes the install status of each item on a worker thread while holding the list's lock,
	 * then refreshes the adapter on the UI thread. The parameters shadow the fields of the same
	 * names.
	 */
	private void updateUi(final BaseAdapter searchResultAdapter,final List<DownloadFile> downloadFiles){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized(downloadFiles){
					int j= downloadFiles.size();
					for(int i =0;i<j;i++){
						DownloadFile downloadFile = downloadFiles.get(i);
						ProgressUtil.initInstallStatus(downloadFile, SearchActivity.this,downloadFiles,i);
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						searchResultAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	private void loadHotWord() {
		// The grid stays hidden and the spinner shows until a response or failure arrives.
		mHotwordView.setVisibility(View.INVISIBLE);
		loadingProgressBar.setVisibility(View.VISIBLE);
		CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, true);
		AsyncDownloadUtils.getJson(this, HOT_WORDS_URL, cacheParams,
				new AsyncDownloadUtils.JsonHttpHandler() {

					public void onSuccess(int statuCode, JSONObject response) {
						loadingProgressBar.setVisibility(View.INVISIBLE);
						Logs.v("SearchActivity", "word loaded success");
						// Grids are filled only while still empty; once they hold words, later
						// responses only hide the spinner.
						if (hotAppGridManager.isHotwordEmpty()) {
							if (statuCode == HttpURLConnection.HTTP_OK) {
								JSONArray appDatas = response
										.optJSONArray("application");
								JSONArray gameDatas = response
										.optJSONArray("games");
								// Both arrays are needed; if either is missing, the exception view
								// shows and a tap on it calls loadHotWord again.
								if (appDatas != null && gameDatas != null) {
									hotAppGridManager
											.setHotwords(parseHotwords(appDatas));
									hotGameGridManager
											.setHotwords(parseHotwords(gameDatas));
									mHotwordView.setVisibility(View.VISIBLE);
								} else {
									mResultListView.setVisibility(View.INVISIBLE);
									emptyView.setVisibility(View.INVISIBLE);
									exceptionView.setVisibility(View.VISIBLE);
								}
							} else {
								mResultListView.setVisibility(View.INVISIBLE);
								emptyView.setVisibility(View.INVISIBLE);
								exceptionView.setVisibility(View.VISIBLE);
							}
						}
					}
					

					// A failure shows the exception view only when no hot words are on screen yet.
					public void onFailure(Context context, Throwable error,
							String content) {
						Logs.v("SearchActivity", "word loaded fail");
						if (hotAppGridManager.isHotwordEmpty()) {
							loadingProgressBar.setVisibility(View.INVISIBLE);
							mResultListView.setVisibility(View.INVISIBLE);
							emptyView.setVisibility(View.INVISIBLE);
							exceptionView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Parses hot words: entries that are not objects are skipped, missing fields default to "" or
	 * 0 through opt calls, and the list is sorted shortest first by display width.
	 */
	private ArrayList<SearchHotWord> parseHotwords(JSONArray wordArray) {
		ArrayList<SearchHotWord> hotWords = new ArrayList<SearchHotWord>();
		for (int i = 0; i < wordArray.length(); i++) {
			JSONObject wordObject = wordArray.optJSONObject(i);
			if (wordObject != null) {
				SearchHotWord searchHotWord = new SearchHotWord();
				searchHotWord.setContent(wordObject.optString("keys"));
				searchHotWord.setType(wordObject.optInt("type"));
				searchHotWord.setId(wordObject.optString("id"));
				hotWords.add(searchHotWord);
			}
		}
		Collections.sort(hotWords, lengthComparator);
		return hotWords;
	}

	private Comparator<SearchHotWord> lengthComparator = new Comparator<SearchHotWord>() {

		@Override
		public int compare(SearchHotWord lhs, SearchHotWord rhs) {
			// Orders words by ascending width; Collections.sort is stable, so words of equal width
			// keep their server order.
			return calculateLength(lhs) - calculateLength(rhs);
		}

		private int calculateLength(SearchHotWord src) {
			// A null word counts as width 0.
			if (src == null) {
				return 0;
			}
			// Characters with codes 1 through 126 count 1 and all others count 2, e.g. "QQ音乐"
			// gives 1+1+2+2 = 6.
			int[] bytes = new int[src.getContent().length()];
			int length = 0;
			for (int i = 0; i < src.getContent().length(); i++) {
				bytes[i] = src.getContent().charAt(i);
				if (bytes[i] > 0x00 && bytes[i] < 0x7f) {
					length++;
				} else {
					length += 2;
				}
			}
			return length;
		}

	};

	/**
	 * Blank or whitespace-only input shows a toast and returns false without searching. Otherwise
	 * it hides the keyboard, the hot words and the suggestions, shows the spinner, clears the old
	 * results and requests page 1 of channel cid.
	 */
	private boolean searchBtnClick(int cid) {
		String str = mSearchEditText.getText().toString().trim();
		if (str.trim().length() == 0) {
			Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		try {
			// Stored already encoded, and reused as-is by every load-more request.
			keyword = URLEncoder.encode(str, "UTF-8");
			hideKeyboard();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mHotwordView.setVisibility(View.GONE);
		mSuggestionLayout.setVisibility(View.GONE);


		loadingProgressBar.setVisibility(View.VISIBLE);
		CountUtils.incCounterAsyn(10078);
		// Old results are cleared and the adapter is notified before the new request, so stale
		// rows never sit beside new ones.
		if (resultList != null) {
			synchronized (resultList) {
				resultList.clear();
			}
			searchResultAdapter.notifyDataSetChanged();
		}
		startSearchProduct(false, cid);
		return true;

	}

	/**
	 * Uses the channel from the launching intent.
	 */
	private boolean searchBtnClick() {
		return searchBtnClick(channelId);
	}

	private void startSearchProduct(final boolean isLoadMore, int channelId) {
		// Nothing happens before a keyword exists, e.g. a load-more pull before any search.
		if (keyword != null && !keyword.trim().equals("")) {
			if (isLoadMore) {
				// With resultpageCount 3: at page 2 this moves to page 3 and sends a request; at
				// page 3 the footer reports no more data and no request is made.
				if (resultPageNo != resultpageCount) {
					resultPageNo++;
				} else {
					
					mResultListView.getmFooterView().isNoMoreData();
					return;
				}
			} else {
				// A new search hides the list, turns load-more back on and restarts at page 1.
				mResultListView.setVisibility(View.INVISIBLE);
				loadingProgressBar.setVisibility(View.VISIBLE);
				mResultListView.setPullLoadEnable(true);
				resultPageNo = 1;
			}
			// Set before the request goes out, so suggestion responses arriving afterwards stay
			// hidden.
			isResultShowing = true;

			// Example query: "?channelId=<id>&keyWord=<encoded>&pageNo=2&pageSize=10", with ten
			// results per page.
			final String searchUrl = new StringBuilder(SEARCH_URL)
					.append("?").append("channelId=")
					.append(channelId).append("&")
					.append("keyWord=").append(keyword).append("&")
					.append("pageNo=").append(resultPageNo).append("&")
					.append("pageSize=10").toString();

			Logs.i("SearchActivity", "search url=" + searchUrl);
			CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL, true);
			AsyncDownloadUtils.getJson(this, searchUrl, cacheParams,
					new AsyncDownloadUtils.JsonHttpHandler() {
						public void onSuccess(int statuCode, JSONObject response) {
									// pageCount is read here so the load-more bound is updated
									// before the parse thread runs.
									pageNo = response.optInt("pageNo");
									resultpageCount = response
											.optInt("pageCount");
									

									// On a first page the list is emptied again and tracking
									// switches to the results page; on a later page only the
									// footer's loading state is stopped.
									if(!isLoadMore){
										synchronized (resultList) {
											resultList.clear();
										}
										Mofang.onEvent(SearchActivity.this,"search_count");
										Mofang.onPause(SearchActivity.this);
										Logs.i("SearchActivity", "onPause");
										Mofang.onResume(SearchActivity.this,
												"搜索结果列表");
										Logs.i("SearchActivity",
												"onResume:搜索结果页");
									}else{
										mResultListView.stopLoadMore();
									}
									parseServiceDate(response, isLoadMore);
								
						}

						public void onFailure(Context context, Throwable error,
								String content) {
							// A failed load-more rolls the page number back so the next pull asks
							// for the same page. A failed first page shows the exception view, and
							// a tap on it reruns the search while hot words are present.
							super.onFailure(context, error, content);
							mResultListView.stopLoad();
							if (!isLoadMore) {
								showOrHideView(true, false);
							} else {
								resultPageNo--;
							}
							// pageNo goes back to the last page that was shown successfully.
							pageNo = tempPageNo;
						}

					});

		}
	}

	/**
	 * 解析服务端返回的json数据
	 * 
	 * @param response
	 */
	private void parseServiceDate(final JSONObject response,
			final boolean isLoadMore) {
		
		// Parsing runs off the UI thread and matches results against allDownloadFile; only the
		// append and the view changes run on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				tmpResultList = ParserDowloadFileUtil.getDownloadFiles(response,allDownloadFile);
				pageNo = response.optInt("pageNo");
				resultpageCount = response.optInt("pageCount");

				// Skips the UI update when the activity is finishing.
				if (SearchActivity.this != null && !SearchActivity.this.isFinishing()) {
					runOnUiThread(new Runnable() {
						public void run() {
							synchronized (resultList) {
								resultList.addAll(tmpResultList);
							}
							searchResultAdapter.setResultList(resultList);
							// Later pages only notify the adapter; a first page binds the adapter
							// to the list again.
							if (isLoadMore) {
								searchResultAdapter.notifyDataSetChanged();
							} else {
								mResultListView
										.setAdapter(searchResultAdapter);
							}
							// For load-more the list still holds earlier pages, so the empty view
							// can only appear after a first page with no results.
							if (resultList.size() == 0) {
								showOrHideView(false, true);
							} else {
								showOrHideView(false, false);
							}
							tempPageNo = pageNo;
							
							mResultListView.setVisibility(View.VISIBLE);
							
							if(!isLoadMore){
								loadingProgressBar.setVisibility(View.INVISIBLE);
								mResultListView
								.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Hides the spinner and shows exactly one of the exception view, the empty view or the list;
	 * exception wins over isEmpty.
	 */
	private void showOrHideView(boolean exception, boolean isEmpty) {
		loadingProgressBar.setVisibility(View.INVISIBLE);
		if (exception) {
			exceptionView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			mResultListView.setVisibility(View.INVISIBLE);
		} else if (isEmpty) {
			exceptionView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			mResultListView.setVisibility(View.INVISIBLE);
		} else {
			exceptionView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			mResultListView.setVisibility(View.VISIBLE);
		}
	}

	private void hideKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from.
		if (this.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager im = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(this.getCurrentFocus()
				.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showKeyboard() {
		InputMethodManager im = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it.
		im.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each pause ends the tracked page that onResume began.
		Mofang.onPause(this);
		Logs.i("SearchActivity", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks the tracked page name from isResultShowing; count() runs only for the plain search
		// page.
		if(isResultShowing){
			Mofang.onResume(this, "搜索结果页");
			Logs.i("SearchActivity", "onResume:搜索结果页");
			CountUtils.incCounterAsyn(10078);
		}else{
			Logs.i("SearchActivity", "onResume:搜索页");
			Mofang.onResume(this, "搜索页");
			count();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the download receiver and the install callback, which uses the same tag it
		// was registered with.
		DownloadUtils.unRegistRecveive(this, downloadReceiver);
		DownloadUtils
		.unregisterInstallAndUninstallReceiver("SearchActivity");
	}
}
