/*
 * Static helpers for the client side of a push library: they build device description strings and
 * JSON, derive and cache a device identifier, check the app's manifest and permissions to decide
 * whether push can run, and wrap system services for network, power, battery, storage, launching
 * and installing. getDeviceId calls getDeviceEndpointId, which tries telephony, secure settings, a
 * Wi-Fi MAC digest and then getOrCreateInstallId. validateDeviceId filters each candidate against
 * excludedPrefixes. checkPushSetup either confirms the manifest declarations or falls back to
 * registerReceiver, whose shared pushReceiver unregisterPushReceiver later detaches, while
 * acquireWakeLock and releaseWakeLock share the lock held by WakeLockHolder.
 */
package cn.jpush.android.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.AppInfo;
import cn.jpush.android.action.ResourceItem;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceConfig;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockHolder;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushSupport {
    // Decoded string constants
    private static final String[] stringTable = new String[90];
    /**
     * Single receiver instance created lazily by registerReceiver and reused by
     * unregisterPushReceiver, so both act on the same object.
     */
    private static PushReceiver pushReceiver;
    /**
     * Values that validateDeviceId rejects, either as an exact match or as a leading prefix;
     * addExcludedPrefix can extend this list at runtime.
     */
    private static List<String> excludedPrefixes;
    /**
     * Permissions checked last in checkPushSetup; a missing one only logs a warning with an extra
     * suffix and does not change the result.
     */
    private static final ArrayList<String> requiredPermissions;
    /**
     * Absolute path of the external-storage file that getOrCreateInstallId reads an id from and
     * writes a new id to.
     */
    private static final String cacheFilePath;
    /**
     * Permissions that checkPushSetup requires; the first one not granted logs an error and leaves
     * push unavailable.
     */
    private static final ArrayList<String> customPermissions;
    /**
     * Permissions that checkPushSetup only warns about when they are not granted.
     */
    private static final ArrayList<String> optionalPermissions;

    static {
        // Fills the shared key, action and message table once at class load; every other method
        // reads it by fixed index.
        for (int i = 0; i < stringTable.length; i++) {
            stringTable[i] = decode(toChars(""));
        }

        // Initialize device ID excluded prefixes list
        excludedPrefixes = new ArrayList<>();
        excludedPrefixes.add(decode(toChars("")));
        excludedPrefixes.add(decode(toChars("")));
        excludedPrefixes.add(decode(toChars("")));
        excludedPrefixes.add(decode(toChars("")));

        // Initialize device ID cache file path
        cacheFilePath = Environment.getExternalStorageDirectory().getPath() + decode(toChars(""));

        // Both lists are created before either is filled, since the custom and optional entries
        // are added in separate steps.
        customPermissions = new ArrayList<>();
        optionalPermissions = new ArrayList<>();
        customPermissions.add(decode(toChars("")));
        customPermissions.add(decode(toChars("")));
        customPermissions.add(decode(toChars("")));
        customPermissions.add(decode(toChars("")));
        customPermissions.add(decode(toChars("")));

        // Initialize optional permissions list
        optionalPermissions.add(decode(toChars("")));

        // Initialize required permissions list
        requiredPermissions = new ArrayList<>();
        requiredPermissions.add(decode(toChars("")));
        requiredPermissions.add(decode(toChars("")));
        requiredPermissions.add(decode(toChars("")));
        requiredPermissions.add(decode(toChars("")));
    }

    /**
     * Multiplies by the display density and truncates toward zero, so 10dp at density 2.75 gives
     * 27.5, returned as 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds one delimited line in this order: OS version, model, stored config value, device,
     * channel, the given id, the install-location flag and the screen size. Every field is
     * followed by the delimiter except the last one.
     */
    public static String getDeviceInfoString(Context context, String deviceId) {
        // The release name is followed directly by the SDK level number.
        String androidVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String storedValue = ServiceConfig.getValue(context, stringTable[13], stringTable[11]);
        String device = Build.DEVICE;
        // A blank channel becomes a single space, so the field is never empty and the field
        // positions stay the same.
        String channel = StringUtils2.isEmpty(AppInfo.channel) ? " " : AppInfo.channel;
        String del = stringTable[41];

        StringBuilder deviceInfoBuilder = new StringBuilder();
        deviceInfoBuilder.append(androidVersion).append(del);
        deviceInfoBuilder.append(model).append(del);
        deviceInfoBuilder.append(storedValue).append(del);
        deviceInfoBuilder.append(device).append(del);
        deviceInfoBuilder.append(channel).append(del);
        deviceInfoBuilder.append(deviceId).append(del);

        String sourceDir = context.getApplicationInfo().sourceDir;
        // The flag is 1 only when the APK path starts with the first known prefix. An empty path,
        // the second prefix or any other path all give 0.
        boolean isPrecise = false;
        if (StringUtils2.isEmpty(sourceDir)) {
            Logger.close();
        } else {
            new StringBuilder(stringTable[37]).append(sourceDir).toString();
            Logger.endTrace();
            if (sourceDir.startsWith(stringTable[38])) {
                isPrecise = true;
            } else if (sourceDir.startsWith(stringTable[40])) {
                isPrecise = false;
            } else {
                Logger.pause();
            }
        }
        deviceInfoBuilder.append(isPrecise ? "1" : "0").append(del);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Screen width and height are written one after the other as pixels; the fallback text is
        // used only when no metrics are returned.
        deviceInfoBuilder.append(displayMetrics == null ? stringTable[39]
                : displayMetrics.widthPixels + "" + displayMetrics.heightPixels);

        return deviceInfoBuilder.toString();
    }

    /**
     * Holds the same first five values as getDeviceInfoString, plus the network type name, as a
     * JSON object.
     */
    public static String getDeviceJson(Context context, String deviceId) {
        String androidVersion = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        String storedValue = ServiceConfig.getValue(context, stringTable[13], stringTable[11]);
        String device = Build.DEVICE;
        String channel = StringUtils2.isEmpty(AppInfo.channel) ? " " : AppInfo.channel;
        String networkType = getNetworkTypeName(context);

        JSONObject deviceJson = new JSONObject();
        // A JSONException is swallowed, so a partly filled object can still be returned as text.
        try {
            deviceJson.put(stringTable[6], androidVersion);
            deviceJson.put(stringTable[8], model);
            deviceJson.put(stringTable[11], storedValue);
            deviceJson.put(stringTable[7], device);
            deviceJson.put(stringTable[12], channel);
            deviceJson.put(stringTable[10], networkType);
            deviceJson.put(stringTable[9], deviceId);
        } catch (JSONException e) {
        }

        return deviceJson.toString();
    }

    /**
     * Reads a six-byte header: a big-endian 16-bit op from bytes 0 and 1, one byte at 2, one at 3,
     * and a big-endian 16-bit value from bytes 4 and 5. It returns only byte 3 as 0 to 255. Null
     * or fewer than six bytes gives -1.
     */
    public static int readFlagByte(byte[] flagBytes) {
        if (flagBytes == null || flagBytes.length < 6) {
            return -1;
        }

        int op = 0;
        // Shifts the running value one byte left before adding the next unsigned byte, so bytes
        // 0x01, 0x02 give 0x0102, which is 258.
        for (int i = 0; i < 2; i++) {
            op = (op << 8) + (flagBytes[i] & 0xff);
        }

        int sign = flagBytes[2] & 0xff;
        int value = flagBytes[3] & 0xff;

        int data = 0;
        for (int i = 0; i < 2; i++) {
            data = (data << 8) + (flagBytes[i + 4] & 0xff);
        }

        new StringBuilder(stringTable[89]).append(op).append(stringTable[86]).append(sign).append(stringTable[87]).append(value).append(stringTable[88]).append(data).toString();
        Logger.pause();

        // Return the byte at index 3
        return value;
    }

    /**
     * Hashes the text with the digest algorithm named in the table and returns the digest bytes as
     * hex text; any failure returns an empty string.
     */
    private static String digestHex(String mac) {
        try {
            MessageDigest md = MessageDigest.getInstance(stringTable[85]);
            char[] array = mac.toCharArray();
            byte[] byteArray = new byte[array.length];
            // The cast to byte keeps only the low eight bits of each char, so non-Latin-1
            // characters lose their high byte before hashing.
            for (int i = 0; i < array.length; i++) {
                byteArray[i] = (byte) array[i];
            }

            byte[] digestBytes = md.digest(byteArray);

            StringBuffer hexValue = new StringBuffer();
            for (byte b : digestBytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 before it is
                // formatted.
                int val = b & 0xFF;
                if (val < 0x10) {
                    hexValue.append("");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();

        } catch (Exception e) {
            Logger.endTrace();
        }
        return "";
    }

    /**
     * Checks a permission for this app's own package. A null context or an empty permission name
     * throws instead of returning false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(stringTable[14]);
        }
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lists broadcast receivers inside this app's package that handle the action, and returns true
     * only when one has exactly the given class name.
     */
    private static boolean hasReceiverNamed(Context context, String receiverClassName, String action) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        boolean hasClass = false;
        for (ResolveInfo info : receivers) {
            ActivityInfo receiverInfo = info.activityInfo;
            if (receiverInfo != null && receiverInfo.name.equals(receiverClassName)) {
                hasClass = true;
                break;
            }
        }
        return hasClass;
    }

    /**
     * Returns true when the permission is defined by any installed package. This differs from
     * hasPermission, which asks whether this app holds it.
     */
    private static boolean hasPermissionDefined(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException(stringTable[14]);
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks the service up in this app's own manifest by class name; a missing declaration is
     * reported as false rather than thrown.
     */
    private static boolean isServiceReady(Context context, String serviceName) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), serviceName);
        try {
            pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent has no package set, so a service in any installed app that handles the action
     * makes this return true.
     */
    private static boolean hasServiceWithAction(Context context, String action, boolean isService) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> receivers = pm.queryIntentServices(intent, 0);
        boolean hasAction = !receivers.isEmpty();
        return hasAction;
    }

    /**
     * Returns null when the package is not installed or has no launcher entry, and the caller then
     * falls back to an explicit class.
     */
    private static Intent createLaunchIntent(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
            if (packageInfo != null) {
                return packageManager.getLaunchIntentForPackage(packageName);
            }
        } catch (NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Starts the package's launcher activity, or the given class when no launcher intent exists. A
     * missing package name or class, or any failure to start, gives false; only a null context
     * throws.
     */
    public static boolean openMainActivity(Context context, String packageName, String defaultClassName) {
        if (context == null) {
            throw new IllegalArgumentException(stringTable[82]);
        }
        if (TextUtils.isEmpty(packageName)) {
            new StringBuilder(stringTable[81]).append(packageName).toString();
            Logger.resume();
            return false;
        }

        // Try getting launch intent from packageManager first
        Intent intent = createLaunchIntent(context, packageName);

        try {
            if (intent == null) {
                if (TextUtils.isEmpty(defaultClassName)) {
                    Logger.endTrace();
                    return false;
                }
                // use the default class name
                intent = new Intent();
                intent.setClassName(packageName, defaultClassName);
                intent.addCategory(stringTable[45]);
            }
            // NEW_TASK is needed because the context may not be an Activity, and starting from any
            // other context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.onError();
            return false;
        }
    }

    /**
     * Registering a null receiver only reads the last sticky battery broadcast, so nothing has to
     * be unregistered later. The level is returned only while the battery is charging or full;
     * otherwise the result is -1.
     */
    public static int readBatteryLevel(Context context) {
        int level = -1;
        Intent batteryReceiver = context.registerReceiver(null, new IntentFilter(stringTable[80]));
        int status = batteryReceiver.getIntExtra(stringTable[78], -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        if (!isCharging) {
            return -1;
        }

        // This is also -1 if the broadcast has no level extra.
        level = batteryReceiver.getIntExtra(stringTable[79], -1);
        return level;
    }

    /**
     * Returns the cached id while it still passes validateDeviceId. Otherwise it derives a new one
     * and overwrites the cache, so adding an excluded prefix later can force the id to be
     * regenerated.
     */
    public static String getDeviceId(Context context) {
        String deviceId = PushPreferences.getString(context,
                stringTable[50], "");

        if (!StringUtils2.isEmpty(deviceId) && validateDeviceId(deviceId)) {
            return deviceId;
        } else {
            String id = getDeviceEndpointId(context);

            PushPreferences.putString(
                    context, stringTable[50], id);

            return id;
        }
    }

    public static void startLauncherActivity(Context context) {
        Intent launcher = new Intent(stringTable[44]);
        String pkg = context.getPackageName();
        launcher.setPackage(pkg);

        if (!StringUtils2.isEmpty(null)) {
            launcher.putExtra(stringTable[49], (String) null);
        }
        launcher.addCategory(stringTable[45]);

        ResolveInfo ri = context.getPackageManager().resolveActivity(launcher, 0);
        new StringBuilder(stringTable[48]).append(ri.activityInfo.name).toString();
        Logger.pause();

        launcher.setClassName(pkg, ri.activityInfo.name);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(launcher);
    }

    /**
     * True only when there is an active network and it is connected at that moment.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(stringTable[34]);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * Sends the item's fields as a broadcast aimed at its channel category. Only holders of a
     * permission built from that channel can receive it. The delivery status for the message id is
     * reported after sending, and any failure is logged and swallowed.
     */
    public static void sendBroadcastMessage(Context context, ResourceItem resItem) {
        try {
            Intent msg = new Intent(stringTable[58]);
            msg.putExtra(stringTable[62], resItem.description);
            msg.putExtra(stringTable[64], resItem.label);
            msg.putExtra(stringTable[60], resItem.region);
            msg.putExtra(stringTable[59], resItem.locale);
            msg.putExtra(stringTable[49], resItem.secret);
            // The tag extra is attached only for active items, so receivers must allow it to be
            // missing.
            if (resItem.isActive()) {
                msg.putExtra(stringTable[57], resItem.tagName);
            }
            msg.addCategory(resItem.channel);
            context.sendBroadcast(msg, String.format(stringTable[63], resItem.channel));
            new StringBuilder(stringTable[61]).append(String.format(stringTable[63], resItem.channel)).toString();
            Logger.pause();

            ServiceInterface.reportStatus(resItem.msgId, 1018, context);

        } catch (Exception e) {
            e.getMessage();
            Logger.close();
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(stringTable[43]);
        return pm.isScreenOn();
    }

    /**
     * Returns the active network's type name in upper case using the default locale, or an empty
     * string when there is no active network.
     */
    public static String getNetworkCategoryUpper(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(stringTable[34]);

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }

        String typeName = info.getTypeName();

        return typeName.toUpperCase(Locale.getDefault());
    }

    /**
     * Accepts an id only when it is non-empty, at least 10 characters long and neither equal to
     * nor starting with any excluded value. For example, a 9-character id fails before the list is
     * checked.
     */
    private static boolean validateDeviceId(String deviceId) {
        if (StringUtils2.isEmpty(deviceId)) {
            return false;
        }
        if (deviceId.length() < 10) {
            return false;
        }
        // Validate both exact matches and prefix matches
        for (int i = 0; i < excludedPrefixes.size(); i++) {
            if (deviceId.equals(excludedPrefixes.get(i)) || deviceId.startsWith(excludedPrefixes.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for a receiver declared in the manifest; a receiver registered at runtime through
     * registerReceiver is not seen here.
     */
    public static boolean isReceiverRegistered(Context context, String receiverClassName) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), receiverClassName);
        try {
            pm.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the file with the APK MIME type from the table; NEW_TASK
     * allows a non-Activity context.
     */
    public static void installApk(Context context, String filePath) {
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(stringTable[36]);
        installIntent.setDataAndType(Uri.fromFile(new File(filePath)), stringTable[35]);
        context.startActivity(installIntent);
    }

    /**
     * Any installed application with this package name counts; its enabled state is not checked.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries four sources in order and returns the first one that passes validateDeviceId. Any
     * exception along the way skips the remaining sources and goes straight to the install id.
     */
    private static String getDeviceEndpointId(Context context) {
        try {
            String androidDeviceInfo = "";
            // 1. telephony device id, when the permission is granted
            if (hasPermission(context, stringTable[65])) {
                TelephonyManager telManager = (TelephonyManager) context
                        .getSystemService(stringTable[66]);
                androidDeviceInfo = telManager.getDeviceId();
            }

            // The telephony value is still empty when the permission is missing, so validation
            // fails and the next source is tried.
            if (validateDeviceId(androidDeviceInfo)) {
                return androidDeviceInfo;
            }

            // 2. secure settings value
            String secureId = Settings.Secure.getString(context.getContentResolver(),
                    stringTable[68]);
            // Besides normal validation, one value known to the table is rejected, compared in
            // lower case.
            if (!StringUtils2.isEmpty(secureId)
                    && validateDeviceId(secureId)
                    && !stringTable[67].equals(secureId
                    .toLowerCase(Locale.getDefault()))) {

                return secureId;
            }
            // 3. hash of the Wi-Fi MAC address
            androidDeviceInfo = getWifiMacHash(context);
            if (!StringUtils2.isEmpty(androidDeviceInfo)
                    && validateDeviceId(androidDeviceInfo)) {

                return androidDeviceInfo;
            }
            // 4. stored or generated installation id
            androidDeviceInfo = getOrCreateInstallId(context);
            // A null install id becomes a single space, so the caller never stores null.
            return androidDeviceInfo == null ? " " : androidDeviceInfo;
        } catch (Exception e) {
            Logger.onReset();
            return getOrCreateInstallId(context);
        }
    }

    /**
     * Compares the current external storage state with the mounted state text and logs when it
     * does not match.
     */
    public static boolean isExternalStorageMounted() {
        boolean mounted = Environment.getExternalStorageState().equals(
                stringTable[47]);
        if (!mounted) {
            Logger.endTrace();
        }
        return mounted;
    }

    /**
     * With no schedule setting it returns false. With a setting but no interval it returns true.
     * Any parse error also returns true, so a malformed interval never blocks delivery.
     */
    public static boolean isScheduledWindowValid(Context context) {
        try {
            String setting = PushPreferences.getString(context, stringTable[77], "");

            if (setting.equals("")) {
                Logger.pause();
                return false;
            }

            String interval = PushPreferences.getString(context, stringTable[74], "");
            if (StringUtils2.isEmpty(interval)) {
                Logger.pause();
                return true;
            } else {
                new StringBuilder(stringTable[76]).append(interval).toString();
                Logger.pause();
            }
            // The first piece holds the allowed weekdays as single digits and the second holds the
            // hour range.
            String[] timeTable = interval.split("");
            String dayStr = timeTable[0];
            String timeStr = timeTable[1];
            char[] dayArray = dayStr.toCharArray();
            String[] timeArray = timeStr.split(stringTable[75]);
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Each digit d matches Calendar day d+1, so 0 is Sunday and 1 is Monday. The hour
            // check includes both ends, so a range of 8 to 20 still matches at 20:59.
            for (char c : dayArray) {
                if (day == Integer.valueOf(String.valueOf(c)) + 1) {
                    int from = Integer.valueOf(timeArray[0]);
                    int to = Integer.valueOf(timeArray[1]);
                    if (hour >= from && hour <= to) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * A new partial wake lock replaces the one in WakeLockHolder on every call. releaseWakeLock
     * can only release the lock stored most recently.
     */
    public static void acquireWakeLock(Context context) {
        PowerManager mPM = (PowerManager) context
                .getSystemService(stringTable[43]);

        // A partial lock keeps the CPU running with the screen allowed off; ON_AFTER_RELEASE
        // restarts the screen timeout when the lock is released.
        PowerManager.WakeLock mWakeLock = mPM.newWakeLock(
                PowerManager.ON_AFTER_RELEASE
                        | PowerManager.PARTIAL_WAKE_LOCK, stringTable[42]);
        WakeLockHolder.getInstance().setWakeLock(mWakeLock);

        if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
            WakeLockHolder.getInstance().getWakeLock().acquire();
        }

        Logger.endTrace();
    }

    /**
     * Hashes the MAC address followed by the device model, so the same MAC on two models gives
     * different ids. It returns null when no MAC is reported or on any error.
     */
    private static String getWifiMacHash(Context context) {
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(stringTable[84]);
            WifiInfo info = wifi.getConnectionInfo();
            String macAddress = info.getMacAddress();

            if (macAddress != null && !macAddress.equals("")) {
                new StringBuilder(stringTable[83]).append(macAddress).toString();
                Logger.pause();

                return digestHex(macAddress + Build.MODEL);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.onReset();
            return null;
        }
    }

    /**
     * Reads start and end hour and minute from stored JSON. A missing, negative or out-of-range
     * value, or unparseable JSON, means not in quiet hours.
     */
    public static boolean isInQuietHours(Context context) {
        String timeStr = PushPreferences.getString(context, stringTable[72], "");
        if (TextUtils.isEmpty(timeStr)) {
            return false;
        }
        try {
            JSONObject timeTable = new JSONObject(timeStr);
            int startHour = timeTable.optInt(stringTable[69], -1);
            int startMinute = timeTable.optInt(stringTable[71], -1);
            int endHour = timeTable.optInt(stringTable[70], -1);
            int endMinute = timeTable.optInt(stringTable[73], -1);
            if (startHour < 0 || startMinute < 0 || endHour < 0
                    || endMinute < 0 || startMinute > 59 || endMinute > 59
                    || endHour > 23 || startHour > 23) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // Same-day window. For 09:30 to 17:15, 12:00 matches through the middle-hour test,
            // 09:45 through the start-hour minute test and 17:20 fails the end-hour minute test.
            if (startHour < endHour) {
                return currentHour > startHour && currentHour < endHour
                        || currentHour == startHour
                        && currentMinute >= startMinute
                        || currentHour == endHour && currentMinute <= endMinute;
            } else if (startHour == endHour) {
                return currentHour == startHour &&
                        currentMinute >= startMinute
                        && currentMinute <= endMinute;
            } else if (startHour > endHour) {
                return currentHour > startHour && currentHour <= 23
                        || currentHour >= 0 && currentHour < endHour
                        || currentHour == startHour
                        && currentMinute >= startMinute
                        || currentHour == endHour && currentMinute <= endMinute;
            }
        } catch (JSONException e) {
            // do nothing
        }
        return false;
    }

    /**
     * Returns true only when an app key is set and push can work. That holds either when all
     * manifest components are declared and every custom permission is granted, or when the
     * receiver is missing and is registered at runtime instead. An earlier failed check logs an
     * error and stops the chain.
     */
    public static boolean checkPushSetup(Context context) {
        Logger.logDebug(stringTable[31], stringTable[23]);
        boolean hasAppKey = true;
        boolean hasPushPrivilege = false;
        // Check required components
        if (!isServiceReady(context, PushService.class.getCanonicalName())) {
            Logger.logError(stringTable[31], stringTable[20] +
                    PushService.class.getCanonicalName());
        } else if (!hasServiceWithAction(context, stringTable[33], false)) {
            Logger.logError(stringTable[31], stringTable[16]);
        } else if (!hasServiceWithAction(context, stringTable[21], false)) {
            Logger.logError(stringTable[31], stringTable[17]);
        } else {
            // Check DownloadService registration
            isServiceReady(context, DownloadService.class.getCanonicalName());
            // When the receiver is not declared in the manifest, the else branch below registers
            // it in code, which also allows push to work.
            if (isReceiverRegistered(context, PushReceiver.class.getCanonicalName())) {
                if (hasReceiverNamed(context, PushReceiver.class.getCanonicalName(), stringTable[18])) {
                    Logger.logWarn(stringTable[31], stringTable[22]);
                }
                // This looks for a receiver that has the app's package as its category, matching
                // the priority filter that registerReceiver sets up.
                if (!hasBroadcastReceiver(context, stringTable[5], true)) {
                    Logger.logError(stringTable[31], stringTable[19]);
                } else if (!isReceiverRegistered(context, AlarmReceiver.class.getCanonicalName())) {
                    Logger.logError(stringTable[31], stringTable[28]
                            + AlarmReceiver.class.getCanonicalName());
                } else {
                    isActivityRegistered(context,
                            PushActivity.class.getCanonicalName());

                    String action = stringTable[32];

                    PackageManager pm = context.getPackageManager();
                    Intent intent = new Intent(action);
                    intent.addCategory(context.getPackageName());
                    List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
                    resolveInfoList.isEmpty();

                    // The app-specific permission is the package name plus a fixed suffix. It is
                    // appended to the shared static list, so the loop below checks it together
                    // with the fixed entries.
                    String customPermission = context.getPackageName() + stringTable[27];
                    if (hasPermissionDefined(context, customPermission)) {
                        customPermissions.add(customPermission);

                        boolean customPermissionsGranted = true;
                        // Stops at the first permission that is not granted, so only that one is
                        // logged.
                        for (String perm : customPermissions) {
                            if (!hasPermission(context.getApplicationContext(), perm)) {
                                Logger.logError(stringTable[31], stringTable[29]
                                        + perm);
                                customPermissionsGranted = false;
                                break;
                            }
                        }

                        // Optional and required permissions only log warnings; once the custom
                        // permissions pass, push is allowed.
                        if (customPermissionsGranted) {
                            for (String perm : optionalPermissions) {
                                if (!hasPermission(context.getApplicationContext(), perm)) {
                                    Logger.logWarn(stringTable[31], stringTable[26]
                                            + perm);
                                }
                            }
                            // Check required permissions
                            for (String perm : requiredPermissions) {
                                if (!hasPermission(context.getApplicationContext(), perm)) {
                                    Logger.logWarn(stringTable[31], stringTable[26] + perm +
                                            stringTable[25]);
                                }
                            }
                            hasPushPrivilege = true;
                        }
                    } else {
                        Logger.logError(stringTable[31], stringTable[15]
                                + customPermission);
                    }
                }
            } else {
                Logger.logError(stringTable[31], stringTable[28] +
                        PushReceiver.class.getCanonicalName());
                registerReceiver(context);
                hasPushPrivilege = true;
            }
        }

        if (StringUtils2.isEmpty(AppInfo.appKey)) {
            Logger.logWarn(stringTable[31], stringTable[24]);
            hasAppKey = false;
        }

        // The instrumented-launcher check only logs a warning and never changes the return value.
        if (!AppInfo.skipInstrumentedCheck) {
            if (!isPushActivityInstrumented(context)) {
                Logger.logWarn(stringTable[31], stringTable[30]);
            }
        }

        if (hasAppKey && hasPushPrivilege) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases only the lock held by WakeLockHolder, and only if it is still held; calling it with
     * no lock stored does nothing.
     */
    public static void releaseWakeLock() {
        PowerManager.WakeLock mWakeLock = WakeLockHolder.getInstance().getWakeLock();
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            Logger.endTrace();
        }
    }

    /**
     * Adds to the shared static list, so later validateDeviceId calls in the whole process reject
     * ids starting with this value.
     */
    public static void addExcludedPrefix(String pkgName) {
        excludedPrefixes.add(pkgName);
    }

    private static boolean isActivityRegistered(Context context, String activityClassName) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(), activityClassName);
        try {
            pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds an activity intent with the same action and package category that checkPushSetup
     * looks for, so the declared activity can receive the item and the multimedia flag.
     */
    public static Intent prepareMessageIntent(Context context, ResourceItem resItem,
                                        boolean withMultiMedia) {
        Intent msg = new Intent();
        msg.putExtra(stringTable[51], withMultiMedia);
        msg.putExtra(stringTable[52], resItem);
        msg.setAction(stringTable[32]);
        msg.addCategory(context.getPackageName());
        msg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return msg;
    }

    /**
     * Delegates entirely to PushPreferences.readShort.
     */
    public static short getStoredShort(Context context) {
        return PushPreferences.readShort(context);
    }

    /**
     * Used when the receiver is missing from the manifest. It registers the one shared receiver
     * under five filters. Failures in the first two propagate to the caller, while failures in the
     * last three are swallowed.
     */
    private static void registerReceiver(Context context) {
        Logger.pause();
        if (pushReceiver == null) {
            pushReceiver = new PushReceiver();
        }
        IntentFilter filter = new IntentFilter(stringTable[4]);
        context.registerReceiver(pushReceiver, filter);
        context.registerReceiver(pushReceiver, new IntentFilter(stringTable[1]));
        try {
            // Both of these filters have a data scheme added, so they only match intents that
            // carry a URI with that scheme.
            filter = new IntentFilter(stringTable[3]);
            filter.addDataScheme(stringTable[0]);
            IntentFilter secondDataFilter = new IntentFilter(stringTable[2]);
            secondDataFilter.addDataScheme(stringTable[0]);
            // Priority 1000 and the package category let this receiver get the app's own
            // broadcasts early among ordered receivers.
            IntentFilter priorityFilter = new IntentFilter(stringTable[5]);
            priorityFilter.setPriority(1000);
            priorityFilter.addCategory(context.getPackageName());
            context.registerReceiver(pushReceiver, filter);
            context.registerReceiver(pushReceiver, secondDataFilter);
            context.registerReceiver(pushReceiver, priorityFilter);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Returns the active network's type name followed by its subtype name, or the fallback text
     * from the table when there is no network or no type name.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(stringTable[34]);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return stringTable[46];
        }
        String userAgent = info.getTypeName();
        String extraInfo = info.getSubtypeName();

        if (userAgent == null) {
            userAgent = stringTable[46];
        } else if (extraInfo != null) {
            userAgent = userAgent + "" + extraInfo;
        }
        return userAgent;
    }

    /**
     * Returns true when any receiver in any package handles the action with this app's package as
     * a category.
     */
    public static boolean hasBroadcastReceiver(Context context, String action, boolean checkPackage) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        boolean hasAction = !receivers.isEmpty();
        return hasAction;
    }

    /**
     * Resolves this app's launcher activity and returns true only when its class extends one of
     * the two instrumented base activities. Any failure to resolve or load the class returns
     * false.
     */
    private static boolean isPushActivityInstrumented(Context context) {
        try {
            Intent launcher = new Intent(stringTable[44]);
            String pkg = context.getPackageName();
            launcher.setPackage(pkg);
            launcher.addCategory(stringTable[45]);
            ResolveInfo ri = context.getPackageManager().resolveActivity(launcher, 0);
            ActivityInfo info = ri.activityInfo;
            if (info != null) {
                Class<?> clazz = Class.forName(info.name);
                if (clazz == null)
                    return false;
                return InstrumentedActivity.class.isAssignableFrom(clazz)
                        || InstrumentedListActivity.class.isAssignableFrom(clazz);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Does nothing if the receiver was never created, or if it is declared in the manifest,
     * because then it was never registered in code. An unregister failure is logged and swallowed.
     */
    public static void unregisterPushReceiver(Context context) {
        if (pushReceiver == null) {
            return;
        }
        if (isReceiverRegistered(context,
                PushReceiver.class.getCanonicalName())) {
            return;
        }
        try {
            context.unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            e.getMessage();
            Logger.close();
        }
    }

    /**
     * Finds an id in this order: a private preferences entry, then, when external storage is not
     * mounted, a new random UUID saved there. Otherwise it uses the PushPreferences entry, then
     * the first line of the external file, and finally a new id built from the current time and
     * saved to both PushPreferences and the file.
     */
    private static String getOrCreateInstallId(Context context) {

        String storedIdKey = stringTable[53];
        String sCachedIdKey = stringTable[56];

        Logger.endTrace();
        SharedPreferences sp = context.getSharedPreferences(
                stringTable[54], Context.MODE_PRIVATE);
        String cachedId = sp.getString(sCachedIdKey, null);
        if (!StringUtils2.isEmpty(cachedId)) {
            return cachedId;
        } else {

            if (!isExternalStorageMounted()) {
                String old = sp.getString(sCachedIdKey, null);
                if (old == null) {
                    String uuid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(sCachedIdKey, uuid);
                    editor.commit();
                    old = uuid;
                }
                return old;
            } else {
                String uuid = PushPreferences.getString(context,
                        storedIdKey, null);
                if (uuid != null) {
                    return uuid;
                }
                File idFile = new File(cacheFilePath);
                if (idFile.exists()) {

                    FileInputStream fio = null;
                    try {
                        fio = new FileInputStream(idFile);
                        ArrayList<String> strs;
                        strs = FileUtil.readLines(fio);
                        // Only the first line is used, and it is copied into PushPreferences so
                        // later calls return without reading the file.
                        if (strs.size() > 0) {
                            String fi = strs.get(0);
                            PushPreferences.putString(context,
                                    storedIdKey, fi);

                            new StringBuilder(stringTable[55]).append(fi).toString();
                            Logger.pause();

                            return fi;
                        }
                    } catch (FileNotFoundException e) {
                    }

                }

                // The current time in milliseconds is the seed of a name-based UUID, so two
                // devices creating ids in the same millisecond get the same value.
                String file = "" + System.currentTimeMillis();

                byte[] bytes = file.getBytes();

                String uuidDigest;

                uuidDigest = StringUtils2.encode(UUID.nameUUIDFromBytes(bytes)
                        .toString());

                // The id is saved in preferences before the file write, so even if the write fails
                // the id stays stable for this install.
                PushPreferences.putString(
                        context, storedIdKey, uuidDigest);

                FileOutputStream fos = null;
                try {
                    // If the file cannot be created, the id is returned without being written to
                    // external storage.
                    idFile.createNewFile();
                } catch (IOException e) {
                    Logger.onReset();
                    return uuidDigest;
                }

                try {
                    fos = new FileOutputStream(idFile);
                    fos.write(uuidDigest.getBytes());
                    fos.flush();

                    Logger.pause();

                } catch (IOException e) {
                    Logger.onReset();
                } finally {

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return uuidDigest;
            }
        }
    }

    // Reverses the position-keyed XOR applied to the string constants
    private static String decode(char[] chars) {
        // The key cycles through five values chosen by index modulo 5. For example, index 7 gives
        // 7 % 5 = 2, which selects the third key. The result is interned.
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars).intern();
    }

    /**
     * Arrays of two or more chars are returned unchanged; a one-char array has its char XORed with
     * 0xe before decode sees it.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0xe;
        return chars;
    }

}
