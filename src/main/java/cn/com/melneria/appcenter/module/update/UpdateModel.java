package cn.com.melneria.appcenter.module.update;

import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

/**
 * Builds an UpdateBean from UpdateManager's stored check result and the featured apps kept in
 * preferences.
 */
public class UpdateModel implements UpdateContract.Model {
    @Override
    public UpdateBean getUpdates() {
        UpdateBean bean = new UpdateBean();
        bean.updateCheckBean = UpdateManager.getInstance().getUpdateCheckBean();
        bean.featuredAppList = PreferencesUtils.getFeaturedJson();
        return bean;
    }
}
