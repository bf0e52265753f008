package cn.com.fentara.android.browser.recomment.adapter;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;

import java.util.List;

/**
 * Base of the list adapters of downloadable apps. The row id is the index in the list. While the
 * list is flung, its image loading pauses.
 */
public abstract class DownLoadBaseAdapter<T> extends BaseAdapter {

	private Activity activity;
	private List<T> list;
	private ImageFetcher fetcher;
	private int type;

	/**
	 * @param type layout variant of the rows, read by the subclass
	 */
	public DownLoadBaseAdapter(Activity activity, List<T> list, ImageFetcher fetcher, int type, ListView listView) {
		this.activity = activity;
		this.list = list;
		this.fetcher = fetcher;
		this.type = type;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				DownLoadBaseAdapter.this.fetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return list;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getType() {
		return type;
	}

	public ImageFetcher getFetcher() {
		return fetcher;
	}
}
