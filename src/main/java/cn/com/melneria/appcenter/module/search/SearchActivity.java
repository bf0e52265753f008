/*
 * Runs the search screen: on start it shows a loading view and asks the presenter for hot words,
 * which fill two word grids and set a random hint. Typing asks for suggestions through a text
 * watcher. A search URL-encodes the word and asks for a fresh result list, and pulling up the list
 * asks for more with the same stored keyword. The non-empty box text of each search is saved in
 * the "history" preferences as a comma-joined list of at most 10 words, shown newest first as
 * tappable chips. Taps on keyword hot words, history chips and suggestions fill the box with the
 * watcher detached, so no suggestion popup opens, then run the same search path, while presenter
 * callbacks switch between hot words, results and the empty view by visibility.
 */
package cn.com.melneria.appcenter.module.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.DisplayUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.OSUtil;
import cn.com.melneria.appcenter.common.view.refreshlayout.SmartRefreshLayout;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SearchActivity extends BaseFragmentActivity<SearchPresenter> implements SearchContract.View {

    private static final int HOTWORD_TYPE_APP = 1;

    private static final int HOTWORD_TYPE_GAME = 2;


    private View mHotwordView;
    private LinearLayout mHotAppLayout;
    private LinearLayout mHotGameLayout;

    private HotwordGridManager hotAppGridManager;
    private HotwordGridManager hotGameGridManager;

    private EditText mSearchEditText;
    private TextView mSearchBtn;
    private TextView mChangeBtn;
    private ImageView mSearchWordClearBtn;
    private LinearLayout mSuggestionLayout;
    private ListView mSuggestionListView;
    private LinearLayout historyLayout;
    private TextView cleanHistoryBtn;
    /**
     * Rows for the suggestion SimpleAdapter, each a one-entry map under "keys"; onLoadKeyWord
     * rebuilds it, and the list click reads it by position.
     */
    private List<Map<String, String>> suggestWords = new ArrayList<>();
    /**
     * Search history, oldest first, mirroring the stored comma-joined string; setHistory keeps it
     * at 10 entries or fewer.
     */
    private ArrayList<String> historyList = new ArrayList<>();
    private LinearLayout moreLayout;
    private RecyclerView searchList;
    private SearchResultAdapter searchResultAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    private View emptyView;
    /**
     * URL-encoded form of the last searched word; load more reuses it, so every page belongs to
     * the same search.
     */
    private String keyword;

    private RelativeLayout contentLayou;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);

        // initView must run first, because initData hands the grid layouts it found to the grid
        // managers.
        initView();
        initData();

    }

    private void initView() {

        contentLayou = this.findViewById(R.id.search_content_layout);

        this.findViewById(R.id.search_back).setOnClickListener((v) -> finish());

        moreLayout = this.findViewById(R.id.more_layout);
        mSearchEditText = this.findViewById(R.id.search_edittext);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.setFocusable(true);
        // The editor action returns searchBtnClick's result, so the action is consumed only when a
        // search started; an empty box with no hint returns false.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> searchBtnClick());

        mSearchBtn = this.findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(v -> searchBtnClick());
        // textWatcher is a field set at construction, so it already exists when onCreate runs.
        mSearchEditText.addTextChangedListener(textWatcher);
        mSearchWordClearBtn = this.findViewById(R.id.search_word_clear);
        mSearchWordClearBtn.setOnClickListener(v -> clearSearchResult());


        searchList = this.findViewById(R.id.searche_result_list);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) searchList.getItemAnimator()).setSupportsChangeAnimations(false);
        searchResultAdapter = new SearchResultAdapter(this, null);
        searchList.setAdapter(searchResultAdapter);

        smartRefreshLayout = this.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; the layout is used only for loading more pages.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load more sends the stored keyword with isNew false, so the presenter continues the
            // current search instead of starting over.
            presenter.startSearchProduct(keyword, false, Interface.CHANNEL_ID_ALL);
        });


        mHotwordView = this.findViewById(R.id.search_gridlayout);


        mHotAppLayout = this.findViewById(R.id.search_hotapp_layout);
        mHotGameLayout = this.findViewById(R.id.search_hotgame_layout);
        emptyView = this.findViewById(R.id.result_empty_view);
        mChangeBtn = this.findViewById(R.id.change_btn);
        mChangeBtn.setOnClickListener(v -> {
            // One button reshuffles both grids together.
            hotAppGridManager.changeWords();
            hotGameGridManager.changeWords();
        });


        mSuggestionLayout = this.findViewById(R.id.search_suggestion_layout);
        mSuggestionListView = this.findViewById(R.id.search_suggestion_listview);
        // A tap on the suggestion layout itself, outside a list row, closes the popup.
        mSuggestionLayout.setOnClickListener(v -> {
            mSuggestionLayout.setVisibility(View.GONE);
        });

        mSuggestionListView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows take positions too, so they are subtracted before indexing suggestWords,
            // and out-of-range positions are ignored.
            position = position - mSuggestionListView.getHeaderViewsCount();
            if (position >= 0 && position < suggestWords.size()) {
                mSuggestionLayout.setVisibility(View.GONE);

                // Detaching the watcher while setting the text stops afterTextChanged from
                // requesting suggestions and reopening the popup that was just closed.
                mSearchEditText.removeTextChangedListener(textWatcher);
                mSearchEditText.setText(suggestWords.get(position).get("keys"));
                mSearchEditText.setSelection(mSearchEditText.getText().toString().length());
                mSearchWordClearBtn.setVisibility(View.VISIBLE);
                mSearchEditText.addTextChangedListener(textWatcher);
                searchBtnClick();

            }
        });

        historyLayout = findViewById(R.id.history_layout);
        cleanHistoryBtn = findViewById(R.id.history_clean_btn);
        cleanHistoryBtn.setOnClickListener(v -> {
            // Passing no text with deleteAll wipes the stored history; setHistory then redraws the
            // chips as empty.
            setHistory(true, null);
        });
    }

    public void initData() {
        hotAppGridManager = new HotwordGridManager(this, mHotAppLayout, hotwordClickListener, HOTWORD_TYPE_APP);
        hotGameGridManager = new HotwordGridManager(this, mHotGameLayout, hotwordClickListener, HOTWORD_TYPE_GAME);

        // The loading view stays until onLoadHotWord or onNoHotWord hides it.
        showLoadingView(contentLayou);
        presenter.loadHotWord();

        initHistory();
    }

    /**
     * Rebuilds historyList from the stored string and recreates every chip, so it runs after each
     * setHistory. Entries are split on commas, so a saved word that contains a comma comes back as
     * separate entries.
     */
    private void initHistory() {
        SharedPreferences sp = this.getSharedPreferences("history", Context.MODE_PRIVATE);
        String history = sp.getString("history", null);
        historyList.clear();
        if (!TextUtils.isEmpty(history)) {
            String[] historyArray = history.split(",");
            if (historyArray != null) {
                for (String s : historyArray) {
                    historyList.add(s);
                }
            }
        }

        historyLayout.removeAllViews();

        if (historyList!= null) {

            // Walking backwards shows the newest word first: stored "a,b,c" gives chips c, b, a.
            for (int i = historyList.size() - 1; i >= 0; i--) {
                TextView textView = new TextView(SearchActivity.this);
                textView.setText(historyList.get(i));

                int padding = DisplayUtils.convertDIP2PX(SearchActivity.this, 10);
                int padding3 = DisplayUtils.convertDIP2PX(SearchActivity.this, 5);
                textView.setPadding(padding, padding3, padding, padding3);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(padding);

                textView.setTextSize(12);
                textView.setLayoutParams(params);
                textView.setBackgroundResource(R.drawable.search_hotword_light_bg);
                // A chip tap fills the box with the watcher detached, refreshes the suggestion
                // chip row without the popup (isFromUser false), then searches.
                textView.setOnClickListener(v -> {
                    mSearchEditText.removeTextChangedListener(textWatcher);
                    mSearchEditText.setText(textView.getText());
                    presenter.loadKeyWord(false, textView.getText().toString());
                    mSearchWordClearBtn.setVisibility(View.VISIBLE);
                    mSearchEditText.setSelection(textView.getText().length());
                    mSearchEditText.addTextChangedListener(textWatcher);
                    searchBtnClick();
                });

                historyLayout.addView(textView);
            }
        }
    }

    /**
     * With deleteAll it clears the stored value; otherwise empty text changes nothing. Either way
     * the chips are redrawn from storage.
     */
    private void setHistory(boolean deleteAll, String text) {

        SharedPreferences sp = this.getSharedPreferences("history", Context.MODE_PRIVATE);

        if (deleteAll) {
            sp.edit().putString("history", null).commit();
        } else if (!TextUtils.isEmpty(text)) {
            // A repeated word is removed by the loop below first. Then, at 10 entries, the oldest
            // is dropped, so the list never grows past 10.
            for (Iterator<String> it = historyList.iterator(); it.hasNext(); ) {
                String s = it.next();
                // Both sides are trimmed for the match, but the new text is stored as typed.
                if (s.trim().equals(text.trim())) {
                    it.remove();
                }
            }
            if (historyList.size() == 10) {
                historyList.remove(0);
            }
            historyList.add(text);
            // Example: history [a, b, c] and a search for "b" becomes [a, c, b], stored as
            // "a,c,b". The list is never empty here, since text was just added, so cutting the
            // last comma is safe.
            String history = "";
            for (String s : historyList) {
                history += s + ",";
            }
            history = history.substring(0, history.length() - 1);
            sp.edit().putString("history", history).commit();
        }
        initHistory();
    }

    private HotwordGridManager.OnGridItemClickListener hotwordClickListener = new HotwordGridManager.OnGridItemClickListener() {

        @Override
        public void onGridItemClick(int type, SearchHotWordBean.ApplicationEntity bean) {
            // Entries of type "1" are searched as keywords; any other type opens
            // startMasterActivity with the entry's id parsed as an integer.
            if (bean.getType().equals("1")) {
                mSearchEditText.removeTextChangedListener(textWatcher);
                mSearchEditText.setText(bean.getKeys());
                presenter.loadKeyWord(false, bean.getKeys());
                mSearchWordClearBtn.setVisibility(View.VISIBLE);
                mSearchEditText.setSelection(bean.getKeys().length());
                mSearchEditText.addTextChangedListener(textWatcher);
                searchBtnClick();
            } else {
                IntentUtils.startMasterActivity(SearchActivity.this, Integer.valueOf(bean.getId()));
            }
        }
    };


    @Override
    public SearchPresenter getPresenter() {

        // Created and attached on first call; later calls return the same presenter.
        if (presenter == null) {
            presenter = new SearchPresenter();
            presenter.attachView(this);
        }

        return presenter;
    }


    // 删除搜索
    private void clearSearchResult() {
        mSearchEditText.setText("");
    }

    private boolean searchBtnClick() {
        // The raw box text is saved before trimming; an empty box leaves history unchanged, so a
        // search run on the hint is not recorded.
        setHistory(false, mSearchEditText.getText().toString());
        String word = mSearchEditText.getText().toString().trim();
        // An empty box falls back to the hint, which onLoadHotWord sets to a random hot word, and
        // refreshes its suggestion chips without the popup.
        if (TextUtils.isEmpty(word.trim())) {
            CharSequence hint = mSearchEditText.getHint();
            word = hint == null ? "" : hint.toString();
            presenter.loadKeyWord(false, word);
        }
        if (word.trim().length() == 0) {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            // UTF-8 is a charset every Java platform must support; the encoded word is kept in
            // keyword for later pages.
            keyword = URLEncoder.encode(word, "UTF-8");
            OSUtil.hideKeyboard(SearchActivity.this);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        showLoadingView(contentLayou);
        // A new search can load more again, even after the last one reached its end.
        smartRefreshLayout.setNoMoreData(false);
        // isNew true starts a new search; load more passes false with the same keyword.
        presenter.startSearchProduct(keyword, true, Interface.CHANNEL_ID_ALL);
        return true;
    }


    @Override
    public void onSearchResult(SearchResultBean searchBean) {
        // Shows the result list over the hot words, suggestion popup and empty view;
        // finishLoadMore stops the footer when this page came from load more.
        hideLoadingView(contentLayou);
        emptyView.setVisibility(View.GONE);
        mSuggestionLayout.setVisibility(View.GONE);
        mHotwordView.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        searchResultAdapter.setData(searchBean);
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onNoSearchResult() {
        hideLoadingView(contentLayou);
        mSuggestionLayout.setVisibility(View.GONE);
        mHotwordView.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // A failed next page ends here too, so its footer stops.
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    public void onNoMoreData(SearchResultBean searchBean) {
        // Same display as onSearchResult, but the footer is marked finished, so pulling up no
        // longer calls the load-more listener until the next search resets it.
        hideLoadingView(contentLayou);
        emptyView.setVisibility(View.GONE);
        mSuggestionLayout.setVisibility(View.GONE);
        mHotwordView.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        searchResultAdapter.setData(searchBean);
        smartRefreshLayout.finishLoadMoreWithNoMoreData();

    }


    @Override
    public void onLoadHotWord(SearchHotWordBean bean) {
        hideLoadingView(contentLayou);
        // Also clears the exception view left by an earlier failed load that was retried.
        hideExceptionView();

        hotAppGridManager.setHotwords(bean.getApplication());
        hotGameGridManager.setHotwords(bean.getGames());
        mHotwordView.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);

        Random random = new Random();

        // pick a random hot word from both lists as the search hint
        int total = bean.getApplication().size() + bean.getGames().size();
        if (total > 0) {
            int index = random.nextInt(total);
            // Example: 3 app words and 2 game words give total 5; index 1 picks app word 1, and
            // index 3 picks game word 3 − 3 = 0.
            String hintWord = index < bean.getApplication().size() ? bean.getApplication().get(index).getKeys() : bean.getGames().get(index - bean.getApplication().size()).getKeys();

            mSearchEditText.setHint(hintWord);
        }

    }

    @Override
    public void onNoHotWord() {
        hideLoadingView(contentLayou);
        showExceptionView(contentLayou);
    }

    @Override
    public void onLoadKeyWord(boolean isFromUser, SearchKeyWordBean bean) {

        // Each call replaces the previous suggestions rather than adding to them.
        suggestWords.clear();
        Map<String, String> map = null;
        for (int i = 0; i < bean.getData().size(); i++) {
            map = new HashMap<>();
            map.put("keys", bean.getData().get(i));
            suggestWords.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(SearchActivity.this, suggestWords, R.layout.view_search_key_item, new String[]{"keys"}, new int[]{android.R.id.text1});
        mSuggestionListView.setAdapter(simpleAdapter);
        // The popup opens only for typed input; text set by taps passes false, so only the chip
        // row below changes.
        if (suggestWords.size() > 0 && isFromUser) {
            mSuggestionLayout.setVisibility(View.VISIBLE);
        } else {
            mSuggestionLayout.setVisibility(View.GONE);
        }

        moreLayout.removeAllViews();
        ((HorizontalScrollView) moreLayout.getParent()).scrollTo(0, 0);
        // At most 10 chips, fewer when there are fewer suggestions.
        for (int i = 0; i < 10 && i < suggestWords.size(); i++) {
            TextView textView = new TextView(SearchActivity.this);
            textView.setTextSize(12);
            textView.setTextColor(Color.parseColor("#0079ff"));
            // Padding here is in raw pixels, unlike the history chips, which convert from dp.
            textView.setPadding(10, 0, 10, 0);
            textView.setText(suggestWords.get(i).get("keys"));
            textView.setOnClickListener(v -> {
                mSearchEditText.removeTextChangedListener(textWatcher);
                mSearchEditText.setText(textView.getText());
                presenter.loadKeyWord(false, textView.getText().toString());
                mSearchWordClearBtn.setVisibility(View.VISIBLE);
                mSearchEditText.setSelection(textView.getText().length());
                mSearchEditText.addTextChangedListener(textWatcher);
                searchBtnClick();
            });

            moreLayout.addView(textView);
        }

    }

    @Override
    public void onNoKeyWord() {
        // Only the popup is hidden; the chip row keeps the last suggestions.
        mSuggestionLayout.setVisibility(View.GONE);
    }

    @Override
    public void refreshItem(StatusBean bean) {
        // Status updates go to the adapter, which redraws the matching item.
        searchResultAdapter.setData(bean);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        // Last text with spaces removed; null until the first change, so the first edit always
        // gets through.
        private String beforeWord;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Emptying the box brings back the hot words and hides the result list.
            if (editable.length() == 0) {
                mSearchWordClearBtn.setVisibility(View.GONE);
                mHotwordView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            } else {
                mSearchWordClearBtn.setVisibility(View.VISIBLE);
            }

            // Edits that only add or move spaces are skipped: "ab" changed to "a b" strips to
            // "ab", the same as before, so no request is sent.
            if (editable.toString().replaceAll(" ", "").equals(beforeWord)) {
                return;
            }
            beforeWord = editable.toString().replaceAll(" ", "");

            // An emptied box closes the popup and the empty view without asking for suggestions.
            if (TextUtils.isEmpty(beforeWord)) {
                mSuggestionLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                return;
            }
            // The full text, spaces included, is sent with isFromUser true, so matching
            // suggestions open the popup.
            presenter.loadKeyWord(true, editable.toString());

        }
    };

    @Override
    protected void reloadDataFromException() {
        // Retry after onNoHotWord: the exception view gives way to the loading view and hot words
        // are requested again.
        hideExceptionView(contentLayou);
        showLoadingView(contentLayou);
        presenter.loadHotWord();
    }
}
