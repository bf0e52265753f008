/*
 * Groups the binding-install interfaces: the model fetches the list, the presenter drives the
 * fetch, and the view receives the adapter and the selection counts.
 */
package cn.com.melneria.appcenter.module.launcher.binding;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;

public class BindingInstallContract {
    interface Model {
        BindingInstallBean getBindingList(Context ctx);
    }

    interface View extends BaseView {
        void onBindingNumChange(int totalCount, int selectedCount);

        void onBindingListChange(BindingInstallAdapter adapter, int selectedNum);
    }

    interface Presenter {
        void getBindingList();
    }
}
