/*
 * Binds the rows of a ranking page to a RecyclerView, with a rank badge, icon, name, download
 * count, size, channel and a status button on each row. Row clicks and button clicks go back to
 * the view contract. The first setData takes a whole page result and picks between an insert
 * notification and a full redraw by comparing the new row count with preItemCount. The second
 * setData applies a download status change to a single row.
 */
package cn.com.melneria.appcenter.module.software.rank;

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

public class SoftwareRankSubAdapter extends RecyclerView.Adapter<SoftwareRankSubAdapter.ViewHolder> {

    private SoftwareRankSubContract.View mView;
    private SoftwareRankSubBean bean;
    /**
     * Row count after the last page setData, starting at 0, so the next call can tell how many
     * rows were appended.
     */
    private int preItemCount = 0;

    public SoftwareRankSubAdapter(SoftwareRankSubContract.View mView, SoftwareRankSubBean bean) {
        this.mView = mView;
        this.bean = bean;
    }

    public void setData(SoftwareRankSubBean bean) {
        this.bean = bean;

        // A later page that did not shrink the list inserts the rows from the previous count
        // onward. Page 1, or a list shorter than before, redraws every row.
        if (preItemCount <= getItemCount() && bean.getData().getPageNo() != 1) {
            // For example, 20 rows before and 40 on page 2 notifies an insert of 20 rows starting
            // at position 20.
            notifyItemRangeInserted(preItemCount, getItemCount() - preItemCount);
        } else {
            notifyDataSetChanged();
        }
        // Remembered for the next page, whichever notification was sent.
        preItemCount = getItemCount();
    }

    /**
     * A status update is applied only when a page is held and its position falls inside the row
     * list; otherwise it is dropped without a redraw.
     */
    public void setData(StatusBean bean) {
        if (this.bean != null && bean.position < this.bean.getData().getRsList().size()) {
            this.bean.getData().getRsList().get(bean.position).update(bean);
            notifyItemChanged(bean.position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching it, so the RecyclerView can attach the row
        // itself.
        View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common3, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The position indexes the row list directly; getItemCount keeps it within range.
        final SoftwareRankSubBean.DataEntity.RsListEntity entity = bean.getData().getRsList().get(position);
        ImageLoadUtils.disPlay(entity.getLogo(), holder.icon, ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
        holder.title.setText(entity.getAppName());
        holder.download.setText(StringUtils.getNumsByInt(entity.getTotalDown()));
        holder.size.setText("大小:" + entity.getSize());
        // Each bind sets fresh listeners that capture this row's entity, so a recycled holder
        // never reports an earlier row.
        holder.itemView.setOnClickListener((view) -> {
            mView.onListItemClick(entity);
        });
        holder.rb.setText(entity.getChannel().getName());
        holder.rightBtn.setOnClickListener((view) -> {
            mView.onItemDownloadClick(entity);
        });
        // Button colour, background and label come from status fields on the entity, which
        // update(StatusBean) changes before notifyItemChanged redraws the row.
        holder.rightBtn.setTextColor(entity.buttonTextColor);
        holder.rightBtn.setBackgroundResource(entity.buttonBg);
        holder.rightBtn.setText(entity.statusString);

        // Positions 0 to 2 show the rank1 to rank3 images. Every branch sets both visibilities
        // because holders are recycled between top and lower rows.
        if (position == 0) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankTv.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.mipmap.rank1);
        } else if (position == 1) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankTv.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.mipmap.rank2);
        } else if (position == 2) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankTv.setVisibility(View.GONE);
            holder.rankIcon.setImageResource(R.mipmap.rank3);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankTv.setVisibility(View.VISIBLE);
            // Lower ranks show a 1-based number: position 3 shows "4".
            holder.rankTv.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public int getItemCount() {
        // With no page or no data the count is 0, so an adapter built with a null bean draws
        // nothing.
        return bean != null && bean.getData() != null ? bean.getData().getRsList().size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView rankIcon;
        TextView rankTv;
        TextView rb;
        ImageView icon;
        TextView title;
        TextView download;
        TextView size;
        Button rightBtn;

        public ViewHolder(View view) {
            super(view);
            rankIcon = view.findViewById(R.id.rand_logo);
            rankTv = view.findViewById(R.id.rand_tv);
            rb = view.findViewById(R.id.rb);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            download = view.findViewById(R.id.downLoad);
            size = view.findViewById(R.id.size);
            rightBtn = view.findViewById(R.id.iv_right);
        }
    }
}
