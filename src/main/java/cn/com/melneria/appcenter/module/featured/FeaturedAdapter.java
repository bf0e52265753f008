/*
 * Binds the presenter's FeaturedBean to a list of app rows, each showing a logo, name, download
 * count, size, channel and a status button. Whole-page updates come in through
 * setData(FeaturedBean), which either inserts only the new tail or rebinds every row. Single-row
 * download status changes come in through setData(StatusBean). Clicks go back to the view
 * interface, which also supplies the Context used for inflation and image loading.
 */
package cn.com.melneria.appcenter.module.featured;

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

public class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.ViewHolder>{

    /**
     * Row count after the last page update; the next page update inserts its rows from this
     * position.
     */
    private int preItemCount = 0;
    private FeaturedContract.View mView;
    private FeaturedBean bean;

    public FeaturedAdapter(FeaturedContract.View view, FeaturedBean bean){
        mView = view;
        this.bean = bean;
    }

    /**
     * For pages after the first, the rows from the previous count onward are inserted, so rows
     * already shown are not rebound. Page one, or a list that shrank, rebinds everything. Example:
     * 20 rows before and 40 after page 2 inserts 20 rows at 20 and stores 40.
     */
    public void setData(FeaturedBean bean) {
        this.bean = bean;
        // The presenter passes its accumulated bean with the new page already appended, so
        // getItemCount here already includes the new rows.
        if (preItemCount <= getItemCount() && bean.getData().getPageNo() != 1 ) {
            notifyItemRangeInserted(preItemCount, getItemCount() - preItemCount);
        } else {
            notifyDataSetChanged();
        }
        preItemCount = getItemCount();
    }

    /**
     * Patches one row in place from a status update. A position at or beyond the row count is
     * ignored, and so is any call made before a page has loaded.
     */
    public void setData(StatusBean statusBean) {
        if (bean != null) {
            if (statusBean.position < bean.getData().getRsList().size()) {
                bean.getData().getRsList().get(statusBean.position).update(statusBean);
                notifyItemChanged(statusBean.position);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // There is only one row layout, so the view type argument is not used.
        View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        FeaturedBean.DataEntity.RsListEntity rsListEntity = bean.getData().getRsList().get(i);
        ImageLoadUtils.disPlay(rsListEntity.getLogo(), viewHolder.icon, ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
        viewHolder.title.setText(rsListEntity.getAppName());
        viewHolder.download.setText(StringUtils.getNumsByInt(rsListEntity.getTotalDown()));
        viewHolder.size.setText("大小:" + rsListEntity.getSize());
        // Listeners are set again on every bind, so a recycled holder acts on the row it now shows
        // and not on the one it showed before.
        viewHolder.itemView.setOnClickListener(view -> mView.onListItemClick(rsListEntity));
        viewHolder.rb.setText(rsListEntity.getChannel().getName());
        viewHolder.rightBtn.setOnClickListener(view -> mView.onItemDownloadClick(rsListEntity));
        // The button's color, background and label come from status fields on the row, which
        // setData(StatusBean) updates before calling notifyItemChanged.
        viewHolder.rightBtn.setTextColor(rsListEntity.buttonTextColor);
        viewHolder.rightBtn.setBackgroundResource(rsListEntity.buttonBg);
        viewHolder.rightBtn.setText(rsListEntity.statusString);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until a bean with data has been set.
        if (bean != null && bean.getData() != null){
            return bean.getData().getRsList().size();
        }
        return 0;
    }

    /**
     * Looks up each child view once when a row is inflated, so binding only has to set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView rb;
        ImageView icon;
        TextView title, download, size;
        Button rightBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            rb = itemView.findViewById(R.id.rb);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            download = itemView.findViewById(R.id.downLoad);
            size = itemView.findViewById(R.id.size);
            rightBtn = itemView.findViewById(R.id.iv_right);
        }
    }
}
