/*
 * Coordinates app downloads for the UI: it starts DownloadService, keeps two static network flags
 * current, and turns item clicks and batch commands into DownloadDispatcher actions. init runs
 * initData when no setup is active; initData reads the network state on an io thread, starts
 * DownLoadStatusUtil's observer, loads tasks from the database, starts UpdateManager and registers
 * a package receiver and a network callback, while stopDownloadService removes these and nulls the
 * fields so a later init repeats the setup. Network changes are debounced two seconds; moving onto
 * Wi‑Fi resumes auto tasks, moving off pauses all, and a NetworkEvent goes out on RxBus. Start
 * requests start directly with no network or on Wi‑Fi, and otherwise ask through a dialog showing
 * the expected flow whether to use START or START_WITHOUT_WIFI.
 */
package cn.com.melneria.appcenter.module.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.InBackgroundEvent;
import cn.com.melneria.appcenter.common.Events.InstallEvent;
import cn.com.melneria.appcenter.common.Events.NetworkEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.NetworkUtils;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.view.CustomDialog;
import cn.com.melneria.appcenter.module.download.core.DownLoadStatusUtil;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.update.UpdateManager;
import cn.com.melneria.appcenter.service.DownloadService;
import cn.com.pc.framwork.module.http.SessionManager;

import com.velrelin.android.basic.Mofang;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DownLoadManager {
    /**
     * Registered once in initListener and unregistered in stopDownloadService; null means no
     * receiver is registered.
     */
    private BroadcastReceiver installedReceiver;
    /**
     * Pending two-second re-check of the network; a newer callback disposes it so only the last
     * change in a burst is evaluated.
     */
    private Disposable networkDispose;
    /**
     * Callback handed to requestNetwork; null means none is registered, which initListener checks
     * before adding another.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Written from the io thread in initData and the timer thread in postNetworkStatus, read on
     * click paths; the timer compares the old and new value to pick START_ALL_AUTO or PAUSE_ALL,
     * so setting it elsewhere can make that switch be skipped.
     */
    public static boolean isWIFI;
    public static boolean isNetAvaliable;
    /**
     * Subscription to InBackgroundEvent; besides receiving events it marks whether initData has
     * run since the last stopDownloadService, which init relies on.
     */
    private Disposable backgroudDispose;
    /**
     * Posts InBackgroundEvent when the app goes to the background or comes back (SessionManager
     * counts the started activities).
     */
    private final SessionManager.OnAppRunInBackgroundListener backgroundListener = inBackground -> RxBus.get().post(new InBackgroundEvent(inBackground));
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DownLoadManager instance;

    /**
     * Private so the single instance comes only from getInstance.
     */
    private DownLoadManager() {
    }

    /**
     * Splits setup in two: the state reading and registration run on an io thread, while the
     * background listener and the InBackgroundEvent subscription are set up on the calling thread
     * before the io work may have finished.
     */
    public void initData(final Context context) {
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                // One try covers every step, so an exception in an early step, such as the
                // database load, skips UpdateManager init and listener registration; the trace is
                // printed and the app keeps running.
                try {
                    isWIFI = NetworkUtils.isWIFIConnected(context);
                    isNetAvaliable = NetworkUtils.isNetworkAvaliable(context);
                    DownLoadStatusUtil.getInstance().startGlobalObservale();
                    DownloadDispatcher.getInstance().initFromDB();
                    //app update
                    UpdateManager.getInstance().init(context);
                    //init listener
                    initListener(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Completes after the try either way, so the stream ends whether setup worked;
                // subscribe() is called with no consumer.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();

        // back in foreground: re-check completed tasks
        SessionManager.addOnAppRunInBackgroundListenerList(backgroundListener);
        // The map step returns its input unchanged; the decision rests on the static postCount and
        // isBackground of InBackgroundEvent rather than on the posted object.
        backgroudDispose = RxBus.get().toObservable(InBackgroundEvent.class).map(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return o;
            }
        }).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Acts only on a return to the foreground once postCount is above 1, so the task
                // integrity check is not run for the first event counted.
                if (InBackgroundEvent.postCount > 1 && !InBackgroundEvent.isBackground) {
                    checkAllCompleteTaskIntegrity();
                }
            }
        });
    }

    /**
     * Runs on the io thread from initData; the null checks turn repeat calls into no-ops until
     * stopDownloadService clears the fields.
     */
    private void initListener(final Context context) {
        if (installedReceiver == null) {
            installedReceiver = new InstallBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, and an IntentFilter without a matching data
            // scheme does not match intents that carry data, so this line is needed for the
            // receiver to fire.
            filter.addDataScheme("package");
            context.registerReceiver(installedReceiver, filter);
        }

        if (networkCallback == null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both callbacks ignore the Network they get and only schedule a fresh read of the
            // overall state through postNetworkStatus.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    postNetworkStatus(context);
                }

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    postNetworkStatus(context);
                }
            };
            // Uses a NetworkRequest with the builder's default capabilities; the callback stays
            // registered until stopDownloadService unregisters it.
            manager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    /**
     * Debounces network callbacks: onLost at 0 s and onAvailable at 0.5 s dispose the first timer,
     * leaving one check at 2.5 s that reads the settled state.
     */
    private void postNetworkStatus(final Context context) {
        if (networkDispose != null && !networkDispose.isDisposed()) {
            networkDispose.dispose();
        }
        networkDispose = Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                try {
                    // isNetAvaliable is refreshed on every check, but an event and actions follow
                    // only when the Wi‑Fi flag changes, so losing mobile data while off Wi‑Fi
                    // updates the flag silently.
                    isNetAvaliable = NetworkUtils.isNetworkAvaliable(context);
                    final boolean is = NetworkUtils.isWIFIConnected(context);
                    // Example: on Wi‑Fi (isWIFI true) then moved to mobile, is is false, so the
                    // flag flips and PAUSE_ALL runs; going back to Wi‑Fi flips it again and
                    // START_ALL_AUTO runs.
                    if (isWIFI != is) {
                        isWIFI = is;
                        if (isWIFI) {
                            // Goes through doAction(Context, ACTION), which wraps a StatusBean(0);
                            // START_ALL_AUTO and PAUSE_ALL reach the dispatcher without any toast
                            // or dialog.
                            DownLoadManager.getInstance().doAction(context, DownloadDispatcher.ACTION.START_ALL_AUTO);
                        } else {
                            DownLoadManager.getInstance().doAction(context, DownloadDispatcher.ACTION.PAUSE_ALL);
                        }

                        // Posted after the dispatcher action, carrying both flags as they stand
                        // after this check.
                        NetworkEvent event = new NetworkEvent();
                        event.isAvaliable = isNetAvaliable;
                        event.isWifi = isWIFI;
                        RxBus.get().post(event);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 实例化Service
     **/
    public void init(Context context) {
        // After stopDownloadService (MainActivity.onDestroy) the app is re-entered in the same
        // process: set up again what it tore down.
        if (backgroudDispose == null) {
            // initData is skipped while backgroudDispose is set, so repeated init calls add no
            // second subscription or registration; the service start below happens on every call.
            initData(context);
        }
        // DownloadService receives the "init" value under the "action" key through
        // IntentUtils.startService.
        Bundle bundle = new Bundle();
        bundle.putString("action", "init");
        IntentUtils.startService(context, DownloadService.class, bundle);
    }

    /**
     * 停止Service
     **/
    public void stopDownloadService(Context context) {
        if (installedReceiver != null) {
            // Unregisters through PCApplication.app rather than the context passed in; the field
            // is nulled so initListener registers a new receiver next time.
            PCApplication.app.unregisterReceiver(installedReceiver);
            installedReceiver = null;
        }
        if (networkCallback != null) {
            ((ConnectivityManager) PCApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (networkDispose != null && !networkDispose.isDisposed()) {
            networkDispose.dispose();
            networkDispose = null;
        }
        // Nulling backgroudDispose is what lets the next init call run initData again.
        if (backgroudDispose != null && !backgroudDispose.isDisposed()) {
            backgroudDispose.dispose();
            backgroudDispose = null;
        }
        IntentUtils.stopService(context, DownloadService.class);
    }

    /**
     * 实时更新状态
     **/
    public <T extends StatusBean> void refreshStatus(T statusBean) {
        // status is assigned first and each later getter receives the same bean, so they run with
        // the status just computed.
        statusBean.status = DownLoadStatusUtil.getInstance().getStatus(statusBean);
        statusBean.statusString = DownLoadStatusUtil.getInstance().getStatusString(statusBean);
        statusBean.speed = DownLoadStatusUtil.getInstance().getSpeed(statusBean);
        statusBean.buttonBg = DownLoadStatusUtil.getInstance().getButtonBg(statusBean);
        statusBean.buttonTextColor = DownLoadStatusUtil.getInstance().getButtonColor(statusBean);
        statusBean.setFlow(DownLoadStatusUtil.getInstance().getLeastFlow(statusBean));
    }

    /**
     * Refreshes each bean in list order; an empty list does nothing.
     */
    public <T extends StatusBean> void refreshStatus(List<T> dataList) {
        for (T statusBean : dataList) {
            refreshStatus(statusBean);
        }
    }

    /**
     * 实时更新状态和任务
     **/
    public <T extends StatusBean> void refreshStatus(T statusBean, boolean isSetInfo) {
        // Always refreshes the status fields; downloadInfo is only replaced when isSetInfo is
        // true, otherwise its previous value stays.
        refreshStatus(statusBean);
        if (isSetInfo) {
            statusBean.downloadInfo = DownLoadStatusUtil.getInstance().getAppInfoBean(statusBean);
        }
    }

    public <T extends StatusBean> void refreshStatus(List<T> dataList, boolean isSetInfo) {
        for (T statusBean : dataList) {
            refreshStatus(statusBean, isSetInfo);
        }
    }

    /**
     * 获取正在运行的任务数量
     **/
    public int getRunningCount() {
        // Counts the tasks DownloadDispatcher currently lists as running.
        return DownloadDispatcher.getInstance().getRunningAsyncTasks().size();
    }

    public void checkAllCompleteTaskIntegrity() {
        // Also triggered by the foreground subscription in initData.
        DownloadDispatcher.getInstance().checkAllCompleteTaskIntegrity();
    }

    /**
     * Static, so one timestamp is shared by every item: a click on any item blocks clicks on all
     * items for a second.
     */
    private static long preClickTime = 0;

    /**
     * Item点击
     **/
    public void onItemDownloadClick(Context context, StatusBean statusBean) {
        // A rejected click also resets the timestamp: clicks at 10,000, 10,600 and 11,300 ms are
        // each under 1000 ms after the previous one, so only the first is handled; a null bean is
        // rejected the same way.
        if (System.currentTimeMillis() - preClickTime < 1000 || statusBean == null) {
            preClickTime = System.currentTimeMillis();
            return;
        }
        preClickTime = System.currentTimeMillis();
        if (statusBean.status == DownloadDispatcher.STATUS.NONE) {
            // The "download_click" event is sent only for beans that have never been downloaded.
            Mofang.onEvent(context, "download_click", statusBean.getAppName());
        }
        if (statusBean.status == DownloadDispatcher.STATUS.COMPLETE) {
            // Looks for the finished APK at Env.externalCacheDir/packageName_packageCode.apk; if
            // it is gone a long toast asks the user to delete the entry in the download manager
            // and download again.
            final File file = new File(Env.externalCacheDir + "/" + statusBean.getPackageName() + "_" + statusBean.getPackageCode() + ".apk");
            if (file.exists()) {
                PackageUtil.start4Install(context, file);
            } else {
                Toast.makeText(context, "文件已被删除，请在下载管理删除后重新下载。", Toast.LENGTH_LONG).show();
            }
        } else if (statusBean.status == DownloadDispatcher.STATUS.INSTALLED) {
            // An installed app is opened through IntentUtils.intentPackage instead of being
            // downloaded.
            IntentUtils.intentPackage(context, statusBean.getPackageName());
        } else if (statusBean.status == DownloadDispatcher.STATUS.NONE
                || statusBean.status == DownloadDispatcher.STATUS.PAUSE
                || statusBean.status == DownloadDispatcher.STATUS.PAUSE_MANUAL) {

            // With no network the task is still sent START after the toast, leaving the dispatcher
            // to run it once a network appears.
            if (!isNetAvaliable) {
                Toast.makeText(context, "目前无可用网络，WiFi环境下将自动下载", Toast.LENGTH_LONG).show();
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
            } else {
                if (isWIFI) {
                    DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                } else {
                    // On a non-Wi‑Fi network the dialog shows this bean's flow; onNegativeClick
                    // sends START_WITHOUT_WIFI and onPositiveClick sends START, so the choice of
                    // button decides which action the dispatcher gets.
                    CustomDialog.showNoNetDownloadDialog(context, statusBean.getFlow(), new CustomDialog.CustomDialogClickListener() {
                        @Override
                        public void onNegativeClick() {
                            DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_WITHOUT_WIFI, statusBean);
                        }

                        @Override
                        public void onPositiveClick() {
                            DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                        }
                    });
                }
            }

        } else if (statusBean.status == DownloadDispatcher.STATUS.PENDING
                || statusBean.status == DownloadDispatcher.STATUS.RUNNING) {
            // Pending or running tasks are paused manually; any other status does nothing after
            // the debounce.
            DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.PAUSE_MANUAL, statusBean);
        }
    }

    /**
     * 操作事件
     **/
    public void doAction(Context context, DownloadDispatcher.ACTION action) {
        // Wraps a StatusBean(0) for actions that apply to all tasks, and the single-bean overload
        // then checks the network for START.
        doAction(context, action, new StatusBean(0));
    }

    /**
     * 操作事件(批量)
     */
    public void doAction(final Context context, DownloadDispatcher.ACTION action, final List<StatusBean> beanList, boolean isCheckNetAvaliable) {
        // The batch overload only handles START_ALL and PAUSE_ALL_MANUAL; any other action passed
        // here does nothing.
        switch (action) {
            case START_ALL:
                if (isCheckNetAvaliable) {
                    // Only beans in PAUSE_MANUAL, PAUSE or NONE add to the flow, yet every bean in
                    // the list is started; with a 30,000,000 NONE bean and a 20,000,000 RUNNING
                    // bean the dialog shows 30,000,000.
                    long flow = 0;
                    for (StatusBean statusBean : beanList) {
                        if (statusBean.status == DownloadDispatcher.STATUS.PAUSE_MANUAL || statusBean.status == DownloadDispatcher.STATUS.PAUSE || statusBean.status == DownloadDispatcher.STATUS.NONE) {
                            flow += statusBean.getFlow();
                        }
                    }
                    if (!isNetAvaliable) {
                        Toast.makeText(context, "目前无可用网络，WiFi环境下将自动下载", Toast.LENGTH_LONG).show();
                        for (StatusBean statusBean : beanList) {
                            DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                        }
                    } else {
                        if (isWIFI) {
                            for (StatusBean statusBean : beanList) {
                                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                            }
                        } else {
                            CustomDialog.showNoNetDownloadDialog(context, flow, new CustomDialog.CustomDialogClickListener() {
                                @Override
                                public void onNegativeClick() {
                                    for (StatusBean statusBean : beanList) {
                                        DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_WITHOUT_WIFI, statusBean);
                                    }
                                }

                                @Override
                                public void onPositiveClick() {
                                    for (StatusBean statusBean : beanList) {
                                        DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                                    }
                                }
                            });
                        }
                    }

                } else {
                    // With isCheckNetAvaliable false every bean is started with no toast or
                    // dialog, whatever the network state.
                    for (StatusBean statusBean : beanList) {
                        DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                    }
                }
                break;
            case PAUSE_ALL_MANUAL:
                // Walks indices from size-1 down to 0, so the last bean is paused first; an empty
                // list skips the loop.
                for (int i = beanList.size() - 1; i >= 0; i--) {
                    StatusBean statusBean = beanList.get(i);
                    DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.PAUSE_MANUAL, statusBean);
                }
                break;
        }
    }

    /**
     * 操作事件(单个)
     **/
    public void doAction(Context context, DownloadDispatcher.ACTION action, StatusBean statusBean) {
        // Defaults isCheckNetAvaliable to true, so START from this overload can show the toast or
        // the dialog.
        doAction(context, action, statusBean, true);
    }

    /**
     * 操作事件(单个)
     */
    public void doAction(final Context context, DownloadDispatcher.ACTION action, final StatusBean statusBean, boolean isCheckNetAvaliable) {
        // Only START and START_ALL look at the network flags; the rest go straight to the
        // dispatcher, and actions not listed here, such as PAUSE_MANUAL, are ignored by this
        // method.
        switch (action) {
            case DELETE:
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.DELETE, statusBean);
                break;
            case DELETE_ALL:
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.DELETE_ALL, statusBean);
                break;
            case START:
                if (isCheckNetAvaliable) {
                    if (!isNetAvaliable) {
                        Toast.makeText(context, "目前无可用网络，WiFi环境下将自动下载", Toast.LENGTH_LONG).show();
                        DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                    } else {
                        if (isWIFI) {
                            DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                        } else {
                            CustomDialog.showNoNetDownloadDialog(context, statusBean.getFlow(), new CustomDialog.CustomDialogClickListener() {
                                @Override
                                public void onNegativeClick() {
                                    DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_WITHOUT_WIFI, statusBean);
                                }

                                @Override
                                public void onPositiveClick() {
                                    DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                                }
                            });
                        }

                    }
                } else {
                    // With the check off, START goes through whatever the network state.
                    DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START, statusBean);
                }
                break;
            case START_ALL_AUTO:
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_ALL_AUTO, statusBean);
                break;
            case START_ALL:
                if (!isNetAvaliable) {
                    Toast.makeText(context, "目前无可用网络，WiFi环境下将自动下载", Toast.LENGTH_LONG).show();
                    DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_ALL, statusBean);
                } else {
                    if (isWIFI) {
                        DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_ALL, statusBean);
                    } else {
                        // The paused tasks are copied into a local map first, so the sum below
                        // iterates a snapshot that later changes to the dispatcher's map do not
                        // affect.
                        ConcurrentHashMap<Integer, Object> beans = new ConcurrentHashMap<>();
                        beans.putAll(DownloadDispatcher.getInstance().getPauseAsyncTasks());
                        long flow = 0;
                        // Each task id is wrapped in a new StatusBean to ask for its remaining
                        // flow; paused ids 3 and 7 needing 12,000,000 and 5,000,000 give a dialog
                        // total of 17,000,000.
                        for (final int id : beans.keySet()) {
                            flow += DownLoadStatusUtil.getInstance().getLeastFlow(new StatusBean(id));
                        }
                        CustomDialog.showNoNetDownloadDialog(context, flow, new CustomDialog.CustomDialogClickListener() {
                            @Override
                            public void onNegativeClick() {
                                // Sends the bean this method got, which is StatusBean(0) when
                                // called through doAction(Context, ACTION).
                                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_ALL_WITHOUT_WIFI, statusBean);
                            }

                            @Override
                            public void onPositiveClick() {
                                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.START_ALL, statusBean);
                            }
                        });
                    }
                }
                break;
            case PAUSE_ALL:
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.PAUSE_ALL, statusBean);
                break;
            case PAUSE_ALL_MANUAL:
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.PAUSE_ALL_MANUAL, statusBean);
                break;
        }
    }

    /**
     * Lazy creation with no locking; the static fields isWIFI, isNetAvaliable and preClickTime are
     * shared no matter which instance is used.
     */
    public static DownLoadManager getInstance() {
        return instance == null ? (instance = new DownLoadManager()) : instance;
    }

    /**
     * Inner class, so each receiver holds the manager that created it in initListener.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final InstallEvent installEvent = new InstallEvent();
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                // addPackage's result gates the added branch: only a version above 0 leads to an
                // event, so a non-positive result notifies nobody.
                final int version = PackageUtil.addPackage(context, packageName);
                if (version > 0) {
                    installEvent.isRemoveElseAdd = false;
                    installEvent.packageName = packageName;
                    installEvent.packageVersion = version;
                    // The dispatcher hears of the install before RxBus subscribers do, so code
                    // reacting to the bus event runs after the dispatcher has processed it.
                    DownloadDispatcher.getInstance().onInstallEvent(installEvent);
                    RxBus.get().post(installEvent);
                    UpdateManager.getInstance().getUpdates();
                }
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                // The removed branch posts whatever removePackage returns, with no check on the
                // version.
                final int version = PackageUtil.removePackage(context, packageName);
                installEvent.isRemoveElseAdd = true;
                installEvent.packageName = packageName;
                installEvent.packageVersion = version;
                DownloadDispatcher.getInstance().onInstallEvent(installEvent);
                RxBus.get().post(installEvent);
                UpdateManager.getInstance().getUpdates();
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                final int version = PackageUtil.addPackage(context, packageName);
                installEvent.isRemoveElseAdd = false;
                installEvent.packageName = packageName;
                installEvent.packageVersion = version;
                DownloadDispatcher.getInstance().onInstallEvent(installEvent);
                RxBus.get().post(installEvent);
                // Each branch ends by calling UpdateManager.getUpdates, after the dispatcher and
                // RxBus subscribers have received the event.
                UpdateManager.getInstance().getUpdates();
            }
        }
    }
}
