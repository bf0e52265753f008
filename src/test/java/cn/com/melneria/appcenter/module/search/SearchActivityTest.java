package cn.com.melneria.appcenter.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.BrowseTest;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;

/** SearchActivity: hot words and "换一换", suggestions, paged search, history, result taps. */
public class SearchActivityTest extends BrowseTest {
    private SearchActivity search;

    private void startSearch() {
        search = start(SearchActivity.class, new Intent());
        waitFor(() -> !words(R.id.search_hotapp_layout).isEmpty());
    }

    /** The words of the hot word grid's cells that show one. */
    private List<String> words(int grid) {
        List<String> words = new ArrayList<>();
        ViewGroup rows = search.findViewById(grid);
        for (int row = 0; row < rows.getChildCount(); row++) {
            ViewGroup cells = (ViewGroup) rows.getChildAt(row);
            for (int cell = 0; rows.getChildAt(row).getVisibility() == View.VISIBLE && cell < cells.getChildCount(); cell++) {
                if (cells.getChildAt(cell).getVisibility() == View.VISIBLE && cells.getChildAt(cell).getTag() != null) {
                    words.add(((TextView) ((ViewGroup) cells.getChildAt(cell)).getChildAt(0)).getText().toString());
                }
            }
        }
        return words;
    }

    /** The catalog's hot words of a kind: keywords, and the names of the apps that are hot words. */
    private static Set<String> hotWords(String kind) throws Exception {
        Set<String> words = new HashSet<>();
        JSONArray list = dataObject("hotwords.json").getJSONArray(kind);
        for (int i = 0; i < list.length(); i++) {
            JSONObject word = list.getJSONObject(i);
            words.add(word.getString("type").equals("1") ? word.getString("keys") : catalog().get(word.getInt("id")));
        }
        return words;
    }

    private static List<String> matching(String keyword) {
        return appNames(null, app -> (app.optString("name") + " " + app.optString("package") + " " + app.optString("description"))
                .toLowerCase(Locale.ROOT).contains(keyword));
    }

    private RecyclerView results() {
        return search.findViewById(R.id.searche_result_list);
    }

