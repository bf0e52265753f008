/*
 * Binds the rows of a paged app list held in one ChannelLabelBean to the common software row
 * layout, with icon, name, download count, size, channel name and a status button. Whole pages
 * arrive through setData(ChannelLabelBean), which picks between an insert of the new tail and a
 * full redraw. Single download-status changes arrive through setData(StatusBean), which updates
 * one row in place. Row and button taps go back to the contract view.
 */
package cn.com.melneria.appcenter.module.channel.label;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

/**
 * @Des 软件精选适配器
 */
public class ChannelLabelAdapter extends RecyclerView.Adapter<ChannelLabelAdapter.ViewHolder> {

    /**
     * Supplies the context for inflating rows and loading images, and receives row and
     * download-button taps.
     */
    private ChannelLabelContract.View mView;
    /**
     * Null until the first page arrives; getItemCount treats this as zero rows.
     */
    private ChannelLabelBean bean;
    /**
     * Row count after the last update, from which the next page's rows are inserted.
     */
    private int preItemCount = 0;

    public ChannelLabelAdapter(ChannelLabelContract.View mView, ChannelLabelBean bean) {
        this.mView = mView;
        this.bean = bean;
    }

    public void setData(ChannelLabelBean bean) {
        this.bean = bean;

        // The presenter appends later pages to the same list, so those pages insert the rows from
        // preItemCount on. Page 1 or a shrinking list redraws everything. bean and its data must
        // be non-null here.
        if (preItemCount <= getItemCount() && bean.getData().getPageNo() != 1) {
            // For example, page 2 grows the list from 20 to 40 rows, so this inserts 20 rows
            // starting at position 20.
            notifyItemRangeInserted(preItemCount, getItemCount() - preItemCount);
        } else {
            notifyDataSetChanged();
        }
        preItemCount = getItemCount();
    }

    /**
     * Applies a download-status change to the row at bean.position and redraws only that row. It
     * is ignored before any page has loaded or when the position lies past the current list.
     */
    public void setData(StatusBean bean) {
        if (this.bean == null) {
            return;
        }
        if (bean.position >= this.bean.getData().getRsList().size()) {
            return;
        }
        this.bean.getData().getRsList().get(bean.position).update(bean);
        notifyItemChanged(bean.position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mView.getCtx())
                .inflate(R.layout.item_software_common1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reads from the shared bean at bind time, so rows always show the latest merged list and
        // the latest status fields.
        ChannelLabelBean.DataEntity.RsListEntity data = this.bean.getData().getRsList().get(position);
        ImageLoadUtils.disPlay(data.getLogo(), holder.icon, ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
        holder.title.setText(data.getAppName());
        holder.download.setText(StringUtils.getNumsByInt(data.getTotalDown()));
        holder.size.setText("大小:" + data.getSize());
        // Listeners are set again on every bind, so a recycled holder always acts on the row it
        // now shows.
        holder.itemView.setOnClickListener(v -> mView.onListItemClick(data));
        holder.rb.setText(data.getChannel().getName());
        holder.rightBtn.setOnClickListener(v -> mView.onItemDownloadClick(data));
        // Button color, background and text come from status fields on the row, which
        // update(StatusBean) refreshes.
        holder.rightBtn.setTextColor(data.buttonTextColor);
        holder.rightBtn.setBackgroundResource(data.buttonBg);
        holder.rightBtn.setText(data.statusString);

    }

    @Override
    public int getItemCount() {
        // Returns zero before data arrives, so an adapter created with a null bean shows an empty
        // list.
        if (bean == null || bean.getData() == null) return 0;
        return bean.getData().getRsList().size();
    }

    /**
     * Caches the row's child views once, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView download;
        TextView size;
        Button rightBtn;
        TextView rb;

        public ViewHolder(View view) {
            super(view);
            rb = view.findViewById(R.id.rb);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            download = view.findViewById(R.id.downLoad);
            size = view.findViewById(R.id.size);
            rightBtn = view.findViewById(R.id.iv_right);
        }
    }
}
