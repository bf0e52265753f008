/*
 * Binds download entries into list rows on the recommendation screens and handles two kinds of
 * tap. A row tap opens the app detail screen and may send an analytics event. A tap on the round
 * progress bar goes to ProgressUtil along with the entry and its status label. getView stores that
 * entry and label as tags on the bar, so one shared click listener can find them on any recycled
 * row. When launching an app fails, the launch listener redraws the whole list so rows reflect
 * current state.
 */
package cn.com.fentara.android.browser.recomment.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.RoundProgressBar;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 
 * @Desc 下载的简单适配器
 * 
 */

public class DownLoadSimpleAdapter extends DownLoadBaseAdapter<DownloadFile> {

	
	/**
	 * Chooses which analytics event a row tap sends. The click listener captures the constructor
	 * argument of the same name, so setName changes only this field and not the events.
	 */
	private String name ;//统计点击量需要的字段
	
	/**
	 * Put into the detail screen's bundle and passed to ProgressUtil on bar taps, so clicks are
	 * counted against this list.
	 */
	private int countId;

	/**
	 * Resolved once from resources in the constructor and used only for status -1.
	 */
	private int yellowColor;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DownLoadSimpleAdapter(final Activity activity, final List<DownloadFile> list,
			final ImageFetcher fecther, final int type, final ListView listview,  final int countId,  final String name) {
		super(activity, list, fecther, type, listview);
		this.name = name;
		this.countId = countId;
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry is taken from the constructor's list using the row id, not from
				// getList() by position.
				DownloadFile file = list.get((int) id);
				String fileId = file.getId();
				Bundle bundle = new Bundle();
				bundle.putString("id", fileId);
				bundle.putInt(Env.COUNT_ID, countId);//统计点击量需要的字段
				IntentUtils.startActivity(activity, AppDetailActivity.class,
						bundle);
				// The checks run in order, and the name checks come first. For example, name
				// "game" with countId APPLY_CATEGORY sends only the game selection event.
				// "nece_play" also needs countId to equal recommed_nece_play. The two category
				// cases apply to any other non-null name. A null name sends no event at all.
				if(name != null){
					if(name.equals("game")){
						Logs.i("event", "游戏精选APP点击量");
						Mofang.onEvent(getActivity(), "game_app","精选APP点击量");
					}else if(name.equals("apply")){
						Logs.i("event", "应用精选APP点击量");
						Mofang.onEvent(getActivity(), "apply_app", "精选APP点击量");
					}else if(name.equals("nece_play") && countId == Env.recommed_nece_play){
						Mofang.onEvent(getActivity(), "recommend_app_nece_play");
						Logs.i("event", "必玩游戏点击量");
					}
					else if(countId ==Env.APPLY_CATEGORY ){
						Logs.i("event", "应用分类app点击量");
						Mofang.onEvent(getActivity(), "apply_app","分类APP点击量");
					}else if(countId == Env.GAME_CATEGORY){
						Logs.i("event", "游戏分类app点击量");
						Mofang.onEvent(getActivity(), "game_app","分类APP点击量");
					}
				}
			}
		});
		yellowColor = activity.getResources().getColor(
				R.color.textview_text_color_yellow);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadFile bean = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.recommend_home_item, null);
			holder.ivLeft = (RecyclingImageView) convertView
					.findViewById(R.id.iv_left);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.title);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv);
			holder.tvSize = (TextView) convertView.findViewById(R.id.size);
			holder.pb = (RoundProgressBar) convertView
					.findViewById(R.id.iv_right);
			holder.tvDownload = (TextView) convertView.findViewById(R.id.downLoad);
			holder.rb = (RatingBar) convertView.findViewById(R.id.rb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (bean != null && holder != null) {
			
			// Bar taps are served by one listener for all rows, so this row's entry and status
			// label ride on the bar as tags and are overwritten on every bind.
			holder.pb.setTag(R.id.downloadFile, bean);
			holder.pb.setTag(R.id.downloadFile_tv, holder.tvStatus);
			holder.pb.setOnClickListener(click);
			// The percent is recomputed from the current and total lengths on each bind and
			// written back to the entry before the bar reads it.
			bean.setPercent(DownloadUtils.getPercent(
					bean.getCurrentLength(), bean.getTotalLength()));
            holder.pb.setStatus(bean.getStatus());
            holder.pb.setProgress(bean.getPercent());
			holder.tvStatus.setText(DownloadUtils.getDisplayFromStatus(bean
					.getStatus()));
			// Status 4 and above, status 1 and status -1 each get their own text color; every
			// other status falls to the last branch.
			if (bean.getStatus() >= 4) {
				holder.tvStatus.setTextColor(Color.parseColor("#6ECD55"));
			} else if (bean.getStatus() == 1) {
				holder.tvStatus.setTextColor(Color.parseColor("#D5D5D5"));
			} else if (bean.getStatus() == -1) {
				holder.tvStatus.setTextColor(yellowColor);

			} else {
				holder.tvStatus.setTextColor(Color.parseColor("#2C91EB"));
			}
			holder.tvTitle.setText(Html.fromHtml(bean.getName()));
			String count = StringUtils.getNumsByInt(bean.getDownLoadNums());
			// Type 1 hides the download count and prefixes the size with a label. Other types show
			// the count view, but set the count and size only when the formatted count is
			// non-empty.
			if (getType() != 1) {
				holder.tvDownload.setVisibility(View.VISIBLE);
				if(count == null || count.equals("")){
					
				}else{
					holder.tvDownload.setText(count);
					holder.tvSize.setText(bean.getSize());
				}
			} else {
				holder.tvDownload.setVisibility(View.GONE);
				holder.tvSize.setText("大小:" + bean.getSize());
			}
			float sc = bean.getScore();
			holder.rb.setRating(sc);
			// An entry scored exactly 0 is drawn with two stars instead of an empty bar.
			if(sc == 0.0){
				holder.rb.setRating((float)2.0);
			}
			getFetcher().loadImage(bean.getIconUrl(), holder.ivLeft,
					Env.isSaveFlow);
		}
		return convertView;
	}
 /**
  * Reads the entry and status label from the tapped bar's tags, then hands them to ProgressUtil
  * together with countId and the launch listener.
  */
 View.OnClickListener click =  new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		DownloadFile downloadFile = (DownloadFile)v.getTag(R.id.downloadFile);
		TextView tv = (TextView)v.getTag(R.id.downloadFile_tv);
		 ProgressUtil.listViewClickProgressAction((RoundProgressBar)v,getActivity(),downloadFile,tv, countId,lunchAppListener);
	}
};
  
 /**
  * Only failure reacts: redrawing all rows makes getView reapply each entry's status and progress.
  */
 LunchAppListener lunchAppListener = new LunchAppListener() {
	
	@Override
	public void lunchSuccess() {
		
	}
	
	@Override
	public void lunchFailure() {
		DownLoadSimpleAdapter.this.notifyDataSetChanged();
	}
};
 
	/**
	 * Caches the row's child views once per inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RecyclingImageView ivLeft;
		TextView tvTitle;
		TextView tvStatus;
		TextView tvSize;
		RoundProgressBar pb;
		TextView tvDownload;
		RatingBar rb;
	}
}
