/*
 * Binds a list of topic entries into rows, each showing a banner image, a description capped at
 * five lines and a grid of up to three apps from that topic. The outer adapter's getView inflates
 * or reuses a row and caches its child views as tags. It loads the banner through one image
 * fetcher and hands the row's grid a per-position MyDataAdapter kept in adapterMap. Tapping a
 * row's upper area opens the topic detail screen with the topic id and the current countId. The
 * inner adapter loads app icons through a second fetcher and passes each app and its text view to
 * ProgressUtil.
 */
package cn.com.fentara.android.browser.recomment.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Special;
import cn.com.fentara.android.browser.recomment.RecommendDetailsActivity;
import cn.com.fentara.android.browser.recomment.listener.GobackListener;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.recomment.wedgit.MyGridView;
import cn.com.fentara.android.browser.recomment.wedgit.TopicLayout;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.EllipsizeText;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendTopicAdapter extends BaseAdapter {
	private ImageFetcher bigPicFetcher, grideViewFetcher;
	private Activity activity;
	private List<Special> specials;
	private MyDataAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Read when a click happens rather than at bind time, so setCountId changes what later clicks
	 * send, even for rows already on screen.
	 */
	private int countId;
	private GobackListener gobackListener;
	private AbsListView absListView;
	public RecommendTopicAdapter(ImageFetcher bigPicFetcher,
			ImageFetcher grideViewFetcher, Activity activity,
			List<Special> specials, PullToRefreshListView listView,
			int countId,GobackListener gobackListener,AbsListView absListView) {
		super();
		this.bigPicFetcher = bigPicFetcher;
		this.grideViewFetcher = grideViewFetcher;
		this.activity = activity;
		this.specials = specials;
		// This default adapter has no data, so its getCount is 0 until setData is called.
		adapter = new MyDataAdapter();
		this.listView = listView;
		this.countId = countId;
		this.gobackListener = gobackListener;
		this.absListView = absListView;
	}
	public MyDataAdapter getAdapter() {
		return adapter;
	}
	public void setCountId(int countId) {
		this.countId = countId;
	}

	public void setAdapter(MyDataAdapter adapter) {
		this.adapter = adapter;
	}

	public List<Special> getSpecials() {
		return specials;
	}

	/**
	 * Keys are the row position as a string, e.g. "0" or "1", so each row position maps to one
	 * grid adapter.
	 */
	private Map<String, MyDataAdapter> adapterMap = new HashMap<String, MyDataAdapter>();

	public int getCount() {
		// Returns 0 for both a null and an empty list; getItem and getView index the list directly
		// whenever the count is above zero.
		return specials != null && specials.size() > 0 ? specials.size() : 0;
	}

	public Object getItem(int position) {
		return specials.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private Map<String, GridView> gvMap = new HashMap<String, GridView>();

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Special special = specials.get(position);
		// Child views are looked up once per inflated row and stored as tags keyed by their own
		// ids, so reused rows skip findViewById; the layout's root is cast to TopicLayout to
		// receive the goback listener.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.recommend_topic_item, null);
			((TopicLayout)convertView).setGobackListener(gobackListener);
			RecyclingImageView iv = (RecyclingImageView) convertView
					.findViewById(R.id.iv);
			convertView.setTag(R.id.iv, iv);
			convertView.setTag(R.id.tv, convertView.findViewById(R.id.tv));
			MyGridView gv = (MyGridView) convertView.findViewById(R.id.gv);
			convertView.setTag(R.id.gv, gv);
			LinearLayout topicItemUp = (LinearLayout) convertView.findViewById(R.id.topic_item_up);
			convertView.setTag(R.id.topic_item_up, topicItemUp);
		}
		final MyGridView gv = (MyGridView) convertView.getTag(R.id.gv);
		final RecyclingImageView iv = (RecyclingImageView) convertView.getTag(R.id.iv);
		// A new pre-draw listener is added on every bind and removes itself after its first run,
		// so the banner is resized once per bind using the width measured at that moment.
		ViewTreeObserver viewTreeObserver = iv.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// keep the banner at a 750:320 aspect ratio of its measured width
				final int measuredWidth = iv.getMeasuredWidth();
				// Integer arithmetic truncates: a 1080-pixel width gives 1080 * 320 / 750 = 460
				// (460.8 rounded down), and a 750-pixel width gives exactly 320.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						measuredWidth, measuredWidth * 320 / 750);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setLayoutParams(layoutParams);
				// Removing the listener stops the resize from running before every later frame;
				// returning true lets the current frame draw.
				iv.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		LinearLayout topicItemUp = (LinearLayout) convertView.getTag(R.id.topic_item_up);
		final EllipsizeText tv = (EllipsizeText) convertView.getTag(R.id.tv);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setMaxLines(5);
		if (special != null) {
			String image = special.getImage();
			String dcrp = special.getDcrp();
			bigPicFetcher.loadImage(image,iv,Env.isSaveFlow);
			// The topic id travels on the view's tag, and the single shared click listener reads
			// it back, so rows need no listener of their own.
			topicItemUp.setTag(special.getId());
			topicItemUp.setOnClickListener(click);
			tv.setText(dcrp);
			List<DownloadFile> data = special.getData();
			// An adapter is created only the first time a position is bound with a non-null topic;
			// later binds of that position reuse the stored adapter and its original list, so new
			// data reaches the grid only through this map or its setter.
			if(adapterMap.get(position+"") == null ){
				adapterMap.put(position+"",new MyDataAdapter(data));
			}
			
			
		}
		// When the topic is null, no adapter is created above, so the grid gets whatever the map
		// already holds for this position, or null.
		gv.setAdapter(adapterMap.get(position+""));
		return convertView;
	}
	
	public Map<String, MyDataAdapter> getAdapterMap() {
		return adapterMap;
	}

	public void setAdapterMap(Map<String, MyDataAdapter> adapterMap) {
		this.adapterMap = adapterMap;
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// String concatenation turns a missing tag into the text "null".
			bundle.putString("id", v.getTag()+"");
			bundle.putInt(Env.COUNT_ID, countId);
			IntentUtils.startActivity(activity, RecommendDetailsActivity.class,
					bundle);
		}

	};

	/**
	 * Feeds one row's grid with at most three apps from a topic; each cell shows an icon and a
	 * text view whose state and click handling are delegated to ProgressUtil.
	 */
	public class MyDataAdapter extends BaseAdapter {
		private GridView gv;
		public GridView getGv() {
			return gv;
		}

		public void setGv(GridView gv) {
			this.gv = gv;
		}


		public List<DownloadFile> getData() {
			return data;
		}

		public void setData(List<DownloadFile> data) {
			this.data = data;
		}

		public MyDataAdapter(List<DownloadFile> data) {
			super();
			this.data = data;
		}

		public MyDataAdapter() {
			super();
		}

		List<DownloadFile> data = null;

		public int getCount() {
			// Caps the grid at three cells: 5 apps give 3, 2 apps give 2, and a null or empty list
			// gives 0.
			if (data != null && data.size() > 0)
				if(data.size()>=3){
					return 3;	
				}else if(data.size()<3){
					return data.size();
				}
			return 0;
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * On a failed launch the grid is notified, so getView runs again for every cell and
		 * ProgressUtil.upDataViews is applied to each text view afresh.
		 */
		LunchAppListener lunchAppListener = new LunchAppListener() {
			
			@Override
			public void lunchSuccess() {
			}
			
			@Override
			public void lunchFailure() {
				MyDataAdapter.this.notifyDataSetChanged();
			}
		};
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DownloadFile grideItem = data.get(position);
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.recommend_gride_view_item, null);
				convertView.setTag(R.id.iv, convertView.findViewById(R.id.iv));
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.fl);
				convertView.setTag(R.id.click_iv, convertView.findViewById(R.id.click_iv));
				convertView.setTag(R.id.tv, tv);
				convertView.setTag(R.id.fl, fl);
			}
			RecyclingImageView iv = (RecyclingImageView) convertView.getTag(R.id.iv);
			TextView tv = (TextView) convertView.getTag(R.id.tv);
			FrameLayout fl = (FrameLayout) convertView.getTag(R.id.fl);
			ImageView click_iv = (ImageView) convertView.getTag(R.id.click_iv);
			if (grideItem != null) {
				// These tags carry the app, activity, countId and launch listener on the text
				// view, the one view handed to ProgressUtil.topicOrNeceButtonClicklistener.
				tv.setTag(R.id.downloadFile,grideItem);
				tv.setTag(R.id.activity, activity);
				tv.setTag(R.id.count_id, countId);
				tv.setTag(R.id.lunch_app_listener, lunchAppListener);
				// The icon's shared click listener reads the app back from this tag, so one
				// listener instance serves every cell of this grid.
				click_iv.setTag(R.id.downloadFile,grideItem);
				click_iv.setOnClickListener(clickListener);
				ProgressUtil.topicOrNeceButtonClicklistener(tv, false);
				String image = grideItem.getIconUrl();
				grideViewFetcher.loadImage(image,iv,Env.isSaveFlow);
				ProgressUtil.upDataViews(null, activity,grideItem, tv, false, true);
			}
			return convertView;
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadFile downloadFile = (DownloadFile) v.getTag(R.id.downloadFile);
				ProgressUtil.toAppDetail(downloadFile, activity,countId);
				Mofang.onEvent(activity, "recommend_topic_app");//精选专题APP点击量
				Logs.i("event", "精选专题APP点击量");
			}
		};

	}

}
