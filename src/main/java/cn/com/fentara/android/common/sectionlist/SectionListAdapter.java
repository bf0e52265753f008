package cn.com.fentara.android.common.sectionlist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import java.util.ArrayList;

/**
 * Adapter of a list whose items name their section; consecutive items of one section form it.
 * Set as the list's OnScrollListener, it keeps a PinnedHeaderListView's pinned header (a view with
 * the TextView R.id.header) showing the section at the top.
 */
public abstract class SectionListAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	protected ArrayList<? extends SectionListItem> data;

	/**
	 * The inflater is for the rows, which subclasses make.
	 */
	public SectionListAdapter(LayoutInflater inflater, ArrayList<? extends SectionListItem> data) {
		this.data = data;
	}

	public void setData(ArrayList<? extends SectionListItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	/**
	 * @return the section names, in the order they first appear
	 */
	@Override
	public Object[] getSections() {
		ArrayList<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String section = data.get(i).getSection();
			if (!sections.contains(section)) {
				sections.add(section);
			}
		}
		return sections.toArray();
	}

	/**
	 * @return the position of the first item of the section; getCount() past the last section
	 */
	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		if (section < 0) {
			return 0;
		}
		if (section >= sections.length) {
			return getCount();
		}
		for (int i = 0; i < getCount(); i++) {
			if (equal(sections[section], data.get(i).getSection())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		Object[] sections = getSections();
		String section = data.get(position).getSection();
		for (int i = 0; i < sections.length; i++) {
			if (equal(sections[i], section)) {
				return i;
			}
		}
		return 0;
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section + 1 < getSections().length && position == getPositionForSection(section + 1) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		View title = header.findViewById(R.id.header);
		if (title instanceof TextView) {
			((TextView) title).setText(data.get(position).getSection());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
