package cn.com.melneria.appcenter.module.launcher.binding;

import android.content.Context;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.common.utils.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public class BindingInstallModel extends BaseModel implements BindingInstallContract.Model {

    /**
     * This is a blocking call, so the presenter runs it on the io scheduler. It posts installed
     * non-system package names joined with ";", for example "a.b;c.d", with the trailing separator
     * removed (an empty string when there are none).
     */
    @Override
    public BindingInstallBean getBindingList(Context ctx) {
        Map<String, ?> packageNames = PackageUtil.getPackageNamesWithoutSystemApp(ctx);
        String packages = "";
        for (String key : packageNames.keySet()) {
            packages = packages + key + ";";
        }
        if (!packages.isEmpty()) {
            packages = packages.substring(0, packages.length() - 1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("package", packages);
        return HttpUtils.call(Interface.BINDING_INSTALL_LIST, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, params, BindingInstallBean.class);
    }
}
