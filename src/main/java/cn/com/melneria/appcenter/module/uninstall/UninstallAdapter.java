/*
 * Adapts the two lists of an UninstallBean to a RecyclerView, with one header row before each
 * list. Let L be the size of latestList. The header is at position 0, recent installs at 1..L, the
 * second header at L+1, and other apps from L+2 on. getItemViewType, getItem and getItemCount all
 * rely on this layout. Item rows bind the icon, name, size and version, and their button reports
 * the package to the view.
 */
package cn.com.melneria.appcenter.module.uninstall;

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
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.StringUtils;

public class UninstallAdapter extends
        RecyclerView.Adapter<UninstallAdapter.ViewHolder> {


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title,size,download,topTitle;
        TextView rb;
        int type;
        Button rightBtn;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Header rows only look up the title view. Item rows look up the icon, texts and button,
         * so the fields of the other kind stay null.
         */
        public ViewHolder(View itemView, int type) {
            this(itemView);
            this.type = type;
            if(type == BORDER_TYPE) topTitle = itemView.findViewById(R.id.title);
            else {
                this.rb = itemView.findViewById(R.id.rb);
                this.icon = itemView.findViewById(R.id.icon);
                this.title = itemView.findViewById(R.id.title);
                this.download = itemView.findViewById(R.id.downLoad);
                this.size = itemView.findViewById(R.id.size);
                rightBtn = itemView.findViewById(R.id.iv_right);
            }
        }
    }

    private final int BORDER_TYPE = 0;
    private final int ITEM_TYPE = 1;

    private UninstallBean bean;

    private UninstallContract.View mView;

    public UninstallAdapter(UninstallContract.View view, UninstallBean bean){
        mView = view;
        this.bean = bean;
    }

    public void setData(UninstallBean bean){
        this.bean = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With L = 2, positions 0 and 3 are headers and positions 1 and 2 are items.
        if (position == 0 || position == bean.latestList.size() + 1) return BORDER_TYPE;
        else return ITEM_TYPE;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        if(viewType == BORDER_TYPE) {
            // Both layouts are inflated with the view's context and attachToRoot false, so
            // RecyclerView adds them to the parent itself.
            View convertView = LayoutInflater.from(mView.getCtx())
                    .inflate(R.layout.item_uninstall_tab, parent, false);
            holder = new ViewHolder(convertView, viewType);
        } else {
            View convertView = LayoutInflater.from(mView.getCtx())
                    .inflate(R.layout.item_software_common1, parent, false);
            holder = new ViewHolder(convertView, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == BORDER_TYPE) {
            // Each header shows the size of its own list in brackets: the first counts recent
            // installs and the second counts the rest.
            if (position == 0) holder.topTitle.setText("最新安装(" + bean.latestList.size() + ")");
            else holder.topTitle.setText("本机应用(" + bean.oldList.size() + ")");
        } else {
            final PackageUtil.Pkg pkg = getItem(position);
            ImageLoadUtils.disPlay(pkg.icon, holder.icon,
                    ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
            holder.title.setText(pkg.name);
            holder.download.setText("占用空间: " + StringUtils.formatSize(pkg.size));
            holder.rb.setText("V" + pkg.version);
            holder.rightBtn.setText("卸载");
            // pkg is captured by the listener, so each button reports the package bound at this
            // position.
            holder.rightBtn.setOnClickListener(v -> mView.onUninstallClick(pkg));
        }
    }

    public PackageUtil.Pkg getItem(int position) {
        // Positions up to L map to latestList at position - 1. Later positions skip both headers
        // and the L recent items: for L = 2, position 4 gives oldList index 4 - 2 - 2 = 0.
        if(position <= bean.latestList.size()) {
            return bean.latestList.get(position - 1);
        } else {
            return bean.oldList.get(position - bean.latestList.size() - 2);
        }
    }

    @Override
    public int getItemCount() {
        // The count is two header rows plus both lists, so L = 2 with 3 older apps gives 7.
        return bean != null ? 2 + bean.latestList.size() + bean.oldList.size() : 2;
    }

}
