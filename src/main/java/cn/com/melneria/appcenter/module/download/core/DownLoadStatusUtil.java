/*
 * Turns task updates into a once-per-second stream of changed download ids, and derives the
 * labels, colours, backgrounds, speed and remaining size that a download button shows for one id.
 * postEvent records the latest task per id in a shared map. A loop started by startGlobalObservale
 * drains that map every second on its own thread and emits one StatusBean per id through a
 * published observable, which callers get from getGlobalObservale. Each getter looks up the live
 * task by the bean's id in DownloadDispatcher's task map, so its answer reflects the task's state
 * at the moment of the call. getStatus and getStatusString check the installed package before the
 * task's status.
 */
package cn.com.melneria.appcenter.module.download.core;

import android.text.TextUtils;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Desc:获取状态管理类
 */

public class DownLoadStatusUtil {

    private static DownLoadStatusUtil instance;

    /**
     * Wait between two drains of the update map, in milliseconds.
     */
    private static long POLLING_INTERAL = 1 * 1000;

    private Disposable globalDispose;

    /**
     * Holds ids updated since the last drain; posting the same id twice within one interval
     * overwrites the entry, so only one bean is emitted for that id per tick.
     */
    private ConcurrentHashMap<Integer, DownloadTask> eventHashMap = new ConcurrentHashMap<>();

    private DownLoadStatusUtil() {
    }

    public static DownLoadStatusUtil getInstance() {
        if (instance == null) {
            instance = new DownLoadStatusUtil();
        }
        return instance;
    }

    /**
     * 更新TASK数据（update方法）
     *
     * @param task
     */
    public void postEvent(DownloadTask task) {
        // Locks the same map as the drain loop, so a put cannot land between emitting the ids and
        // clearing the map, where it would be lost.
        synchronized (eventHashMap) {
            eventHashMap.put(task.getDownloadInfo().getId(), task);
        }
    }

    /**
     * Disposing the connection ends the polling loop, because the loop checks isDisposed on each
     * pass; the observable itself is kept and still returned by getGlobalObservale.
     */
    public void stopGlobalObservale() {
        if (globalDispose != null && !globalDispose.isDisposed()) {
            globalDispose.dispose();
            globalDispose = null;
        }
    }

    private ConnectableObservable<StatusBean> connectableObservable;

