/*
 * Binds search result items to RecyclerView rows, reading from a SearchResultBean that can be
 * replaced whole or patched one item at a time with a download status. Row taps and button taps go
 * to the view's presenter, cast to SearchPresenter. The button's text, text color and background
 * come from the status fields stored on each entity.
 */
package cn.com.melneria.appcenter.module.search;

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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
    private SearchContract.View mView;
    private SearchResultBean bean;
    private int preItemCount = 0;
    public SearchResultAdapter(SearchContract.View view, SearchResultBean data) {
        this.mView = view;
        this.bean = data;
    }

    public void setData(SearchResultBean data) {
        this.bean = data;
        // Redraws every row, since the whole item list may differ from the previous one.
        notifyDataSetChanged();
    }

    public void setData(StatusBean data) {
        // Positions at or past the item count are ignored; for example, position 5 with 5 items
        // does nothing. Otherwise the item is updated in place and only its row is redrawn.
        if(bean!=null&&data.position<bean.getData().size()){
            bean.getData().get(data.position).update(data);
            notifyItemChanged(data.position);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        SearchResultBean.DataEntity entity = bean.getData().get(position);
        ImageLoadUtils.disPlay(entity.getImage(),viewHolder.icon,ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
        viewHolder.title.setText(entity.getTitle());
        viewHolder.rb.setText(entity.getIntro());
        viewHolder.download.setText(StringUtils.getNumsByInt(entity.getDownLoad()));
        viewHolder.size.setText(entity.getSize());
        // The listeners capture this row's entity, so when a recycled holder is rebound they are
        // replaced with listeners for the current item.
        viewHolder.itemView.setOnClickListener(v -> ((SearchPresenter) mView.getPresenter()).onListItemClick(entity));
        viewHolder.rightBtn.setOnClickListener(v -> ((SearchPresenter) mView.getPresenter()).onItemDownloadClick(entity));
        // buttonBg is used as a drawable resource.
        viewHolder.rightBtn.setTextColor(entity.buttonTextColor);
        viewHolder.rightBtn.setBackgroundResource(entity.buttonBg);
        viewHolder.rightBtn.setText(entity.statusString);
    }

    @Override
    public int getItemCount() {
        // Reports zero when there is no bean or no item list, so onBindViewHolder is never asked
        // to read a null list.
        return bean != null&&bean.getData()!=null ? bean.getData().size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        TextView rb;
        TextView download;
        TextView size;
        Button rightBtn;

        public ViewHolder(View view){
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            rb = view.findViewById(R.id.rb);
            download = view.findViewById(R.id.downLoad);
            size = view.findViewById(R.id.size);
            rightBtn = view.findViewById(R.id.iv_right);
        }
    }
}
