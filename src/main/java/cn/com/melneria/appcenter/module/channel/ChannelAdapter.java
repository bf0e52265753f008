/*
 * Binds a ChannelBean's data list to rows of the shared software item layout. The activity calls
 * the bean-level setData after each page loads, passing the accumulated bean, and preItemCount
 * decides between an insert notification and a full rebind. The StatusBean overload patches one
 * row when a download's state changes. Row and button clicks go to the ChannelContract.View, which
 * also supplies the Context for inflating rows and loading images.
 */
package cn.com.melneria.appcenter.module.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    /**
     * Item count after the last update, from which the next page's rows are inserted.
     */
    private int preItemCount = 0;
    /**
     * The view supplies the Context through getCtx and also receives the row and button clicks.
     */
    private ChannelContract.View mView;
    /**
     * Null until the first load, which makes getItemCount return 0.
     */
    private ChannelBean bean;


    public ChannelAdapter(ChannelContract.View view, ChannelBean channelBean) {
        mView = view;
        this.bean = channelBean;
    }

    public void setData(ChannelBean channelBean) {
        this.bean = channelBean;

        // For a page after the first that did not shrink the list, the rows from the previous
        // count on are inserted. For example, going from 20 to 40 items inserts 20 at row 20.
        // Page 1, or a shorter list, rebinds everything.
        if (preItemCount <= getItemCount() && channelBean.getPageNo() != 1) {
            notifyItemRangeInserted(preItemCount, getItemCount() - preItemCount);
        } else {
            notifyDataSetChanged();
        }
        preItemCount = getItemCount();

    }

    public void setData(StatusBean statusBean) {
        // Ignores the call when no data has arrived yet or the position is past the end of the
        // list.
        if (bean != null && statusBean.position < bean.getData().size()) {
            // Copies the status into the list's own entity so that later binds show it, then
            // redraws only that row.
            bean.getData().get(statusBean.position).update(statusBean);
            notifyItemChanged(statusBean.position);
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {


        // The entity is passed where a StatusBean is expected, so each row carries the download
        // status fields that are read below.
        ChannelBean.DataEntity entity = bean.getData().get(i);
        ImageLoadUtils.disPlay(entity.getImage(), viewHolder.icon, ImageLoadUtils.getAppRoundConfig(mView.getCtx()));

        viewHolder.title.setText(entity.getTitle());

        viewHolder.download.setText(StringUtils.getNumsByInt(entity.getDownLoad()));
        // A score of 0 is drawn as 2 stars instead of an empty bar.
        viewHolder.ratingBar.setRating(entity.getScore() == 0 ? 2f : entity.getScore());
        viewHolder.size.setText("大小:" + entity.getSize());
        //item点击事件
        viewHolder.itemView.setOnClickListener(v -> mView.onListItemClick(entity));
        //下载按钮点击事件
        viewHolder.rightBtn.setOnClickListener(v -> mView.onItemDownloadClick(entity));

        // Colour, background and label come from the entity's status fields, so the button
        // reflects the state set by refreshStatus or update.
        viewHolder.rightBtn.setTextColor(entity.buttonTextColor);
        viewHolder.rightBtn.setBackgroundResource(entity.buttonBg);
        viewHolder.rightBtn.setText(entity.statusString);


    }

    @Override
    public int getItemCount() {
        // Returns 0 both when there is no bean and when it has no data list.
        return bean != null && bean.getData() != null ? bean.getData().size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView download;
        TextView size;
        Button rightBtn;
        RatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            download = itemView.findViewById(R.id.downLoad);
            size = itemView.findViewById(R.id.size);
            rightBtn = itemView.findViewById(R.id.iv_right);
            ratingBar = itemView.findViewById(R.id.rb);

        }
    }
}
