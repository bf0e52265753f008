/*
 * Static helpers that build Intents to open another installed app, start or stop a Service, or
 * open this app's own screens with extras in a Bundle. The screen-specific methods put their
 * arguments under fixed keys ("key", "name", "type", "object", "position") and route through
 * startActivity(Activity, Class, Bundle), so each target Activity must read the same keys and
 * types. A null Activity or Context makes the call return without doing anything, except in
 * intentPackage, which uses its Context directly.
 */
package cn.com.melneria.appcenter.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.melneria.appcenter.module.channel.ChannelActivity;
import cn.com.melneria.appcenter.module.channel.label.ChannelLabelActivity;
import cn.com.melneria.appcenter.module.software.classification.SoftwareCategoryBean;
import cn.com.melneria.appcenter.module.software.classification.subclass.ClassificationActivity;
import cn.com.melneria.appcenter.module.terminal.master.MasterTerminalActivity;
import cn.com.melneria.appcenter.module.topic.SpecialTopicActivity;

public class IntentUtils {

    public static void intentPackage(Context context, String packageName) {
        PackageManager mPackageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and then nothing happens. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // Context start the app.
        Intent mIntent = mPackageManager.getLaunchIntentForPackage(packageName);
        if (mIntent != null) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }

    //------------------------------------------  启动Service  -----------------------------------------

    public static void startService(Context context, Class<?> serviceClass) {
        // The overloads without a Bundle pass null, so no extras are added.
        startService(context, serviceClass, null);
    }

    public static void stopService(Context context, Class<?> serviceClass) {
        stopService(context, serviceClass, null);
    }

    public static void startService(Context context, Class<?> serviceClass, Bundle bundle) {
        if (context == null)
            return;
        Intent intent = new Intent(context, serviceClass);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Stopping matches the running Service by its component. Extras are not part of Intent
     * matching, so a Bundle here does not change which Service stops.
     */
    public static void stopService(Context context, Class<?> serviceClass, Bundle bundle) {
        if (context == null)
            return;
        Intent intent = new Intent(context, serviceClass);
        if (bundle != null)
            intent.putExtras(bundle);
        context.stopService(intent);
    }

    //  ---------------------------------------  启动Activity  -----------------------------------------

    /**
     * 启动Activity
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        // Passes a null Bundle, so the Intent carries no extras.
        startActivity(activity, cls, null);
    }

    /**
     * 启动Activity, 可携带数据
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        // 判断activity是否为空
        if (activity == null) return;
        // 定义Intent
        Intent intent = new Intent(activity, cls);
        // 判断bundle是否为空
        if (bundle != null) intent.putExtras(bundle);
        // 开启Activity
        activity.startActivity(intent);
    }

    public static void startMasterActivity(Activity activity, int masterType){
        Bundle bundle = new Bundle();
        // The receiving screen has to read the master type as an int under "key".
        bundle.putInt("key", masterType);
        IntentUtils.startActivity(activity, MasterTerminalActivity.class, bundle);
    }

    public static void startSpecialTopicActivity(Activity activity, String className, int id){
        Bundle bundle = new Bundle();
        // Here "key" holds the int id and "type" holds the class name string.
        bundle.putInt("key", id);
        bundle.putString("type", className);
        IntentUtils.startActivity(activity, SpecialTopicActivity.class, bundle);
    }

    public static void startChannelActivity(Activity activity, String className, String channelName){
        Bundle bundle = new Bundle();
        // Both channel screens take the class name under "key" and the channel name under "name";
        // only the target Activity differs.
        bundle.putString("key", className);
        bundle.putString("name", channelName);
        IntentUtils.startActivity(activity, ChannelActivity.class, bundle);
    }

    public static void startChannelLabelActivity(Activity activity, String className, String channelName){
        Bundle bundle = new Bundle();
        bundle.putString("key", className);
        bundle.putString("name", channelName);
        IntentUtils.startActivity(activity, ChannelLabelActivity.class, bundle);
    }


    public static void startClassificationActivity(Activity activity, int key, SoftwareCategoryBean.DataEntity item){
        Bundle bundle = new Bundle();
        // The item is put as a Serializable under "object", and the key argument goes under
        // "position" as an int.
        bundle.putSerializable("object", item);
        bundle.putInt("position", key);
        IntentUtils.startActivity(activity, ClassificationActivity.class, bundle);
    }

    /**
     * 启动Activity, 可携带数据
     */
    public static void startActivity(Activity activity, Intent intent) {
        // 判断activity和intent是否为空
        if (activity == null || intent == null) return;
        // 开启Activity
        activity.startActivity(intent);
    }

}