    private void searchFor(String word) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(word);
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> results().getVisibility() == View.VISIBLE && search.findViewById(R.id.search_content_layout).getVisibility() == View.GONE);
    }

    private List<String> chips() {
        ViewGroup history = search.findViewById(R.id.history_layout);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            chips.add(((TextView) history.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    @Test
    public void hotWordsOfAppsAndGamesChangeAndOpenWhatTheyName() throws Exception {
        startSearch();
        Set<String> appWords = hotWords("application");
        List<String> shown = words(R.id.search_hotapp_layout);
        assertEquals(6, shown.size());
        assertTrue(appWords.containsAll(shown));
        assertEquals(6, words(R.id.search_hotgame_layout).size());
        assertTrue(hotWords("games").containsAll(words(R.id.search_hotgame_layout)));
        assertTrue(appWords.contains(((EditText) search.findViewById(R.id.search_edittext)).getHint().toString())
                || hotWords("games").contains(((EditText) search.findViewById(R.id.search_edittext)).getHint().toString()));

        // "换一换" slides another random six in (five tries: the same six again is a 1 in 210 chance)
        for (int tries = 0; tries < 5 && new HashSet<>(words(R.id.search_hotapp_layout)).equals(new HashSet<>(shown)); tries++) {
            change();
        }
        assertNotEquals(new HashSet<>(shown), new HashSet<>(words(R.id.search_hotapp_layout)));
        assertTrue(appWords.containsAll(words(R.id.search_hotapp_layout)));
        assertEquals(6, new HashSet<>(words(R.id.search_hotapp_layout)).size());

        // an app's name opens its page, a keyword searches
        View app = cellOfType("2");
        SearchHotWordBean.ApplicationEntity named = (SearchHotWordBean.ApplicationEntity) app.getTag();
        app.performClick();
        assertEquals(Integer.parseInt(named.getId()), next(search, MasterTerminalActivity.class).getIntExtra("key", 0));
        assertEquals(catalog().get(Integer.parseInt(named.getId())), named.getKeys());
        View keyword = cellOfType("1");
        String word = ((SearchHotWordBean.ApplicationEntity) keyword.getTag()).getKeys();
        keyword.performClick();
        waitFor(() -> results().getVisibility() == View.VISIBLE && results().getAdapter().getItemCount() > 0);
        assertEquals(word, ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
    }

    /** Taps "换一换" and runs the grids' slide out (300 ms) and in (600 ms). */
    private void change() {
        search.findViewById(R.id.change_btn).performClick();
        ViewGroup grid = search.findViewById(R.id.search_hotapp_layout);
        Transformation frame = new Transformation();
        waitFor(() -> {
            grid.getAnimation().getTransformation(SystemClock.uptimeMillis(), frame);
            return grid.getAnimation().getDuration() == 600 && grid.getAnimation().hasEnded();
        });
        grid.clearAnimation();
    }

    /** A cell of the hot app grid showing a hot word of this type ("1" keyword, "2" app). */
    private View cellOfType(String type) {
        for (int tries = 0; tries < 10; tries++, change()) {
            ViewGroup rows = search.findViewById(R.id.search_hotapp_layout);
            for (int row = 0; row < rows.getChildCount(); row++) {
                ViewGroup cells = (ViewGroup) rows.getChildAt(row);
                for (int cell = 0; cell < cells.getChildCount(); cell++) {
                    Object word = cells.getChildAt(cell).getTag();
                    if (word != null && type.equals(((SearchHotWordBean.ApplicationEntity) word).getType())) {
                        return cells.getChildAt(cell);
                    }
                }
            }
        }
        throw new AssertionError("no hot word of type " + type);
    }

    @Test
    public void suggestionsSearchesPagedToTheirEndHistoryAndResultTaps() throws Exception {
        startSearch();
        // typing asks for suggestions: matching app names, in the popup and the strip above
        ((EditText) search.findViewById(R.id.search_edittext)).setText("清理");
        ListView suggestions = search.findViewById(R.id.search_suggestion_listview);
        waitFor(() -> search.findViewById(R.id.search_suggestion_layout).getVisibility() == View.VISIBLE);
        assertEquals("极速清理", ((java.util.Map<?, ?>) suggestions.getAdapter().getItem(0)).get("keys"));
        ViewGroup strip = search.findViewById(R.id.more_layout);
        assertEquals(suggestions.getAdapter().getCount(), strip.getChildCount());
        suggestions.performItemClick(null, 0, 0);
        waitFor(() -> results().getVisibility() == View.VISIBLE && results().getAdapter().getItemCount() > 0);
        assertEquals("极速清理", text(row(results(), 0), R.id.title));

        // a search pages to its end; a later search pages again
        for (String word : new String[]{"store", "com"}) {
            searchFor(word);
            int pages = (matching(word).size() + 9) / 10;
            assertEquals(pages - 1, loadToTheEnd(search.findViewById(R.id.refreshLayout)));
            assertEquals(new HashSet<>(matching(word)), new HashSet<>(texts(results(), R.id.title)));
        }

        // history: newest first; a chip searches again; clearing empties it
        List<String> chips = chips();
        assertEquals("com", chips.get(0));
        assertEquals("store", chips.get(1));
        ((ViewGroup) search.findViewById(R.id.history_layout)).getChildAt(1).performClick();
        assertEquals("store", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
        waitFor(() -> results().getAdapter().getItemCount() == Math.min(10, matching("store").size()));
        search.findViewById(R.id.history_clean_btn).performClick();
        assertTrue(chips().isEmpty());

        // a result opens its app; its button downloads it
        View first = row(results(), 0);
        first.performClick();
        int id = next(search, MasterTerminalActivity.class).getIntExtra("key", 0);
        assertEquals(text(first, R.id.title), catalog().get(id));
        first.findViewById(R.id.iv_right).performClick();
        assertTrue(DownloadDispatcher.getInstance().getAllTasks().containsKey(id));
        waitFor(() -> !"下载".equals(text(row(results(), 0), R.id.iv_right)));
    }
}
