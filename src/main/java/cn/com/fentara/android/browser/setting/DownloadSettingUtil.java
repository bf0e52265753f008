/*
 * Stores two boolean download preferences in one preferences file and decides whether a download
 * may start. Both preferences read as true when they were never set. setOnlyWifiDownload saves the
 * value and also copies it into Env.isJustWifiLoad and NetworkUtils.JUST_WIFI_LOAD. canDownload
 * checks Env.isJustWifiLoad rather than the stored preference, so the two match once that setter
 * has run.
 */
package cn.com.fentara.android.browser.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import com.example.tuesday.down.NetworkUtils;

public class DownloadSettingUtil {
    /**
     * Name of the preferences file that holds both keys below.
     */
    private static final String DOWNLOAD_SETTING_PRE = "download_setting_pre";
    private static final String ONLY_WIFI_DOWNLOAD_KEY = "only_wifi_download_key";
    private static final String DEL_APK_AFTER_SETUP_KEY = "del_apk_after_setup_key";

    /**
     * 读取仅在wifi下载的设置
     * @param context
     * @return true 代表已经打开wifi下载，否则没有打开
     */
    public static boolean isOnlyWifiDownload(Context context){
        // An unset key yields true, so wifi-only downloading is on until the user turns it off.
        return PreferencesUtils.getPreference(context, DOWNLOAD_SETTING_PRE, ONLY_WIFI_DOWNLOAD_KEY, true);
    }

    /**
     * 读取安装后删除apk的设置
     * @param context
     * @return true 代表已经安装后删除apk，否则没有
     */
    public static boolean isDelApkAfterSetup(Context context){
        return PreferencesUtils.getPreference(context, DOWNLOAD_SETTING_PRE, DEL_APK_AFTER_SETUP_KEY, true);
    }

    /**
     * 设置仅在wifi下载的开关
     * @param context
     * @param isOnlyWifiDownload 输入true代表打开，否则不打开
     */
    public static void setOnlyWifiDownload(Context context, boolean isOnlyWifiDownload){
        PreferencesUtils.setPreferences(context, DOWNLOAD_SETTING_PRE, ONLY_WIFI_DOWNLOAD_KEY, isOnlyWifiDownload);
        // The in-memory flags are updated after persisting, so canDownload and the download
        // library see the new value without rereading preferences.
        Env.isJustWifiLoad = isOnlyWifiDownload;
        //同步到NetworkUtils中
        NetworkUtils.JUST_WIFI_LOAD = Env.isJustWifiLoad;
    }

    /**
     * 设置是否在安装后删除apk
     * @param context
     * @param isDelApkAfterSetup  输入true代表设置安装后删除apk
     */
    public static void setDelApkAfterSetup(Context context,boolean isDelApkAfterSetup){
        PreferencesUtils.setPreferences(context, DOWNLOAD_SETTING_PRE, DEL_APK_AFTER_SETUP_KEY, isDelApkAfterSetup);
    }

    /**
     * 检查网络的状态、配置的信息是否满足下载某个文件的条件
     * @param context
     * @return true 代表成功，否则失败
     */
    public static boolean canDownload(Context context){
        boolean canDown = false;
        // Fully qualified because the imported NetworkUtils is the download library's class, not
        // this one.
        if (cn.com.fentara.common.android.utils.NetworkUtils.isNetworkAvailable(context))
        {
            // With wifi-only on and a connection type other than TYPE_WIFI, such as mobile data, a
            // toast explains and false is returned; with wifi-only off, any available network
            // returns true.
            if (Env.isJustWifiLoad && cn.com.fentara.common.android.utils.NetworkUtils.getNetworkState(context)!= ConnectivityManager.TYPE_WIFI)
            {
                ToastUtils.show(context, "当前网络非wifi环境", Toast.LENGTH_SHORT);
            } else{
                canDown = true;
            }
        } else {
            // No network: a network-error toast is shown and canDown stays false.
            ToastUtils.showNetworkException(context);
        }
        return canDown;
    }
}
