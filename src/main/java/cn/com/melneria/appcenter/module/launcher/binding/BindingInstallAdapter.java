/*
 * Backs the binding grid with the entries of the bean's nested data list and keeps the selection
 * as a list of positions. Each row's checkbox edits that list and reports the new count to the
 * view through onBindingNumChange. selectAll also reports to the view, but unselectAll only
 * refreshes the grid. Entries whose master id is in bind_install_id cannot be unchecked from their
 * row. getSelectAll maps the stored positions back to entries.
 */
package cn.com.melneria.appcenter.module.launcher.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.module.launcher.binding.BindingInstallBean.DataEntityX.DataEntity;

import java.util.ArrayList;

public class BindingInstallAdapter extends BaseAdapter {
    BindingInstallContract.View bindingView;
    BindingInstallBean bean;
    /**
     * Holds positions into the bean's list, in the order they were added, not master ids.
     */
    ArrayList<Integer> selectedList = new ArrayList<>();

    public BindingInstallAdapter(BindingInstallContract.View bindingView, BindingInstallBean bean) {
        this.bindingView = bindingView;
        this.bean = bean;
    }

    @Override
    public int getCount() {
        return bean.getData().getData().size();
    }

    @Override
    public BindingInstallBean.DataEntityX.DataEntity getItem(int position) {
        return bean.getData().getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return bean.getData().getData().get(position).getMasterId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The grid reuses row views, so every per-row setting below is applied again on each
            // call.
            v = LayoutInflater.from(bindingView.getCtx()).inflate(R.layout.item_binding, null);
        }
        DataEntity item = getItem(position);
        CheckBox checkBox = v.findViewById(R.id.item_sel);
        // The old listener is removed first, so restoring the checked state from selectedList does
        // not fire it and change the selection through a recycled row.
        checkBox.setOnCheckedChangeListener(null);
        if (selectedList.indexOf(position) > -1) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        TextView name = v.findViewById(R.id.appname);
        name.setText(item.getAppName());
        ImageLoadUtils.disPlay(item.getLogo(), (ImageView) v.findViewById(R.id.icon), ImageLoadUtils.getAppRoundConfig(v.getContext()));
        // A tap anywhere on the row toggles the checkbox, which then runs the listener below.
        v.setOnClickListener(view -> checkBox.setChecked(!checkBox.isChecked()));
        /**
         * 与控件绑定，用来根据位置更改对应的选中状态
         */
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // An entry whose master id is in bind_install_id is forced back to checked and the
            // selection is left as it was, so it stays selected from selectAll.
            if (bean.getData().getBind_install_id() != null
                    && bean.getData().getBind_install_id().indexOf(getItem(position).getMasterId()) > -1) {
                checkBox.setChecked(true);
                notifyDataSetChanged();
                return;
            }
            if (isChecked) {
                // The indexOf check keeps a position from being stored twice.
                if (selectedList.indexOf(position) < 0) {
                    selectedList.add(position);
                }
            } else {
                // The cast to Integer makes remove delete the matching value, not the element at
                // that index; for example, [0, 3] with remove((Integer) 3) leaves [0].
                selectedList.remove((Integer) position);
            }
            bindingView.onBindingNumChange(bean.getData().getData().size(), getSelectedCount());
            notifyDataSetChanged();
        });
        return v;
    }

    public void setSelected(int position) {
        selectedList.add(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public void selectAll() {
        selectedList.clear();
        for (int i = 0; i < bean.getData().getData().size(); i++) {
            selectedList.add(i);
        }
        notifyDataSetChanged();
        // The view is told only after the grid is refreshed; the activity sets its labels from
        // this callback.
        bindingView.onBindingNumChange(bean.getData().getData().size(), getSelectedCount());
    }

    public void unselectAll() {
        selectedList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<DataEntity> getSelectAll() {
        ArrayList<DataEntity> selectedApps = new ArrayList<>();
        // Entries come back in the order their positions were added; selecting 3 and then 1 gives
        // entry 3 first, then entry 1.
        for (Integer pos : selectedList) {
            selectedApps.add(bean.getData().getData().get(pos));
        }
        return selectedApps;
    }
}