    /**
     * 启动Timer
     */
    public void startGlobalObservale() {
        // Only one loop runs at a time; a restart after stop builds a new observable, so
        // subscribers of the old one must fetch it again.
        if (globalDispose == null || globalDispose.isDisposed()) {
            connectableObservable = Observable.create((ObservableEmitter<StatusBean> emitter) -> {

                while (!emitter.isDisposed()) {
                    try {
                        synchronized (eventHashMap) {
                            for (int id : eventHashMap.keySet()) {
                                // Each bean carries only the id; subscribers call the getters
                                // below to fill in the rest.
                                emitter.onNext(new StatusBean(id));
                            }
                            // Cleared inside the lock, right after emitting, so every posted id is
                            // emitted exactly once.
                            eventHashMap.clear();
                        }
                        // Sleeps outside the lock so postEvent is not blocked during the wait; an
                        // exception here is caught and the loop condition decides whether to
                        // continue.
                        Thread.sleep(POLLING_INTERAL);
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
            }).subscribeOn(Schedulers.newThread()).publish();

            // publish plus connect makes the stream hot: polling starts now, and beans emitted
            // before anyone subscribes are not replayed.
            globalDispose = connectableObservable.connect();
        }
    }

    /**
     * Null until startGlobalObservale has been called once.
     */
    public ConnectableObservable<StatusBean> getGlobalObservale() {
        return connectableObservable;
    }


    private DownloadTask getDownloadTaskByID(int id) {
        // Returns null when the dispatcher holds no task for this id, for example after a delete,
        // which removes the task from the map.
        return DownloadDispatcher.getInstance().getAllTasks().get(id);
    }

    /**
     * Builds a bean for every task currently in the dispatcher, filling each field through the
     * same getters used for single updates; the list is empty when there are no tasks.
     */
    public ArrayList<StatusBean> getAllDownloadStatus() {
        ArrayList<StatusBean> tmp = new ArrayList<>();
        Iterator<DownloadTask> it = DownloadDispatcher.getInstance().getAllTasks().values().iterator();
        DownloadTask task;
        StatusBean bean;
        while (it.hasNext()) {
            task = it.next();
            bean = new StatusBean(task.getDownloadInfo().getId());
            bean.downloadInfo = task.getDownloadInfo().clone();
            bean.buttonTextColor = getButtonColor(bean);
            bean.statusString = getStatusString(bean);
            bean.buttonBg = getButtonBg(bean);
            bean.setFlow(getLeastFlow(bean));
            bean.speed = getSpeed(bean);
            bean.status = getStatus(bean);
            tmp.add(bean);
        }
        return tmp;
    }

    /**
     * Null when no task exists for the bean's id.
     */
    public DownloadInfo getAppInfoBean(StatusBean bean) {
        DownloadTask task = getDownloadTaskByID(bean.getId());
        if (task != null) {
            return task.getDownloadInfo().clone();
        }
        return null;
    }

    public DownloadDispatcher.STATUS getStatus(StatusBean bean) {
        // An installed package wins over any task state, so a task still paused or pending reports
        // INSTALLED once the package is present.
        if (PackageUtil.isInstalled(bean.getPackageName(), bean.getPackageCode())) {
            return DownloadDispatcher.STATUS.INSTALLED;
        } else {
            DownloadTask task = getDownloadTaskByID(bean.getId());
            if (task != null) {
                return task.getStatus();
            } else {
                return DownloadDispatcher.STATUS.NONE;
            }
        }
    }

    /**
     * Empty string when there is no task, so callers can show nothing instead of a zero speed.
     */
    public String getSpeed(StatusBean bean) {
        DownloadTask task = getDownloadTaskByID(bean.getId());
        if (task != null) {
            return StringUtils.formatSize(task.getSpeed());
        } else {
            return "";
        }
    }

    public String getStatusString(StatusBean bean) {
        if (PackageUtil.isInstalled(bean.getPackageName(), bean.getPackageCode())) {
            return "打开";
        } else {
            DownloadTask task = getDownloadTaskByID(bean.getId());
            if (task != null) {
                switch (task.getStatus()) {
                    case PAUSE:
                    case PAUSE_MANUAL:

                        // Both pause statuses use the info's manual-pause flag, not the status: an
                        // automatic pause (flag 0) while off Wi-Fi gets the wait-for-Wi-Fi label,
                        // every other pause the resume label.
                        if (task.getDownloadInfo().getManualPause() == 0 && !DownLoadManager.isWIFI) {
                            return "等Wi-Fi";
                        } else {
                            return "继续";
                        }
                    case RUNNING:
                        // An unknown length (0 or less) shows 0% and avoids dividing by zero.
                        if (task.getDownloadInfo().getDownloadBreakpoint().getContent_length() <= 0) {
                            return "0%";
                        }
                        // Divides as double, then truncates: offset 2,999,999 of length 10,000,000
                        // gives 29.99999, shown as 29%.
                        return ((int) ((double) task.getDownloadInfo().getDownloadBreakpoint().getCurrent_offset() / task.getDownloadInfo().getDownloadBreakpoint().getContent_length() * 100)) + "%";
                    case PENDING:
                        return "等待中";
                    case INSTALLED:
                        return "打开";

                    case COMPLETE:
                        return "安装";

                }

            }
            // Reached with no task, and with status NONE, which no case above handles.
            return "下载";
        }
    }

    /**
     * Bytes still to download. For example, length 10,000,000 at offset 4,000,000 gives 6,000,000.
     * When the length is unknown (0 or less), the app's size string is parsed instead. With
     * neither the result is 0. With no task (not downloaded yet) it is the bean's whole size.
     */
    public long getLeastFlow(StatusBean bean) {
        DownloadTask task = getDownloadTaskByID(bean.getId());
        if (task == null) return bean.getContentLength();
        long totoalFlow = task.getDownloadInfo().getDownloadBreakpoint().getContent_length();
        long currentFlow = task.getDownloadInfo().getDownloadBreakpoint().getCurrent_offset();

        if (totoalFlow > 0) {

            return totoalFlow - currentFlow;
        } else if (!TextUtils.isEmpty(task.getDownloadInfo().getAppInfoBean().getSize())) {
            return StringUtils.formatSizeReverse(task.getDownloadInfo().getAppInfoBean().getSize()) - currentFlow;
        } else {
            return 0;
        }

    }

    /**
     * Paused tasks get the second background, completed ones the third, and everything else,
     * including no task and NONE, the first.
     */
    public int getButtonBg(StatusBean bean) {
        DownloadTask task = getDownloadTaskByID(bean.getId());
        if (task == null) {
            return R.drawable.view_down_round_color1;
        } else {
            switch (task.getStatus()) {
                case RUNNING:
                    return R.drawable.view_down_round_color1;

                case PAUSE:
                case PAUSE_MANUAL:
                    return R.drawable.view_down_round_color2;
                case INSTALLED:

                    return R.drawable.view_down_round_color1;
                case COMPLETE:
                    return R.drawable.view_down_round_color3;
                case PENDING:
                    return R.drawable.view_down_round_color1;
            }
            return R.drawable.view_down_round_color1;
        }
    }

    /**
     * Uses the same status-to-variant mapping as getButtonBg, so text colour and background always
     * change together.
     */
    public int getButtonColor(StatusBean bean) {
        DownloadTask task = getDownloadTaskByID(bean.getId());
        if (task == null) {
            return PCApplication.app.getResources().getColor(R.color.download_text_color1);
        } else {
            switch (task.getStatus()) {

                case RUNNING:
                    return PCApplication.app.getResources().getColor(R.color.download_text_color1);
                case PAUSE:
                case PAUSE_MANUAL:
                    return PCApplication.app.getResources().getColor(R.color.download_text_color2);
                case INSTALLED:

                    return PCApplication.app.getResources().getColor(R.color.download_text_color1);
                case COMPLETE:
                    return PCApplication.app.getResources().getColor(R.color.download_text_color3);
                case PENDING:
                    return PCApplication.app.getResources().getColor(R.color.download_text_color1);
            }
            return PCApplication.app.getResources().getColor(R.color.download_text_color1);
        }
    }

}
