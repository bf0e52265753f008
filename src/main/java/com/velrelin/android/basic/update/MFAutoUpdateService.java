/*
 * Downloads an update APK on a background thread, resuming a partial file with an HTTP range
 * request, checks it against an MD5 digest, and reports progress and outcome through abstract
 * callbacks that a subclass implements. onStartCommand reads the download parameters from the
 * intent, starts the download thread, and then opens or closes a shared gate (canDownload, guarded
 * by lock) from the network state and, when isBack is set, from whether any app activity is
 * visible. After that, the activity lifecycle callbacks and the connectivity receiver keep
 * toggling the gate. The download thread waits on lock while the gate is closed and leaves its
 * read loop when it closes, so each reopening continues from the bytes already on disk. The static
 * check method queries the update server off the UI thread and reports on the UI thread whether an
 * update is new, already downloaded, ignored, mandatory or failed.
 */
package com.velrelin.android.basic.update;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.velrelin.android.basic.MFStatInfo;
import com.velrelin.android.basic.notification.MFPreferencesUtils;
import com.velrelin.android.basic.util.MD5Util;
import com.velrelin.android.basic.util.MFActivityLifecycleCallbacks;
import com.velrelin.android.basic.util.MFNetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自动更新{@link android.app.Service}, 继承此类要自行处理更新UI
 */
public abstract class MFAutoUpdateService extends Service {
    /**
     * Bundle key under which the finished file's absolute path travels in the ON_COMPLETE message.
     */
    private static final String APK_FILE = "apkFile";
    /**
     * Message codes sent from the download thread to handler; handleMessage maps each one to one
     * abstract callback.
     */
    private static final int ON_START_DOWNLOAD = 1;
    private static final int ON_COMPLETE = 2;
    private static final int ON_INVALID = 3;
    private static final int ON_ERROR = 4;
    private static final int ON_PROCESS = 5;

    /**
     * Taken from the start intent; validUpdateFile may replace the URL and MD5 when the server
     * offers a newer version. A null filePath means the private "update" directory.
     */
    private String updateApkDownloadUrl, filePath, md5Str;

    /**
     * Part of the APK file name, so changing it changes which file is written.
     */
    private int updateApkVersionCode;

    private File updateFile;
    /**
     * Set in onStartCommand and cleared when the download thread ends; while it is true, further
     * start commands are ignored.
     */
    public boolean isUpdating = false;
    /**
     * isBack limits downloading to times when the app has no visible activity; canDownload is the
     * gate, and every read and write of it here happens inside synchronized (lock).
     */
    private boolean isBack = false, canDownload = false;
    /**
     * Monitor for canDownload; notify wakes the download thread waiting in run.
     */
    private Object lock = new Object();

    private MFAPPInfo mfappInfo;

