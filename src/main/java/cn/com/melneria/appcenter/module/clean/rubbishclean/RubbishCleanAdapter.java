/*
 * Lays out several rubbish lists in one RecyclerView, with a header row between lists and a
 * floating header outside the list that names the list at the top. Positions come from walking
 * rubbishList.values() in order: the visible items of a list, then the header of the next list.
 * The first list's header is the floating tab, which is why getItemCount subtracts one, and
 * getItemViewType and getItem must agree on this walk. Headers show the selected count and size
 * with a select-all box, and tapping one toggles its list's visible flag. checkTab refreshes a
 * header and reports the bean to the view through onSelectChange.
 */
package cn.com.melneria.appcenter.module.clean.rubbishclean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;

import java.lang.ref.WeakReference;

public class RubbishCleanAdapter extends RecyclerView.Adapter<RubbishCleanAdapter.PkgCleanHolder> {

    private RubbishCleanBean rubbishCleanBean;
    /**
     * View type codes: 0 for header rows, 1 for item rows.
     */
    private int TAB_TYPE = 0;
    private int LIST_TYPE = 1;
    /**
     * Held weakly; checkFirstVisibleItem reads its layout manager on every scroll and refresh.
     */
    private WeakReference<RecyclerView> recyclerView;
    private RubbishCleanContract.View pkgCleanView;
    /**
     * False until onLoadDataFinish; header check boxes are shown, and header clickability enabled,
     * only after it.
     */
    private boolean onloadComplete = false;
    /**
     * Holder wrapped around the external tab1 view, whose tag is moved to whichever list is
     * currently at the top.
     */
    private PkgCleanHolder floatTab1;

