/*
 * Sets up app-wide helpers when the application starts, but only in the main processes. It first
 * stores itself in the static app field, then initialises environment values, networking, image
 * loading, package and download helpers in a fixed order.
 */
package cn.com.melneria.appcenter;

import android.app.Application;
import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.MofangUtils;
import cn.com.melneria.appcenter.common.utils.OSUtil;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.URIUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;

public class PCApplication extends Application {
    public static PCApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = OSUtil.getProcessName(this);
        // Only initialise in the main app process (or when the process name is unknown)
        if ((TextUtils.isEmpty(processName) || (!processName.equals("cn.com.melneria.appcenter") && !processName.equals("cn.com.melneria.appcenter.free"))) && !TextUtils.isEmpty(processName)) {
            return;
        }
        // Must come before Env.init, which reads PCApplication.app for the package manager, window
        // service and resources.
        app = this;
        Env.init();
        HttpUtils.init(this);
        ImageLoadUtils.init(this);
        MofangUtils.init(this);
        PackageUtil.init(this);
        DownLoadManager.getInstance().initData(this);
        URIUtils.init("appcenter");
    }
}
