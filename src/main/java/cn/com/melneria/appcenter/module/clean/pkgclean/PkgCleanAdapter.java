/*
 * Lays out the scanned packages as one RecyclerView list: the delete section's rows, then one
 * in-list header for the keep section, then the keep section's rows, and either section can
 * collapse. Three header holders share that state: tab1 and tab3 wrap views outside the list,
 * while tab2 is the in-list header and is replaced on every bind. Row and header checkboxes write
 * each package's check field. checkTab then recounts the selection, refreshes the header text and
 * boxes, and reports to the view through onSelectChange. The scroll listener shows tab3 only after
 * the in-list header has left the top.
 */
package cn.com.melneria.appcenter.module.clean.pkgclean;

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
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 安装包查看 适配器 <br>
 */
public class PkgCleanAdapter extends RecyclerView.Adapter<PkgCleanAdapter.PkgCleanHolder>{
    /**
     * View types from getItemViewType: exactly one position is the header, and every other
     * position is a package row.
     */
    private int TAB_TYPE=0;
    private int LIST_TYPE=1;

    /**
     * The adapter's own bean, filled by refreshData and shrunk by delData; every position is
     * computed against it.
     */
    private PkgCleanBean pkgCleanBean;
    private PkgCleanContract.View pkgCleanView;
    private PkgCleanHolder floatTab1;
    private PkgCleanHolder floatTab2;
    private PkgCleanHolder floatTab3;

    /**
     * When false, getDeleteSize or getRemainSize reports 0, which collapses that section down to
     * its header.
     */
    private boolean delListVisible=true;
    private boolean remainListVisible=true;
    /**
     * Held weakly, and read only in the constructor to register the scroll listener.
     */
    private WeakReference<RecyclerView> recyclerView;


    //******************************************************************************************************

