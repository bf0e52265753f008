package cn.com.fentara.android.browser.search;

import static cn.com.fentara.android.browser.OldBrowse.idle;
import static cn.com.fentara.android.browser.OldBrowse.names;
import static cn.com.fentara.android.browser.OldBrowse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import cn.com.fentara.android.browser.FentaraBrowser;
import cn.com.fentara.android.browser.OldBrowse;
import cn.com.fentara.android.browser.OlderAppSupport;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.common.widget.PullToRefreshListView;

/** Search, opened from the Recommend tab's search bar and from the Apps tab's search button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class SearchTest {
	@BeforeClass
	public static void server() throws Exception {
		OlderAppSupport.startStoreServer();
	}

	private static SearchActivity fromRecommendTab() throws Exception {
		MainActivity main = OldBrowse.main(0);
		main.findViewById(R.id.search_frame).performClick();
		return OlderAppSupport.follow(main);
	}

	/** The words the hot-app grid shows. */
	private static Set<String> hotApps(SearchActivity search) {
		Set<String> words = new HashSet<String>();
		ViewGroup grid = search.findViewById(R.id.search_hotapp_layout);
		for (int row = 0; row < grid.getChildCount(); row++) {
			for (int cell = 0; cell < ((ViewGroup) grid.getChildAt(row)).getChildCount(); cell++) {
				words.add(((TextView) ((ViewGroup) grid.getChildAt(row)).getChildAt(cell)).getText().toString());
			}
		}
		return words;
	}

	@Test
	public void hotWordsOfAppsAndGamesShowAndChangeShowsOthers() throws Exception {
		SearchActivity search = fromRecommendTab();
		until(() -> search.findViewById(R.id.search_gridlayout).isShown());
		Set<String> shown = hotApps(search);
		assertEquals(6, shown.size());
		assertTrue(((TextView) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.search_hotgame_layout)).getChildAt(0)).getChildAt(0)).getText().length() > 0);
		for (int change = 0; change < 3; change++) {
			search.findViewById(R.id.change_btn).performClick();
			idle(1000);
			shown.addAll(hotApps(search));
		}
		assertTrue(shown.size() > 6);
	}

	@Test
	public void typingShowsSuggestionsAndOneSearchesForIt() throws Exception {
		SearchActivity search = fromRecommendTab();
		((EditText) search.findViewById(R.id.search_edittext)).setText("清理");
		ListView suggestions = search.findViewById(R.id.search_suggestion_listview);
		until(() -> suggestions.isShown() && suggestions.getChildCount() > 0);
		TextView first = suggestions.getChildAt(0).findViewById(android.R.id.text1);
		assertTrue(first.getText().toString().contains("清理"));
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		assertEquals(first.getText().toString(), ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
		PullToRefreshListView results = search.findViewById(R.id.search_listview);
		until(() -> results.isShown() && names(results).size() > 0);
		assertTrue(names(results).contains(first.getText().toString()));
	}

	@Test
	public void theAppsTabSearchesItsChannelPageByPage() throws Exception {
		MainActivity main = OldBrowse.main(1);
		main.findViewById(R.id.apply_btn_search).performClick();
		SearchActivity search = OlderAppSupport.follow(main);
		((EditText) search.findViewById(R.id.search_edittext)).setText("一款");
		search.findViewById(R.id.search_btn).performClick();
		PullToRefreshListView results = search.findViewById(R.id.search_listview);
		until(() -> names(results).size() == 10);
		OldBrowse.loadMore(results);
		until(() -> names(results).size() == 20);
		OldBrowse.loadMore(results);
		until(() -> names(results).size() == 26);
		assertEquals(OldBrowse.catalogNames("app"), new HashSet<String>(names(results)));
	}
}
