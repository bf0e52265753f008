/*
 * Renders the special ranking list, one row per DownloadFile, with a section header shown only on
 * the first row of each section. Each row shows a rank number, rating, download count and size,
 * and a round progress button reflecting download status. Rows reuse their inflated views through
 * a ViewHolder stored as the view tag. Taps on the progress button go to ProgressUtil with the
 * special-ranking count id and a launch listener that redraws the list on failure. Image loading
 * pauses during a fling and resumes when the list is idle or touch-scrolled.
 */
package cn.com.fentara.android.browser.ranking;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.sectionlist.SectionListAdapter;
import cn.com.fentara.android.common.sectionlist.SectionListItem;
import cn.com.fentara.android.common.widget.RoundProgressBar;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;

import java.util.ArrayList;

public class SpecialRankingAdapter extends SectionListAdapter {
	private Activity context;
	protected LayoutInflater inflater;
	private ImageFetcher imageFetcher;

	
	public SpecialRankingAdapter(Activity context, LayoutInflater inflater,
                                 ImageFetcher imgFetcher, ArrayList<? extends SectionListItem> data) {
		super(inflater, data);
		this.context = context;
		this.inflater = inflater;
		this.imageFetcher = imgFetcher;
	}

	@Override
	public void setData(ArrayList<? extends SectionListItem> data) {
		// Only swaps the list reference; rows redraw once notifyDataSetChanged is called.
		this.data = data;
	}

	@Override
	public synchronized Object getItem(int position) {
		// Items are expected to be DownloadFile instances, because getView casts them.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only new rows inflate the layout and look up child views; recycled rows take their
		// holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.specail_ranking_list_item,null);
			holder = new ViewHolder();
			holder.rankingNum = (TextView) convertView.findViewById(R.id.app_ranking_num);
			holder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
			holder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.appScore = (RatingBar)convertView.findViewById(R.id.app_score);
			holder.downLoadNumsSize = (TextView)convertView.findViewById(R.id.app_download_nums_size);
			holder.progressLayout =  (LinearLayout)convertView.findViewById(R.id.app_state_layout);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.app_loadprogres);
			holder.appState = (TextView)convertView.findViewById(R.id.app_loadstate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DownloadFile item = (DownloadFile) getItem(position);
		// The percent is recomputed from the current and total lengths on every bind, replacing
		// the value set during parsing or the database merge.
		item.setPercent(DownloadUtils.getPercent(item.getCurrentLength(), item.getTotalLength()));
		if (item != null && holder != null) {
		// The header is looked up on each bind because the holder does not keep it.
		TextView header=(TextView)convertView.findViewById(R.id.header);
			if (holder.progressBar != null) {
					holder.progressBar.setStatus(item.getStatus());
					holder.progressBar.setProgress(item.getPercent());
			}
			if (holder.appState != null) {
					holder.appState.setText(DownloadUtils.getDisplayFromStatus(item.getStatus()));
			}
			// The status picks the text colour: 4 or higher, exactly 1, exactly -1, and everything
			// else including 0 each get their own colour.
			if (item.getStatus() >= 4) {
				holder.appState.setTextColor(Color.parseColor("#6ECD55"));
			} else if (item.getStatus() == 1) {
				holder.appState.setTextColor(Color.parseColor("#D5D5D5"));
			} else if (item.getStatus() == -1) {
				holder.appState.setTextColor(Color.parseColor("#FFA800"));
			} else {
				holder.appState.setTextColor(Color.parseColor("#2C91EB"));
			}
			
			holder.rankingNum.setText(""+item.getPosition());
			// Ranks 1 to 3 get the highlight colour. Since ranks restart per category, the top
			// three of every section are highlighted.
			if(item.getPosition()<=3){
				holder.rankingNum.setTextColor(Color.parseColor("#E55F60"));
			}else{
				holder.rankingNum.setTextColor(Color.parseColor("#333333"));
			}
			holder.appScore.setRating(item.getScore());
			holder.appNameView.setText(Html.fromHtml(item.getName()));
			holder.downLoadNumsSize.setText(StringUtils.getNumsByInt(item.getDownLoadNums())+"    "+item.getSize());
			final ViewHolder clickHolder= holder;
			// A new listener is attached on each bind, so a recycled row's click acts on the item
			// it currently shows.
			holder.progressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProgressUtil.listViewClickProgressAction(clickHolder.progressBar,context,item ,clickHolder.appState,Env.APP_RANKING_SPECIAL,lunchAppListener);
				}
			});
            if(header!=null) {
                header.setText(item.getSection());
            }
			// The header is shown only when getPositionForSection maps this row's section back to
			// this row, meaning the row is the first of its section; every other row hides it.
			int section = getSectionForPosition(position);
			if (getPositionForSection(section) == position) {
                if (header != null) {
                    header.setVisibility(View.VISIBLE);
                }
            } else {
                header.setVisibility(View.GONE);
            }
			// Env.isSaveFlow is passed straight through to the image fetcher.
			imageFetcher.loadImage(item.getIconUrl(), holder.appIcon, Env.isSaveFlow);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView rankingNum;
		RecyclingImageView appIcon;
		TextView appNameView;
		RatingBar appScore;
		TextView downLoadNumsSize;
		LinearLayout progressLayout; 
		RoundProgressBar progressBar;
		TextView appState;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The superclass handles the scroll state first, then image work is paused only during a
		// fling.
		super.onScrollStateChanged(view, scrollState);
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			imageFetcher.setPauseWork(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			imageFetcher.setPauseWork(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			imageFetcher.setPauseWork(false);
			break;
		}
	}
	/**
	 * A failed launch redraws all rows; a successful launch changes nothing here.
	 */
	LunchAppListener lunchAppListener=new LunchAppListener() {
		
		@Override
		public void lunchSuccess() {
			
		}
		
		@Override
		public void lunchFailure() {
			notifyDataSetChanged();
		}
	};
}
