/*
 * Builds the must-install screen. Each outer row is a titled category whose apps are laid out in
 * one horizontal row of a MyGridView, backed by a nested ItemDataAdapter. Inner adapters are
 * created once per outer position and kept in itemAdapterMap, so a recycled row gets the same
 * adapter back for that position. Each app cell stores its entry, the activity, countId and a
 * launch listener as tags on its progress label before ProgressUtil wires it. Tapping the icon
 * opens the detail screen and logs an event. unRegistReceive unregisters the receivers held in
 * downloadReceivers.
 */
package cn.com.fentara.android.browser.recomment.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.RecommendNecessaryItemBean;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.recomment.wedgit.MyGridView;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Desc 装机必备
 * 
 */
public class RecommendNecessaryAdapter extends BaseAdapter {

	private ImageFetcher imageFetcher;

	private Activity activity;

	private List<RecommendNecessaryItemBean> beans;

	/**
	 * Keyed by the outer position as a string. An existing entry is not replaced, so new data for
	 * a position appears only after the map is cleared or swapped through setItemAdapterMap.
	 */
	private Map<String, ItemDataAdapter> itemAdapterMap = new HashMap<String, RecommendNecessaryAdapter.ItemDataAdapter>();

	/**
	 * Every receiver in this list is unregistered from the activity by unRegistReceive.
	 */
	private List<DownloadReceiver> downloadReceivers = new ArrayList<DownloadReceiver>();

	/**
	 * Width in pixels of one app cell; getView multiplies it by the app count to size each grid.
	 */
	private int gridItemWidth;

	private int countId;

	public void setCountId(int countId) {
		this.countId = countId;
	}

	public RecommendNecessaryAdapter(Activity activity,
			List<RecommendNecessaryItemBean> beans, ImageFetcher imageFetcher,
			int countId) {
		this.imageFetcher = imageFetcher;
		this.activity = activity;
		this.beans = beans;
		this.countId = countId;
		// Screens wider than 500 px fit about 4.3 cells across the width minus 20 dp; narrower
		// screens fit about 3.8. For example, 1080 px, with 20 dp converting to 60 px, gives
		// (1080-60)/4.3 = 237 px per cell.
		int width = Env.screenWidth;
		if (width > 500) {
			gridItemWidth = (int) ((width - DisplayUtils.convertDIP2PX(activity,
					20)) / 4.3);
		} else {
			gridItemWidth = (int) ((width - DisplayUtils.convertDIP2PX(activity,
					20)) / 3.8);
		}
	}

	public void unRegistReceive() {

		for (DownloadReceiver d : downloadReceivers) {
			DownloadUtils.unRegistRecveive(activity, d);
		}
	}

	@Override
	public int getCount() {
		return beans != null && beans.size() > 0 ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecommendNecessaryItemBean bean = beans.get(position);
		ViewHodler holder = null;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.recommend_necessary_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv);
			holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		if (bean != null) {
			holder.tvTitle.setText(Html.fromHtml(bean.getTitle()));
			List<DownloadFile> data = bean.getData();
			// The first bind of a position builds its inner adapter from that bean's data; later
			// binds reuse it.
			if(itemAdapterMap.get(position+"") == null){
				ItemDataAdapter adapter = new ItemDataAdapter(data);
				itemAdapterMap.put(position+"", adapter);
			}
		} 
		//默认按数据量展示
		ViewGroup.LayoutParams params = holder.gv.getLayoutParams();
		// Grid width and column count both equal the number of apps, so all cells stay in one row.
		// For example, 5 apps at 237 px make the grid 1185 px wide.
		params.width = bean.getData().size()*gridItemWidth;
		holder.gv.setLayoutParams(params);
		holder.gv.setNumColumns(bean.getData().size());
		holder.gv.setAdapter(itemAdapterMap.get(position+""));

		return convertView;
	}

	class ViewHodler {
		private TextView tvTitle;
		private MyGridView gv;
	}

	public class ItemDataAdapter extends BaseAdapter {

		private List<DownloadFile> data;
		private TextView tvPb;

		public List<DownloadFile> getData() {
			return data;
		}

		public void setData(List<DownloadFile> data) {
			this.data = data;
		}

		public ItemDataAdapter(List<DownloadFile> data) {
			this.data = data;
		}

		@Override
		public int getCount() {

			return data != null && data.size() > 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadFile item = data.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.recommend_necessary_item_data, null);
				holder.iv = (RecyclingImageView) convertView
						.findViewById(R.id.iv);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvPb = (TextView) convertView.findViewById(R.id.tv_pb);
				// Caps the progress label at about three ems wide.
				holder.tvPb.setMaxEms(3);
				holder.clickIv = (ImageView) convertView
						.findViewById(R.id.click_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				// The tags are rewritten on every bind because a recycled cell would otherwise
				// keep the previous app's entry and listener.
				holder.tvPb.setTag(item.getPakgeName());
				holder.tvPb.setTag(R.id.downloadFile, item);
				holder.tvPb.setTag(R.id.activity, activity);
				holder.tvPb.setTag(R.id.count_id , countId);
				holder.tvPb.setTag(R.id.lunch_app_listener , lunchAppListener);
				// Called after the tags are set, so they already describe this cell's entry.
				ProgressUtil.topicOrNeceButtonClicklistener(holder.tvPb, true);
				holder.clickIv.setTag(R.id.downloadFile, item);
				holder.clickIv.setOnClickListener(click);
				holder.tvTitle.setText(item.getName());
				imageFetcher.loadImage(item.getIconUrl(), holder.iv, Env.isSaveFlow);
				// Refreshes the progress label from the entry's download state; the progress bar
				// argument is null here.
				ProgressUtil.upDataViews(null, activity, item, holder.tvPb, false, true);
			}
			return convertView;
		}
		
		class ViewHolder {
			RecyclingImageView iv;
			ImageView clickIv;
			TextView tvTitle;
			TextView tvPb;
		}
		
		LunchAppListener lunchAppListener = new LunchAppListener() {
			
			@Override
			public void lunchSuccess() {
				
			}
			
			@Override
			public void lunchFailure() {
				// A failed launch redraws only this category's cells.
				ItemDataAdapter.this.notifyDataSetChanged();
			}
		};

		public TextView getTvPb() {
			return tvPb;
		}


	}

	/**
	 * Shared by every app icon: it opens the detail screen with the current countId and records
	 * the must-install click event.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DownloadFile downloadFile = (DownloadFile) v
					.getTag(R.id.downloadFile);
			ProgressUtil.toAppDetail(downloadFile, activity, countId);
			Mofang.onEvent(activity, "recommend_app_nece");
			Logs.i("event", "装机必备点击");
		}
	};

	public Map<String, ItemDataAdapter> getItemAdapterMap() {
		return itemAdapterMap;
	}

	public void setItemAdapterMap(Map<String, ItemDataAdapter> itemAdapterMap) {
		this.itemAdapterMap = itemAdapterMap;
	}

	InstallCallBack installCallback = new InstallCallBack() {

		@Override
		public void updataUI() {
			// Redraws every outer row, which reattaches each cached inner adapter to its grid.
			RecommendNecessaryAdapter.this.notifyDataSetChanged();
		}
	};
}