    public RubbishCleanAdapter(RubbishCleanContract.View pkgCleanView, RubbishCleanBean rubbishCleanBean, RecyclerView recyclerView, View tab1) {
        this.pkgCleanView = pkgCleanView;
        this.rubbishCleanBean = rubbishCleanBean;
        this.recyclerView = new WeakReference<>(recyclerView);
        this.recyclerView.get().addOnScrollListener(recyclerScrollListener);
        // The "tab" tag makes PkgCleanHolder look up the header fields for this view.
        tab1.setTag(R.id.clean_tab_title,"tab");
        floatTab1 = new PkgCleanHolder(tab1);
    }

    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Every scroll moves the floating header to the list at the top and refreshes its
            // count and check state.
            checkFirstVisibleItem();
            checkTab(floatTab1);
        }
    };

    public void refreshData(RubbishCleanBean pkgCleanBean){
        // New data during a scan puts the adapter back into its loading state.
        onloadComplete = false;
        this.rubbishCleanBean = pkgCleanBean;
        // The first list in map order owns the floating header after a refresh; at least one list
        // is required, as next() on an empty iterator throws.
        RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.values().iterator().next();

        floatTab1.tab_title.setText(rubbishList.list_type.name);
        floatTab1.tag = rubbishList.list_type.name;
        checkTab(floatTab1);
        this.notifyDataSetChanged();
    }

    public void onCleaning(RubbishCleanBean.RubbishItem pkg) {
        // The list is looked up by the item's list type name, the same key the headers use.
        RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.get(pkg.list_type.name);
        rubbishList.list.remove(pkg);
        checkTab(floatTab1);
        this.notifyDataSetChanged();
    }

    public void onLoadDataFinish() {
        this.onloadComplete = true;
        checkTab(floatTab1);
        this.notifyDataSetChanged();
    }

    public RubbishCleanBean getRubbishCleanBean(){
        return rubbishCleanBean;
    }

    public void checkTab(PkgCleanHolder pkgCleanHolder){
        // Once loading is done, the check boxes of both the floating header and the given header
        // are shown.
        if(this.onloadComplete){
            floatTab1.tab_check.setVisibility(View.VISIBLE);
            pkgCleanHolder.tab_check.setVisibility(View.VISIBLE);
        }
        // Moves the floating header first, so when floatTab1 is passed its tag already names the
        // list at the top.
        checkFirstVisibleItem();
        if(pkgCleanHolder != null && !TextUtils.isEmpty(pkgCleanHolder.tag)){
            RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.get(pkgCleanHolder.tag);
            long checkedSize = rubbishList.getCheckedSize();
            long rubbishSize = rubbishList.getAllSize();
            int checkedCount = rubbishList.getSelectedCount();
            int allCount = rubbishList.getAllCount();

            // The header box is checked only when every item of the list is selected. For example,
            // 3 of 5 selected shows "3个 共" plus their size, unchecked.
            if(checkedCount > 0){
                pkgCleanHolder.tab_detail.setText(checkedCount+"个 共"+StringUtils.formatSize(checkedSize));
                if(allCount == checkedCount){
                    pkgCleanHolder.tab_check.setChecked(true);
                }else{
                    pkgCleanHolder.tab_check.setChecked(false);
                }
            }else{
                pkgCleanHolder.tab_detail.setText((checkedCount)+"个 共"+StringUtils.formatSize(checkedSize));
                pkgCleanHolder.tab_check.setChecked(false);
            }
        }
        // Called on every header refresh, including each scroll, so the activity's button label
        // follows the selection.
        pkgCleanView.onSelectChange(rubbishCleanBean);

    }

    private void setTabCheckClick(PkgCleanHolder pkgCleanHolder) {
        if(pkgCleanHolder != null && !TextUtils.isEmpty(pkgCleanHolder.tag)){
            floatTab1.itemView.setClickable(onloadComplete);
            pkgCleanHolder.itemView.setClickable(onloadComplete);
            floatTab1.tab_check.setClickable(onloadComplete);
            pkgCleanHolder.tab_check.setClickable(onloadComplete);
            // Tapping a header row flips its list's visible flag, expanding or collapsing its
            // items. The floating header acts on whatever list its tag names at click time.
            floatTab1.itemView.setOnClickListener(v -> {
                rubbishCleanBean.rubbishList.get(floatTab1.tag).visible = !rubbishCleanBean.rubbishList.get(floatTab1.tag).visible;
                this.notifyDataSetChanged();
            });
            // The header box sets every item of its list to its new checked state, and then the
            // header's count is redrawn.
            floatTab1.tab_check.setOnClickListener(v -> {
                RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.get(floatTab1.tag);
                rubbishList.setCheck(floatTab1.tab_check.isChecked());
                this.notifyDataSetChanged();
                checkTab(floatTab1);
            });
            pkgCleanHolder.itemView.setOnClickListener(v -> {
                rubbishCleanBean.rubbishList.get(pkgCleanHolder.tag).visible = !rubbishCleanBean.rubbishList.get(pkgCleanHolder.tag).visible;
                this.notifyDataSetChanged();
            });

            pkgCleanHolder.tab_check.setOnClickListener(v -> {
                RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.get(pkgCleanHolder.tag);
                rubbishList.setCheck(pkgCleanHolder.tab_check.isChecked());
                this.notifyDataSetChanged();
                checkTab(pkgCleanHolder);

            });
        }

    }

    @NonNull
    @Override
    public PkgCleanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType == TAB_TYPE){
            view = LayoutInflater.from(pkgCleanView.getCtx()).inflate(R.layout.view_pkg_tab, parent, false);
            view.setTag(R.id.clean_tab_title,"tab");
        }else{
            view = LayoutInflater.from(pkgCleanView.getCtx()).inflate(R.layout.item_rubbish_info, parent, false);
            view.setTag(R.id.clean_tab_title,"");
        }
        return new PkgCleanHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PkgCleanHolder holder, int position) {
        RubbishCleanBean.RubbishItem rubbishItem = getItem(position);
        RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.get(rubbishItem.list_type);
        // Header rows get the list name as both holder tag and view tag, so checkTab and the click
        // handlers find their list.
        if(getItemViewType(position) == TAB_TYPE){
            holder.tag = rubbishItem.list_type.name;
            holder.itemView.setTag(R.id.clean_tab_title,rubbishItem.list_type.name);
            holder.tab_title.setText(rubbishItem.list_type.name);
            // Listeners are set again on every bind because a recycled header may now stand for a
            // different list.
            setTabCheckClick(holder);
            checkTab(floatTab1);
            checkTab(holder);
        }else if(getItemViewType(position) == LIST_TYPE){
            ImageLoadUtils.disPlay(rubbishItem.icon,holder.iconIv, ImageLoadUtils.getAppRoundConfig(pkgCleanView.getCtx()));
            holder.sizeTv.setText(StringUtils.formatSize(rubbishItem.size));
            holder.nameTv.setText(rubbishItem.name);
            holder.checkCb.setChecked(rubbishItem.isCheck);
            // An item box writes its state straight into the item, then all rows and the floating
            // header are redrawn so the counts stay in step.
            holder.checkCb.setOnClickListener(v -> {
                rubbishItem.isCheck = holder.checkCb.isChecked();
                this.notifyDataSetChanged();
                checkTab(floatTab1);
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the lists adding each visible count, and the position right after a list's items
        // is a header. For example, lists of 2 and 3 visible items give a header at position 2 and
        // items everywhere else.
        int itemPosition = 0;
        for (RubbishCleanBean.RubbishList rubbishList : rubbishCleanBean.rubbishList.values()) {
            itemPosition = itemPosition + rubbishList.getAllVisibleCount();
            if(position == itemPosition){
                return TAB_TYPE;
            }
            itemPosition = itemPosition + 1;
        }
        return LIST_TYPE;
    }

    public RubbishCleanBean.RubbishItem getItem(int position){
        // Same walk as getItemViewType: prePosition counts items of earlier lists and listPosition
        // the headers passed. With lists A of 2 and B of 3, position 2 hits A's end, so the next
        // loop returns a new header item for B. Position 4 maps to B's item 4-2-1 = 1.
        boolean isTab = false;
        int listPosition = 0;
        int prePosition = 0;
        for (RubbishCleanBean.RubbishList rubbishList : rubbishCleanBean.rubbishList.values()) {
            if(isTab){
                return new RubbishCleanBean.RubbishItem(rubbishList.type,rubbishList.list_type);
            }else if(position == (prePosition+ listPosition + rubbishList.getAllVisibleCount())){
                //是tab
                isTab = true;
            }else if(position - prePosition - listPosition < rubbishList.getAllVisibleCount()){
                //是item
                return rubbishList.list.get(position - prePosition - listPosition);
            }
            prePosition = prePosition + rubbishList.getAllVisibleCount();
            listPosition = listPosition + 1;
        }
        // Null for positions outside the layout, such as the end of the last list, which has no
        // header after it.
        return null;
    }

    @Override
    public int getItemCount() {
        // One header row per list except the first, which is the floating tab; for example, 5
        // visible items in 2 lists give 6 rows.
        return rubbishCleanBean.getAllVisibleCount() + rubbishCleanBean.rubbishList.size() - 1;
    }

    public class PkgCleanHolder extends RecyclerView.ViewHolder{
        TextView nameTv;
        TextView versionTv;
        TextView sizeTv;
        ImageView iconIv;
        TextView statusTv;
        CheckBox checkCb;

        TextView tab_title;
        TextView tab_detail;
        CheckBox tab_check;

        String tag;

        View itemView;

        PkgCleanHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The view tag set in onCreateViewHolder, or "tab" for the floating view, decides
            // which set of fields is looked up. Header holders later overwrite tag with a list
            // name.
            tag = (String) itemView.getTag(R.id.clean_tab_title);
            if(!TextUtils.isEmpty(tag)){
                tab_title = itemView.findViewById(R.id.clean_tab_title);
                tab_check = itemView.findViewById(R.id.clean_tab_check);
                tab_detail = itemView.findViewById(R.id.tab_detail);
            }else{
                nameTv = itemView.findViewById(R.id.tv_pkg_name);
                versionTv = itemView.findViewById(R.id.tv_pkg_version);
                sizeTv = itemView.findViewById(R.id.tv_pkg_size);
                iconIv = itemView.findViewById(R.id.iv_pkg_icon);
                statusTv = itemView.findViewById(R.id.tv_status);
                checkCb = itemView.findViewById(R.id.cb_check);
            }
        }
    }

    private void checkFirstVisibleItem(){
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.get().getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // At the very top the floating header names the first list.
        if(firstVisiblePosition == 0){
            RubbishCleanBean.RubbishList rubbishList = rubbishCleanBean.rubbishList.values().iterator().next();
            if(rubbishList != null){
                floatTab1.tab_title.setText(rubbishList.list_type.name);
                floatTab1.tag = rubbishList.list_type.name;
            }
        }else if(firstVisiblePosition > 0){
            // Otherwise it names the list of the row above the first visible one, so it changes
            // only once a header row reaches the top. For example, first visible 3 with lists of 2
            // and 3 reads position 2, B's header, and shows B.
            RubbishCleanBean.RubbishItem rubbishItem = getItem(firstVisiblePosition - 1);
            if(rubbishItem != null){
                floatTab1.tab_title.setText(rubbishItem.list_type.name);
                floatTab1.tag = rubbishItem.list_type.name;
            }

        }
    }
}