    public void delData(PackageUtil.Pkg pkg) {
        // Searches the delete list first and the keep list only if the path wasn't found there;
        // packages are matched by path, not by identity.
        boolean flag=false;
        for(int i=0;i<pkgCleanBean.getDeletePkgs().size();i++){
            PackageUtil.Pkg tmpPkg=pkgCleanBean.getDeletePkgs().get(i);
            if(pkg.path.equals(tmpPkg.path)){
                pkgCleanBean.getDeletePkgs().remove(tmpPkg);
                if(delListVisible){
                    // Delete rows start at position 0, so the list index equals the adapter
                    // position; a collapsed section has no row on screen, so nothing is notified.
                    notifyItemRemoved(i);
                }
                flag=true;
                break;
            }
        }
        if(!flag){
            for(int i=0;i<pkgCleanBean.getRemainPkgs().size();i++){
                PackageUtil.Pkg tmpPkg=pkgCleanBean.getRemainPkgs().get(i);
                if(pkg.path.equals(tmpPkg.path)){
                    pkgCleanBean.getRemainPkgs().remove(tmpPkg);
                    if(remainListVisible){
                        // Keep rows come after the visible delete rows and the header: with 3
                        // delete rows shown, keep index 0 is position 4.
                        notifyItemRemoved(getDeleteSize() + i + 1);//1为tab
                    }
                    flag=true;
                    break;
                }
            }
        }

        // Headers are recounted only when something was removed, and that also updates the button
        // label through onSelectChange.
        if(flag){
            checkTab(floatTab1);
            checkTab(floatTab2);
            checkTab(floatTab3);
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData(PkgCleanBean newBean){
        // Appends only entries past the current size, so newBean has to keep earlier entries in
        // the same order: holding 2 and receiving 5 adds indices 2 to 4.
        for(int i=pkgCleanBean.getDeletePkgs().size();i<newBean.getDeletePkgs().size();i++){
            pkgCleanBean.addDelete(newBean.getDeletePkgs().get(i));
            notifyItemInserted(i);
        }

        for(int i=pkgCleanBean.getRemainPkgs().size();i<newBean.getRemainPkgs().size();i++){
            pkgCleanBean.addRemain(newBean.getRemainPkgs().get(i));
            if(remainListVisible){
                // Uses the same offset as delData: the visible delete rows plus the header.
                notifyItemInserted(getDeleteSize() + i + 1);//1为tab
            }
        }

        // Recounts after the merge so the header counts and the button label include the new
        // entries.
        checkTab(floatTab1);
        checkTab(floatTab2);
        checkTab(floatTab3);
    }

    /**
     * 完成
     *
     * @param pkgCleanBean
     */
    public void onFinish(PkgCleanBean pkgCleanBean){
        //先合并数据
        refreshData(pkgCleanBean);

        // Header checkboxes become visible only once the scan has finished.
        if(floatTab1!=null){
            floatTab1.tab_check.setVisibility(View.VISIBLE);
        }

        if(floatTab2!=null){
            floatTab2.tab_check.setVisibility(View.VISIBLE);
        }

        if(floatTab3!=null){
            floatTab3.tab_check.setVisibility(View.VISIBLE);
        }

        //为tab添加点击事件
        setTabCheckClick(floatTab1);
        setTabCheckClick(floatTab2);
        setTabCheckClick(floatTab3);

    }


    /**
     * The activity passes this bean, with its check flags, to clearPkgs.
     */
    public PkgCleanBean getPkgCleanBean(){
        return pkgCleanBean;
    }




    //**************************************************************************************************
    public void checkTab(PkgCleanHolder holder){
        // A null holder, such as tab2 before its first bind, skips the header update but still
        // reports the selection.
        if(holder!=null) {
            //tab1
            if(holder.tag.equals("tab1")) {
                long selectedCount=pkgCleanBean.getSelectedDeleteCount();
                if(selectedCount>0){
                    // For example, 2 checked packages of 10 MB and 5 MB show a count of 2 and the
                    // formatted 15 MB.
                    holder.tab_detail.setText(selectedCount+"个 共" + StringUtils.formatSize(pkgCleanBean.getSelectedDelete()));

                    // The box is checked when the count equals the section's package count and
                    // cleared otherwise.
                    holder.tab_check.setChecked(selectedCount==pkgCleanBean.getDeletePkgs().size());
                }else{
                    // Nothing is checked, so the text and the box are cleared.
                    holder.tab_detail.setText("");
                    holder.tab_check.setChecked(false);
                }
            }else {
                // Reached for tab2 and tab3, which both head the keep section.
                long selectedCount=pkgCleanBean.getSelectedRemainCount();
                if(selectedCount>0){
                    holder.tab_detail.setText(selectedCount+"个 共" + StringUtils.formatSize(pkgCleanBean.getSelectedRemain()));

                    holder.tab_check.setChecked(selectedCount==pkgCleanBean.getRemainPkgs().size());
                }else{
                    holder.tab_detail.setText("");
                    holder.tab_check.setChecked(false);
                }
            }

        }

        // Runs even for a null holder, so one row checkbox click reports the selection three
        // times, once per header.
        pkgCleanView.onSelectChange(pkgCleanBean);
    }

    //******************************************************************************************************
    public PkgCleanAdapter(PkgCleanContract.View view, PkgCleanBean bean, RecyclerView recyclerView){
        // The view also supplies the Context, through getCtx, for inflating rows and loading
        // icons.
        this.pkgCleanView=view;
        this.pkgCleanBean=bean;
        this.recyclerView=new WeakReference<>(recyclerView);
        // recyclerScrollListener is a field initializer, so it is already set when the constructor
        // body runs.
        this.recyclerView.get().addOnScrollListener(recyclerScrollListener);
    }

    private void setTabCheckClick(PkgCleanHolder holder){
        // Null holders are skipped, such as tab2 before the list has bound its header.
        if(holder==null)return;

        // Tapping a header collapses or expands its section; tab2 and tab3 share
        // remainListVisible, so both toggle the keep section.
        holder.itemView.setOnClickListener(v -> {

            if(holder.tag.equals("tab2")||holder.tag.equals("tab3")){
                remainListVisible=!remainListVisible;
            }else{
                delListVisible=!delListVisible;
            }

            // A full refresh, because the item count and every later position shift at once.
            notifyDataSetChanged();
        });

        // Header checkbox: applies its new state to every package in its section.
        holder.tab_check.setOnClickListener(v -> {

            if(holder.tag.equals("tab1")){
                for(PackageUtil.Pkg pkg:pkgCleanBean.getDeletePkgs()){
                    pkg.check=holder.tab_check.isChecked();
                }
            }else{
                for(PackageUtil.Pkg pkg:pkgCleanBean.getRemainPkgs()){
                    pkg.check=holder.tab_check.isChecked();
                }
                // Keeps the other keep-section header's box in step with this one.
                if(holder.tag.equals("tab2")){
                    floatTab3.tab_check.setChecked(holder.tab_check.isChecked());
                }else{
                    floatTab2.tab_check.setChecked(holder.tab_check.isChecked());
                }
            }

            // Rebinds the rows so their boxes show the new state, then recounts this header.
            notifyDataSetChanged();
            checkTab(holder);
        });
    }

    //*********************************************************************************
    @NonNull
    @Override
    public PkgCleanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The only in-list header is tab2; the tag is set before the holder is built because the
        // holder's constructor reads it to pick which child views to look up.
        if(viewType==TAB_TYPE) {
            View rootView = LayoutInflater.from(pkgCleanView.getCtx()).inflate(R.layout.view_pkg_tab, parent, false);
            rootView.setTag(R.id.clean_tab_title, "tab2");
            return new PkgCleanHolder(rootView);
        }else {
            View rootView=LayoutInflater.from(pkgCleanView.getCtx()).inflate(R.layout.item_pkg_info,parent,false);
            rootView.setTag(R.id.clean_tab_title, "list");
            return new PkgCleanHolder(rootView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PkgCleanHolder holder, int position) {
        // The header position is rebound each time it scrolls back in, so floatTab2 points at the
        // latest holder and gets fresh listeners.
        if(getItemViewType(position)==TAB_TYPE){
            //吸顶tab2
            //*****************************************************
            floatTab2=holder;
            //tab的点击事件
            setTabCheckClick(floatTab2);
            //*****************************************************
            holder.tab_title.setText("建议保留");
        }else if(getItemViewType(position)==LIST_TYPE){
            //安装包列表
            PackageUtil.Pkg pkg = getItem(position);
            ImageLoadUtils.disPlay(pkg.icon, holder.iconIv, ImageLoadUtils.getAppRoundConfig(pkgCleanView.getCtx()));
            holder.nameTv.setText(pkg.name);
            holder.sizeTv.setText(StringUtils.formatSize(pkg.size));


            holder.versionTv.setVisibility(pkg.status==PackageUtil.PkgStatus.BROKEN?View.GONE:View.VISIBLE);
            holder.versionTv.setText(String.format("v%s", pkg.version));

            holder.statusTv.setText(PackageUtil.getStatusStr(pkg.status));
            holder.checkCb.setChecked(pkg.check);
            // A new listener on every bind captures this row's package, so a recycled holder acts
            // on the package it currently shows.
            holder.checkCb.setOnClickListener(v ->{
                pkg.check=holder.checkCb.isChecked();
                checkTab(floatTab1);
                checkTab(floatTab2);
                checkTab(floatTab3);
            });
        }
    }

    /**
     * A collapsed section counts as empty, which moves the header to position 0 when the delete
     * section is hidden.
     */
    private int getDeleteSize(){
        return delListVisible?pkgCleanBean.getDeletePkgs().size():0;
    }

    private int getRemainSize(){
        return remainListVisible?pkgCleanBean.getRemainPkgs().size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 delete rows visible, position 3 is the header; with that section collapsed,
        // position 0 is.
        if(position==getDeleteSize()){
            return TAB_TYPE;
        }else{
            return LIST_TYPE;
        }
    }


    public  PackageUtil.Pkg getItem(int position) {
        if(position<getDeleteSize()){
            return pkgCleanBean.getDeletePkgs().get(position);
        }else{
            // Subtracts the visible delete rows and the header: with 3 delete rows, position 5
            // maps to keep index 1.
            return pkgCleanBean.getRemainPkgs().get(position - getDeleteSize() -1);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the keep-section header, which is present even when both lists are empty.
        return getDeleteSize()+getRemainSize()+1;
    }

    /**
     * 设置 悬浮tab1，实际上是建议删除
     *
     * @param view
     */
    public void setFloatTab1(View view){
        // The tag is set before the holder is built, because the holder's constructor reads it.
        view.setTag(R.id.clean_tab_title,"tab1");
        TextView title=view.findViewById(R.id.clean_tab_title);
        title.setText("建议删除");
        this.floatTab1=new PkgCleanHolder(view);
    }

    /**
     * 设置 悬浮tab3，实际上是 建议保留
     *
     * @param view
     */
    public void setFloatTab3(View view){
        view.setTag(R.id.clean_tab_title,"tab3");
        TextView title=view.findViewById(R.id.clean_tab_title);
        title.setText("建议保留");
        this.floatTab3=new PkgCleanHolder(view);
    }

    /**
     * One holder type serves both rows and headers; only the fields that match its tag are looked
     * up, and the rest stay null.
     */
    public class PkgCleanHolder extends RecyclerView.ViewHolder{
        //列表
        TextView nameTv;
        TextView versionTv;
        TextView sizeTv;
        ImageView iconIv;
        TextView statusTv;
        CheckBox checkCb;

        //tab
        TextView tab_title;
        CheckBox tab_check;
        TextView tab_detail;

        View itemView;
        String tag;
        PkgCleanHolder(@NonNull View itemView) {
            super(itemView);
            //tab
            this.itemView=itemView;
            // The tag stored under the title id key picks the layout: values starting with tab are
            // headers, and list is a package row.
            tag=(String) itemView.getTag(R.id.clean_tab_title);
            if(tag.startsWith("tab")){
                tab_title = itemView.findViewById(R.id.clean_tab_title);
                tab_check = itemView.findViewById(R.id.clean_tab_check);
                tab_detail=itemView.findViewById(R.id.tab_detail);
                return;
            }

            //list
            nameTv = itemView.findViewById(R.id.tv_pkg_name);
            versionTv = itemView.findViewById(R.id.tv_pkg_version);
            sizeTv = itemView.findViewById(R.id.tv_pkg_size);
            iconIv = itemView.findViewById(R.id.iv_pkg_icon);
            statusTv = itemView.findViewById(R.id.tv_status);
            checkCb = itemView.findViewById(R.id.cb_check);
        }
    }

    /**
     * 列表的滑动事件
     */
    private RecyclerView.OnScrollListener recyclerScrollListener=new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Relies on the LinearLayoutManager that the activity sets.
            LinearLayoutManager mLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
            //第1结束显示
            int firstVisibleItemPosition=mLayoutManager.findFirstVisibleItemPosition();

            // While the first visible position is at or above the in-list header, that header is
            // still on screen, so the floating copy is hidden.
            if(firstVisibleItemPosition<=getDeleteSize()){
                floatTab3.itemView.setVisibility(View.GONE);

            }else{
                floatTab3.itemView.setVisibility(View.VISIBLE);
            }

        }
    };

}