    /**
     * 下载任务
     */
    private Runnable downloadRunnable = new Runnable() {
        // isComplete ends both loops only after the file passes the MD5 check; totalSize is the
        // full file length in bytes, or -1 while unknown.
        private boolean isComplete = false;
        private int totalSize = -1;

        @Override
        public void run() {
            handler.sendEmptyMessage(ON_START_DOWNLOAD);
            try {
                // Each pass waits for the gate, then downloadFile appends what it can; a pass that
                // returns without completing loops back here and waits only if the gate is closed.
                while (!isComplete) {
                    synchronized (lock) {
                        // A while loop rather than an if, so a wake-up that finds the gate still
                        // closed waits again.
                        while (!canDownload)
                            lock.wait();
                    }
                    downloadFile();
                }

                // 设置文件可读
                updateFile.setReadable(true, false);
                // The path goes in a Bundle because the message is handled on the handler's
                // thread, after this thread may have moved on.
                Message msg = Message.obtain();
                msg.what = ON_COMPLETE;
                Bundle data = new Bundle();
                data.putString(APK_FILE, updateFile.getAbsolutePath());
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e("Test", e.toString());
                e.printStackTrace();
                // Any exception ends the download with onError, including the
                // IllegalStateException from validUpdateFile when no newer version replaces a bad
                // file.
                handler.sendEmptyMessage(ON_ERROR);
            } finally {
                // Runs on success and on failure; stopping the service leads to onDestroy, which
                // unregisters the receiver and the lifecycle callbacks.
                isUpdating = false;
                stopSelf();
            }
        }

        // Makes one connection per call and appends to updateFile until the gate closes, the
        // stream ends, or the byte count reaches totalSize.
        private void downloadFile() throws Exception {
            URL url = null;
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            int downloadSize = 0;
            byte[] buffer = new byte[4096];
            int readsize = 0;

            if (!updateFile.exists()) {
                try {
                    updateFile.createNewFile();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new Exception("can't create updateFile");
                }
            } else {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(updateFile);
                    // available() on a freshly opened file is taken as the number of bytes already
                    // held; for example, 1000000 bytes on disk yields the header "bytes=1000000-".
                    downloadSize = fis.available();// 已经下载的大小
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception("can't read updateFile");
                } finally {
                    if (fis != null) fis.close();
                }
            }

            try {
                url = new URL(updateApkDownloadUrl);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("Cannot open connection");
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("Cannot open connection");
            }

            conn.setRequestProperty("User-Agent", "PacificHttpClient");

            // A range is requested only when something is on disk; an empty or new file asks for
            // the whole body.
            if (downloadSize > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
            }
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);

            // Computed once per file: the length the server reports for this response plus the
            // bytes already held, e.g. 400 on disk plus 600 remaining gives 1000.
            if (totalSize == -1) {
                int contentLength = conn.getContentLength();
                if (contentLength != -1) totalSize = contentLength + downloadSize;
            }

