/*
 * Adapts a list of DownloadFile entries into ranking rows that show rank, icon, name, rating,
 * download count with size, and a round progress button with a status label. The list is held by
 * reference, so the owner adds or clears items and then calls notifyDataSetChanged; getView reads
 * each item afresh and recomputes its percent from current and total length. Tapping the progress
 * button hands the item, its row views and countId to ProgressUtil along with lunchAppListener,
 * which redraws the list when a launch fails.
 */
package cn.com.fentara.android.browser.ranking;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import cn.com.fentara.android.common.widget.RoundProgressBar;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;

import java.util.List;

public class RankingAdapter extends BaseAdapter {
    private Activity context;
    private List<DownloadFile> mDownFileList;
    private ImageFetcher imageFetcher;
    /**
     * Passed unchanged to ProgressUtil on each progress-button tap.
     */
    private int countId;
    private LayoutInflater inflater;

    public RankingAdapter(Activity context,LayoutInflater inflater,ImageFetcher imageFetcher, List<DownloadFile> mDownFileList,int countId) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.mDownFileList = mDownFileList;
        this.countId=countId;
        this.inflater=inflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still expects a non-null list.
        return mDownFileList==null?0:mDownFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
            // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
            // rows skip the findViewById calls.
            if(convertView==null){
                convertView =inflater.inflate(R.layout.ranking_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rankingNum=(TextView) convertView.findViewById(R.id.app_ranking_num);
                viewHolder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
                viewHolder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
                viewHolder.appScore = (RatingBar) convertView.findViewById(R.id.app_score);
                viewHolder.downLoadNumsSize = (TextView) convertView.findViewById(R.id.app_download_nums_size);

                viewHolder.progressLayout = (LinearLayout) convertView.findViewById(R.id.app_state_layout);
                viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.app_loadprogres);
                viewHolder.appState = (TextView) convertView.findViewById(R.id.app_loadstate);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        final DownloadFile item =  (DownloadFile) getItem(position);
        // The percent is recomputed on every bind, so a redraw picks up any change to the item's
        // current and total lengths since the last one.
        item.setPercent(DownloadUtils.getPercent(item.getCurrentLength(), item.getTotalLength()));
        if (item != null) {
            if (viewHolder != null) {
                if (viewHolder.progressBar != null) {
                    viewHolder.progressBar.setStatus(item.getStatus());
                    viewHolder.progressBar.setProgress(item.getPercent());
                }
                if (viewHolder.appState != null) {
                    viewHolder.appState.setText(DownloadUtils.getDisplayFromStatus(item.getStatus()));
                }

                // Status 4 and above share one label colour, 1 and -1 each get their own, and
                // every other status falls through to the last colour.
                if(item.getStatus() >= 4){
                    viewHolder.appState.setTextColor(Color.parseColor("#6ECD55"));
                }else if(item.getStatus() == 1){
                    viewHolder.appState.setTextColor(Color.parseColor("#D5D5D5"));
                }else if(item.getStatus() == -1){
                    viewHolder.appState.setTextColor(Color.parseColor("#FFA800"));
                }else{
                    viewHolder.appState.setTextColor(Color.parseColor("#2C91EB"));
                }
                // Ranks are 1-based: position 0 shows "1", so positions 0 to 2 are the three
                // highlighted ranks.
                viewHolder.rankingNum.setText(""+(position+1));
                    // The top three ranks are highlighted
                    if(position<3){
                        viewHolder.rankingNum.setTextColor(Color.parseColor("#E55F60"));
                    }else{
                        viewHolder.rankingNum.setTextColor(Color.parseColor("#333333"));
                    }
                    viewHolder.appScore.setRating(item.getScore());
                    // The name is parsed as HTML, so entities or tags in it are rendered rather
                    // than shown as literal text.
                    viewHolder.appNameView.setText(Html.fromHtml(item.getName()));
                    // The text is the formatted download count, four spaces, then the size string
                    // as stored on the item.
                    viewHolder.downLoadNumsSize.setText(StringUtils.getNumsByInt(item.getDownLoadNums()) + "    " + item.getSize());
                    final ViewHolder holder1 = viewHolder;
                    // The listener is replaced on each bind so a recycled row acts on its current
                    // item and views, captured as finals just above.
                    viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressUtil.listViewClickProgressAction(holder1.progressBar,
                                    context, item, holder1.appState, countId,lunchAppListener);
                        }
                    });
                // Env.isSaveFlow is passed through to the image fetcher together with the icon
                // URL.
                imageFetcher.loadImage(item.getIconUrl(), viewHolder.appIcon,  Env.isSaveFlow);
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one row; stored as the row view's tag.
     */
    private class ViewHolder {
        TextView rankingNum;
        RecyclingImageView appIcon;
        TextView appNameView;
        RatingBar appScore;
        TextView downLoadNumsSize;
        RoundProgressBar progressBar;
        TextView appState;
        LinearLayout progressLayout;
    }

    /**
     * Only a launch failure triggers a redraw, so every row re-binds from its item after
     * ProgressUtil's attempt.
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
