/*
 * Binds each category in a SoftwareCategoryBean to a row with an icon, the channel name and up to
 * six label buttons, and passes taps back to the view contract. The view supplies the Context for
 * inflation and receives every click through onListItemClick. setData swaps the whole bean and
 * rebinds every row. getItemCount returns zero until a bean with a non-null data list is set, so
 * the adapter can be built with null and filled later.
 */
package cn.com.melneria.appcenter.module.software.classification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;

import java.util.Arrays;
import java.util.List;

public class SoftwareCategoryAdapter extends RecyclerView.Adapter<SoftwareCategoryAdapter.ViewHolder> {
    private SoftwareCategoryContract.View mView;
    private SoftwareCategoryContract.Presenter presenter;
    private SoftwareCategoryBean softwareCategoryBean;

    public SoftwareCategoryAdapter(SoftwareCategoryContract.View view, SoftwareCategoryBean softwareCategoryBean) {
        this.mView = view;
        // The view must already be able to return its presenter when the adapter is constructed,
        // because the cast happens here and not lazily.
        this.presenter = (SoftwareCategoryContract.Presenter) mView.getPresenter();
        this.softwareCategoryBean = softwareCategoryBean;
    }

    /**
     * Passing null empties the list, because getItemCount then returns zero. notifyDataSetChanged
     * rebinds every visible row, so no per-item diffing is done.
     */
    public void setData(SoftwareCategoryBean softwareCategoryBean){
        this.softwareCategoryBean = softwareCategoryBean;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SoftwareCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SoftwareCategoryAdapter.ViewHolder holder, int position) {
        // The position indexes getData() directly. It stays in range because getItemCount reports
        // the size of that same list.
        SoftwareCategoryBean.DataEntity category = softwareCategoryBean.getData().get(position);
        holder.title.setText(category.getChannelName());
        ImageLoadUtils.disPlay(category.getIcon(), holder.logo, ImageLoadUtils.getDefaultConfig());
        // A tap on the icon area passes -1, meaning no label was chosen. ClassificationActivity
        // opens tab position+1, so -1 lands on tab 0, the channel-wide tab.
        holder.iconLayout.setOnClickListener(v -> mView.onListItemClick(-1, category));
        // Every one of the six label views is visited so that recycled holders are reset. For
        // example, a category with 4 labels shows views 0–3, and views 4–5 turn INVISIBLE, which
        // keeps their space in the row. Labels beyond the sixth are never shown.
        for (int i = 0; i < holder.labels.size(); i++) {
            if (i < category.getLabel().size()) {
                SoftwareCategoryBean.DataEntity.LabelEntity labelbean = category.getLabel().get(i);
                holder.labels.get(i).setText(labelbean.getLabelName());
                // The loop variable is copied to an effectively final local so the click lambda
                // can capture it.
                int index =i ;
                holder.labels.get(i).setOnClickListener(v -> mView.onListItemClick(index, category));
                holder.labels.get(i).setVisibility(View.VISIBLE);
            } else {
                holder.labels.get(i).setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The count is null-safe for both the bean and its data list.
        return softwareCategoryBean != null && softwareCategoryBean.getData() != null ? softwareCategoryBean.getData().size() : 0;
    }

    /**
     * Caches the row's views once per holder, so binding does no further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View iconLayout;
        ImageView logo;
        TextView title;
        List<TextView> labels;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.logo_layout);
            logo = itemView.findViewById(R.id.logo);
            title = itemView.findViewById(R.id.title);
            // The order sets the label index: label1 is index 0, matching the order of
            // category.getLabel().
            labels = Arrays.asList(
                    (TextView) itemView.findViewById(R.id.label1),
                    (TextView) itemView.findViewById(R.id.label2),
                    (TextView) itemView.findViewById(R.id.label3),
                    (TextView) itemView.findViewById(R.id.label4),
                    (TextView) itemView.findViewById(R.id.label5),
                    (TextView) itemView.findViewById(R.id.label6)
            );
        }


    }
}