            // If getResponseCode fails, 0 is left, so only a 404 throws here; other failures
            // surface from getInputStream.
            int responseCode = 0;
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("Cannot find remote file:" + updateApkDownloadUrl);
            }

            try {
                in = conn.getInputStream();
                // Append mode keeps the bytes written by earlier passes.
                out = new FileOutputStream(updateFile, true);

                // The gate is checked before every read of up to 4096 bytes; closing it ends this
                // pass but keeps the partial file for the next range request.
                while (!isComplete) {
                    synchronized (lock) {
                        if (!canDownload)
                            break;
                    }
                    if ((readsize = in.read(buffer)) > 0) {
                        out.write(buffer, 0, readsize);
                        downloadSize += readsize;
                        // arg1 is the bytes written so far and arg2 the total, which is -1 when
                        // unknown.
                        Message msg = Message.obtain(handler, ON_PROCESS, downloadSize, totalSize);
                        handler.sendMessage(msg);

                        // Reaching the total triggers the MD5 check; a failed check resets
                        // totalSize so the next pass, on the file chosen by validUpdateFile,
                        // measures its length afresh.
                        if (downloadSize == totalSize) {
                            if (validUpdateFile()) {
                                isComplete = true;
                            } else {
                                totalSize = -1;
                            }
                            break;
                        }
                    } else {
                        // End of stream counts as completion only when no total was ever known;
                        // with a known total the outer loop reconnects and resumes.
                        if (readsize == -1 && totalSize == -1 && validUpdateFile()) {
                            isComplete = true;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                // The connection and both streams are closed on every exit, so each pass starts
                // with fresh ones.
                if (conn != null) conn.disconnect();
                if (in != null) in.close();
                if (out != null) out.close();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the service, and all subclass callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_START_DOWNLOAD:
                    onStartDownload();
                    break;
                case ON_PROCESS:
                    onProgress(msg.arg1, msg.arg2);
                    break;
                case ON_COMPLETE:
                    Bundle data = msg.getData();
                    String apkPath = data.getString(APK_FILE);
                    onComplete(new File(apkPath));
                    break;
                case ON_INVALID:
                    onInvalid();
                    break;
                case ON_ERROR:
                    onError();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Test", "onStartCommand");
        // A start while a download runs, or a null redelivered intent, leaves all state unchanged.
        if (isUpdating || intent == null) return super.onStartCommand(intent, 0, startId);
        isUpdating = true;

        // Missing extras default to version code 0 and isBack false.
        this.updateApkVersionCode = intent.getIntExtra("versionCode", 0);
        this.updateApkDownloadUrl = intent.getStringExtra("downloadUrl");
        this.filePath = intent.getStringExtra("filePath");
        this.md5Str = intent.getStringExtra("md5");
        this.isBack = intent.getBooleanExtra("isBack", false);
        // With no filePath, createAPKStorageFile empties the private update directory first, so a
        // partial file there is not resumed.
        if (this.filePath == null) this.updateFile = createAPKStorageFile();
        else this.updateFile = createAPKStorageFile(this.filePath);

        // The thread starts before the gate is decided and blocks on lock until this method, the
        // receiver or a lifecycle callback opens it.
        new Thread(downloadRunnable).start();

        // The gate opens here only when getNetworkState returns 1, and in background mode only if
        // no activity is visible.
        if (MFNetworkUtils.getNetworkState(this) == 1) {
            if (isBack) {
                try {
                    boolean isInvisible = MFUpdateActivityLifecycleCallbacks.isInvisible();
                    onBackgroundChange(isInvisible);
                    if (isInvisible) {
                        synchronized (lock) {
                            canDownload = true;
                            lock.notify();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                synchronized (lock) {
                    canDownload = true;
                    lock.notify();
                }
            }
        }

        // Registered on every accepted start and removed in onDestroy.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkReceiver, filter);
        return super.onStartCommand(intent, 0, startId);
    }

    /**
     * Runs on the download thread and hashes the whole file; with a null md5Str the file is never
     * trusted. On a mismatch it sends ON_INVALID, deletes the file and asks the server again: a
     * newer version switches the URL, MD5, version and file and returns false so the loop
     * downloads again, otherwise it throws and the download ends with onError.
     */
    private boolean validUpdateFile() {
        boolean isTrust = false;
        try {
            if (md5Str != null && MD5Util.getFileMD5String(updateFile).equals(md5Str)) {
                isTrust = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isTrust) {
            handler.sendEmptyMessage(ON_INVALID);
            updateFile.delete();
            MFUpdateAPKInfo newApkinfo = MFUpdateUtils.checkNewVersion2(getCheckUrl(this, mfappInfo));
            if (newApkinfo != null && newApkinfo.getVersionCode() > updateApkVersionCode) {
                this.md5Str = newApkinfo.getMd5();
                this.updateApkDownloadUrl = newApkinfo.getApkPath();
                this.updateApkVersionCode = newApkinfo.getVersionCode();
                // The new version code gives a new file name; the default directory is emptied
                // again first.
                if (this.filePath == null) this.updateFile = createAPKStorageFile();
                else this.updateFile = createAPKStorageFile(this.filePath);
            } else {
                throw new IllegalStateException("invalid update file");
            }
        }
        return isTrust;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded here because createAPKStorageFile needs the package name before onStartCommand
        // builds the file.
        mfappInfo = MFUpdateUtils.getVersionInfo(this);
    }

    @Override
    public void onDestroy() {
        // The IllegalArgumentException is caught because unregisterReceiver throws for a receiver
        // that was never registered, as when no start got past the early return.
        getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Opens the gate only when no activity is visible and the network state is 1; it never closes
     * it.
     */
    private void setCanDownload() {
        try {
            boolean isInvisible = MFUpdateActivityLifecycleCallbacks.isInvisible();
            onBackgroundChange(isInvisible);
            if (isInvisible && MFNetworkUtils.getNetworkState(this) == 1) {
                synchronized (lock) {
                    canDownload = true;
                    lock.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the application, so any resumed activity reports foreground and, in background
     * mode, closes the gate; the read loop then exits after its current read.
     */
    private MFActivityLifecycleCallbacks activityLifecycleCallbacks = new MFActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Reported even when isBack is false, where it has no effect on the gate.
            onBackgroundChange(false);
            if (isBack) {
                synchronized (lock) {
                    canDownload = false;
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (isBack) {
                setCanDownload();
            }
        }
    };

    /**
     * State 1 reopens the gate, subject to visibility in background mode; any other state closes
     * it.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = MFNetworkUtils.getNetworkState(context);
            onNetworkStateChange(state);
            if (state == 1) {
                try {
                    synchronized (lock) {
                        if (isBack) {
                            canDownload = MFUpdateActivityLifecycleCallbacks.isInvisible();
                        } else {
                            canDownload = true;
                        }
                        if (canDownload)
                            lock.notify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                synchronized (lock) {
                    canDownload = false;
                }
            }
        }
    };

    /**
     * 创建Apk位置
     */
    private File createAPKStorageFile() {
        // 删除更新目录中已有的文件
        File updateDir = getDir("update", Context.MODE_PRIVATE);
        // Deletes files from older versions and any partial file of the same name, so downloads
        // into this directory restart from zero on each start.
        if (updateDir != null && updateDir.isDirectory()) {
            File[] files = updateDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    MFUpdateUtils.delete(files[i]);
                }
            }
        }
        // Names follow packageName_versionCode.apk, e.g. version 12 gives "<package>_12.apk";
        // getApkUri builds the same name.
        return new File(updateDir.getAbsolutePath(), File.separator + mfappInfo.getPackageName() + "_" + updateApkVersionCode + ".apk");
    }

    private File createAPKStorageFile(String dir) {
        // A caller-supplied directory is not cleared, so a partial file there from an earlier
        // start is resumed.
        return new File(dir, File.separator + mfappInfo.getPackageName() + "_" + updateApkVersionCode + ".apk");
    }

    /**
     * 开始下载回调
     */
    public abstract void onStartDownload();

    /**
     * 下载进度回调
     *
     * @param progress 下载进度
     * @param total 文件总大小
     */
    public abstract void onProgress(int progress,int total);

    /**
     * 下载完成回调
     *
     * @param file Apk文件
     */
    public abstract void onComplete(File file);

    /**
     * 下载出错回调
     */
    public abstract void onError();

    /**
     * 不合法文件回调
     */
    public abstract void onInvalid();

    /**
     * 网络状态改变回调
     *
     * @param state 网络状态
     */
    public abstract void onNetworkStateChange(int state);

    /**
     * 应用程序后台状态改变回调
     *
     * @param isBack 是否在后台
     */
    public abstract void onBackgroundChange(boolean isBack);

    /**
     * Counts starts and stops across every activity in static fields; isInvisible is true when
     * each start is matched by a stop, e.g. 3 starts and 2 stops means something is still visible.
     */
    public static class MFUpdateActivityLifecycleCallbacks extends MFActivityLifecycleCallbacks {
        private static int started = 0;
        private static int stopped = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            started++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stopped++;
        }

        public static boolean isInvisible() {
            return started <= stopped;
        }
    }

    /**
     * 更新回调接口
     */
    public interface MFCheckCallback {
        /**
         * 更新包最新版本
         */
        void onDetectSuccess(MFUpdateAPKInfo updateAPKInfo);

        /**
         * 用户忽略本次更新
         */
        void onIgnoreVersion();

        /**
         * 发现更新文件并已经下载完毕
         */
        void onDownloaded(MFUpdateAPKInfo updateAPKInfo, Uri apkFile);

        /**
         * 更新失败
         */
        void onDetectedError();

        /**
         * 网络错误
         */
        void onNetWorkError();

        /**
         * 版本过低，强制更新
         */
        void onTooOld(MFUpdateAPKInfo updateAPKInfo);
    }

    /**
     * 检查版本并提示更新
     */
    public static void check(final Activity activity, final String filePath, final MFCheckCallback checkCallback) {
        // Without a callback there is nowhere to report, so no request is made.
        if (checkCallback == null) return;
        new Thread() {
            @Override
            public void run() {
                MFAPPInfo mfappInfo = MFUpdateUtils.getVersionInfo(activity);
                // Null when the app key is missing; that is reported as a detection error.
                String url = getCheckUrl(activity, mfappInfo);
                if (url == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkCallback.onDetectedError();
                        }
                    });
                    return;
                }
                final MFUpdateAPKInfo updateAPKInfo = MFUpdateUtils.checkNewVersion2(url);
                if (updateAPKInfo != null) {
                    // A result whose version code is -1 and whose text fields all read "ERROR" is
                    // treated as a network failure rather than as update data.
                    if (updateAPKInfo.getVersionCode() == -1 && updateAPKInfo.getDescription().equals("ERROR") && updateAPKInfo.getApkPath().equals("ERROR") && updateAPKInfo.getVersionName().equals("ERROR")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkCallback.onNetWorkError();
                            }
                        });
                        return;
                    }
                    // A version the user chose to ignore is stored in preferences and must match
                    // exactly.
                    if (isIgnoreUpdate(activity, updateAPKInfo)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkCallback.onIgnoreVersion();
                            }
                        });
                        return;
                    }
                    // No callback is made when the server's version is not newer than the
                    // installed one.
                    if (updateAPKInfo.getVersionCode() > mfappInfo.getVersionCode()) {
                        // A matching file already on disk is reported as downloaded; otherwise
                        // onTooOld fires when the installed version is below the lowest supported
                        // one, else onDetectSuccess.
                        final Uri apkUri = getApkUri(activity, filePath, mfappInfo.getPackageName(), updateAPKInfo.getVersionCode(), updateAPKInfo.getMd5());
                        if (apkUri != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkCallback.onDownloaded(updateAPKInfo, apkUri);
                                }
                            });
                        } else {
                            if (updateAPKInfo.getLowestVersionCode() > mfappInfo.getVersionCode()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkCallback.onTooOld(updateAPKInfo);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkCallback.onDetectSuccess(updateAPKInfo);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkCallback.onDetectedError();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 得到APK的Uri
     */
    private static Uri getApkUri(Activity activity, String filePath, String packageName, int version_code, String version_md5) {
        // Returns a file Uri only if the stored APK's MD5 matches and its version code is at least
        // version_code, which must be positive; otherwise the file is deleted and null returned.
        // An IOException while hashing leaves the file in place.
        String dir;
        if (filePath == null) dir = activity.getDir("update", Context.MODE_PRIVATE).getAbsolutePath();
        else dir = filePath;
        File file = new File(dir, File.separator + packageName + "_" + version_code + ".apk");
        if (file.exists()) {
            try {
                if (MD5Util.getFileMD5String(file).equals(version_md5)) {
                    PackageInfo pkgInfo = activity.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
                    if (pkgInfo != null && version_code > 0 && version_code <= pkgInfo.versionCode)
                        return Uri.fromFile(file);
                    else file.delete();
                } else {
                    file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isIgnoreUpdate(Activity activity, MFUpdateAPKInfo updateAPKInfo) {
        // Defaults to 0 when nothing is stored.
        int version = MFPreferencesUtils.getPreference(activity, "ignoreUpdate", "version", 0);
        return (updateAPKInfo != null && version == updateAPKInfo.getVersionCode());
    }

    /**
     * Builds the query from the manifest meta-data app key, the installed version code and the
     * device id; a missing or empty key, or any exception such as absent meta-data, yields null.
     */
    private static String getCheckUrl(Context context, MFAPPInfo mfappInfo) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String appKey = (String) bundle.get("MOFANG_APPKEY");
            if (appKey == null || "".equals(appKey)) return null;
            return "https://m.update-host.example/online_update/" + "?app_key=" + appKey + "&ver=" + mfappInfo.getVersionCode() + "&devid=" + MFStatInfo.getString("dev_id", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
