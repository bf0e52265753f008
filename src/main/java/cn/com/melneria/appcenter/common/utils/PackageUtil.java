package cn.com.melneria.appcenter.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已安装应用：包名 -> 版本号的缓存（init 建立，安装/卸载广播时增删），以及安装、卸载、安装包解析。
 */
public class PackageUtil {
    /**
     * FileProvider 的 authority（与 UserInfoActivity 相同，PhotoUtils 也用它）
     */
    static final String FILE_PROVIDER_AUTHORITY = "cn.com.melneria.appcenter.free";

    /**
     * Empty until init; isInstalled then answers false.
     */
    private static final Map<String, Integer> installedPackages = new ConcurrentHashMap<>();

    /**
     * 安装包状态（与已安装版本比较）
     */
    public enum PkgStatus {
        /**
         * 未安装
         */
        NONE,
        /**
         * 无法解析（损坏或未下载完）
         */
        BROKEN,
        /**
         * 已安装同一版本
         */
        INSTALLED,
        /**
         * 已安装更新的版本
         */
        INSTALLED_NEWER,
        /**
         * 已安装较旧的版本
         */
        INSTALLED_OLDER
    }

    public static class Pkg {
        public String packageName;
        public String name;
        public String version;
        public String path;
        public Drawable icon;
        public long size;
        public long updateTime;
        public boolean check;
        public PkgStatus status;
    }

    public static void init(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        installedPackages.clear();
        for (PackageInfo info : packages) {
            installedPackages.put(info.packageName, info.versionCode);
        }
    }

    /**
     * 已安装且版本号不低于 versionCode
     */
    public static boolean isInstalled(String packageName, int versionCode) {
        if (packageName == null) {
            return false;
        }
        Integer installed = installedPackages.get(packageName);
        return installed != null && installed >= versionCode;
    }

    /**
     * 记录新安装（或替换）的包，返回其版本号；查不到时返回 0
     */
    public static int addPackage(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            installedPackages.put(packageName, info.versionCode);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 移除已卸载的包，返回它原来的版本号；未记录时返回 0
     */
    public static int removePackage(Context context, String packageName) {
        Integer version = installedPackages.remove(packageName);
        return version == null ? 0 : version;
    }

    public static void start4Install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void start4Uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 本应用是否在前台
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 本应用任务栈顶的 activity 类名；没有任务时为 null
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 21 this lists only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    private static boolean isSystemApp(PackageInfo info) {
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 非系统应用：包名 -> 版本号
     */
    public static Map<String, Integer> getPackageNamesWithoutSystemApp(Context context) {
        Map<String, Integer> map = new HashMap<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (!isSystemApp(info)) {
                map.put(info.packageName, info.versionCode);
            }
        }
        return map;
    }

    public static ArrayList<Pkg> getAllInstallListWithoutSystem(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<Pkg> list = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (isSystemApp(info)) {
                continue;
            }
            Pkg pkg = new Pkg();
            pkg.packageName = info.packageName;
            pkg.name = info.applicationInfo.loadLabel(pm).toString();
            pkg.version = info.versionName;
            pkg.path = info.applicationInfo.sourceDir;
            pkg.icon = info.applicationInfo.loadIcon(pm);
            pkg.size = pkg.path == null ? 0 : new File(pkg.path).length();
            pkg.updateTime = info.lastUpdateTime;
            pkg.status = PkgStatus.INSTALLED;
            list.add(pkg);
        }
        return list;
    }

    /**
     * 非系统应用，按包名索引
     */
    public static HashMap<String, Pkg> getAllInstallMapWithoutSystem(Context context) {
        HashMap<String, Pkg> map = new HashMap<>();
        for (Pkg pkg : getAllInstallListWithoutSystem(context)) {
            map.put(pkg.packageName, pkg);
        }
        return map;
    }

    /**
     * 解析安装包并与已安装的版本比较。无用的安装包（损坏或已安装）默认勾选。
     */
    public static Pkg getApkInstalledStatues(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        Pkg pkg = new Pkg();
        pkg.path = apk.getAbsolutePath();
        pkg.size = apk.length();
        pkg.updateTime = apk.lastModified();
        PackageInfo info = pm.getPackageArchiveInfo(pkg.path, 0);
        if (info == null || info.applicationInfo == null) {
            pkg.name = apk.getName();
            pkg.status = PkgStatus.BROKEN;
            pkg.check = true;
            return pkg;
        }
        // 让 PackageManager 从这个安装包读取名称和图标
        info.applicationInfo.sourceDir = pkg.path;
        info.applicationInfo.publicSourceDir = pkg.path;
        pkg.packageName = info.packageName;
        pkg.name = info.applicationInfo.loadLabel(pm).toString();
        pkg.icon = info.applicationInfo.loadIcon(pm);
        pkg.version = info.versionName;
        try {
            PackageInfo installed = pm.getPackageInfo(info.packageName, 0);
            if (installed.versionCode == info.versionCode) {
                pkg.status = PkgStatus.INSTALLED;
            } else if (installed.versionCode > info.versionCode) {
                pkg.status = PkgStatus.INSTALLED_NEWER;
            } else {
                pkg.status = PkgStatus.INSTALLED_OLDER;
            }
        } catch (PackageManager.NameNotFoundException e) {
            pkg.status = PkgStatus.NONE;
        }
        pkg.check = pkg.status != PkgStatus.NONE && pkg.status != PkgStatus.INSTALLED_OLDER;
        return pkg;
    }

    public static String getStatusStr(PkgStatus status) {
        switch (status) {
            case BROKEN:
                return "安装包已损坏";
            case INSTALLED:
                return "已安装";
            case INSTALLED_NEWER:
                return "已安装新版本";
            case INSTALLED_OLDER:
                return "已安装旧版本";
            default:
                return "未安装";
        }
    }

}
