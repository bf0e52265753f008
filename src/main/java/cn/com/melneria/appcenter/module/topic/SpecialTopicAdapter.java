/*
 * Adapts a topic into one header row (image and description) followed by one row per recommended
 * app, so row p ≥ 1 shows recommend item p-1. It remembers the row count after each page so an
 * appended page is inserted as a range instead of redrawing the list. Download status changes
 * patch a single app row in place.
 */
package cn.com.melneria.appcenter.module.topic;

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
 *
 * 专题详情adapter
 */
public class SpecialTopicAdapter extends RecyclerView.Adapter<SpecialTopicAdapter.ViewHolder>{
    private SpecialTopicBean bean;
    private SpecialTopicContract.View mView;
    /**
     * View types: the header is always position 0, every other position is an app row.
     */
    private final int TOP_LAYOUT = 0,LIST_LAYOUT = 1;
    /**
     * Row count after the previous setData, used as the start of the inserted range.
     */
    private int preItemCount = 0;

    public SpecialTopicAdapter(SpecialTopicContract.View view, SpecialTopicBean bean){
        this.mView = view;
        this.bean = bean;
    }

    /**
     * Page 1, or a list that shrank, redraws every row; a later page inserts the rows from the
     * previous count on.
     */
    public void setData(SpecialTopicBean bean){
        this.bean = bean;
        // Example: 11 rows before (header plus 10 apps), page 2 brings 20 apps, so 21 rows and
        // rows 11 to 20 are inserted; page 1 or fewer rows than before redraws everything.
        if (preItemCount>getItemCount()||bean.getData().getPageNo()==1){
            notifyDataSetChanged();
        }else{
            notifyItemRangeInserted(preItemCount,getItemCount()-preItemCount);
        }
        preItemCount = getItemCount();
    }

    public void setData(StatusBean status){
        if (bean==null)
            return;
        // status.position indexes the recommend list; out-of-range positions are ignored, and the
        // row is position+1 because of the header, e.g. item 3 is row 4.
        if (status.position<bean.getData().getRecommend().size()){
            bean.getData().getRecommend().get(status.position).update(status);
            notifyItemChanged(status.position+1);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==TOP_LAYOUT){
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_special_topic_top,parent,false);
            return new ViewHolder(view,viewType);
        }else{
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common1,parent,false);
            return new ViewHolder(view,viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position)==TOP_LAYOUT){
            ImageLoadUtils.disPlay(bean.getData().getImage(),holder.topImage,null);
            holder.topDetail.setText(bean.getData().getDescription());
        }else{
            // Subtracts the header row to reach the recommend index.
            final SpecialTopicBean.DataEntity.RecommendEntity recommend = bean.getData().getRecommend().get(position-1);
            ImageLoadUtils.disPlay(recommend.getLogo(),holder.icon,ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
            holder.title.setText(recommend.getAppName());
            holder.download.setText(StringUtils.getNumsByInt(recommend.getTotalDown()));
            holder.size.setText("大小:"+recommend.getSize());
            holder.rb.setText(recommend.getChannel().getName());
            holder.itemView.setOnClickListener(view -> mView.onListItemClick(recommend));
            holder.rightBtn.setOnClickListener(view -> mView.onItemDownloadClick(recommend));
            // Button colour, background and text come from status fields on the item, kept current
            // by DownLoadManager and setData(StatusBean).
            holder.rightBtn.setTextColor(recommend.buttonTextColor);
            holder.rightBtn.setBackgroundResource(recommend.buttonBg);
            holder.rightBtn.setText(recommend.statusString);

            holder.itemView.setOnClickListener(view -> mView.onListItemClick(recommend));
        }
    }

    @Override
    public int getItemCount() {
        // No data means no rows at all, not even the header.
        return bean!=null&&bean.getData()!=null?
                bean.getData().getRecommend().size()+1:0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0)
            return TOP_LAYOUT;
        else
            return LIST_LAYOUT;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView topImage,icon;
        TextView topDetail,rb,title,download,size;
        Button rightBtn;
        int type;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only the views of its own type are looked up; the other type's fields stay null.
         */
        public ViewHolder(View view, int type) {
            this(view);
            this.type=type;
            if (type==TOP_LAYOUT){
                topImage = view.findViewById(R.id.image);
                topDetail = view.findViewById(R.id.detail);
            }else{
                rb = view.findViewById(R.id.rb);
                icon = view.findViewById(R.id.icon);
                title = view.findViewById(R.id.title);
                download = view.findViewById(R.id.downLoad);
                size = view.findViewById(R.id.size);
                rightBtn = view.findViewById(R.id.iv_right);
            }
        }

    }
}
