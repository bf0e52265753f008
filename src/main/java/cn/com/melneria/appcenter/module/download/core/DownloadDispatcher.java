/*
 * Keeps every download task by id and places it in at most one status bucket (running, pending,
 * paused, finished, installed) next to the map of all tasks. The public doAction is the entry
 * point: each action becomes one or more calls to setStatus, which removes the task from every
 * bucket, inserts it into the bucket for its new status and saves its info. PAUSE_MANUAL,
 * COMPLETE, delete and manual pause-all then call checkRunningSize, which starts the front pending
 * task while fewer than three run. The bucket maps give each task a queue index on insertion, and
 * getSortList orders by that index, so bulk actions and promotion follow queue order. initFromDB
 * rebuilds the buckets from the database, and onInstallEvent moves finished tasks to installed or
 * deletes them.
 */
package cn.com.melneria.appcenter.module.download.core;

import android.text.TextUtils;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.InstallEvent;
import cn.com.melneria.appcenter.common.utils.PackageUtil;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;
import cn.com.melneria.appcenter.module.download.core.info.DownloadSQLiteHelper;

import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadDispatcher {
    private static DownloadDispatcher instance;

    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
            // The maps are created here and not in the constructor, so only the instance returned
            // by getInstance has them.
            instance.allTasks = new ConcurrentHashMap<>();
            instance.readyAsyncTasks = new DownloadConcurrentHashMap<>();
            instance.pauseAsyncTasks = new DownloadConcurrentHashMap<>();
            instance.runningAsyncTasks = new DownloadConcurrentHashMap<>();
            instance.finishingTasks = new DownloadConcurrentHashMap<>();
            instance.installedTasks = new DownloadConcurrentHashMap<>();
        }
        return instance;
    }

    /**
     * Cap on concurrent downloads, checked both by START and by checkRunningSize.
     */
    private final int MAX_RUNNING_TASKS = 3;

    public DownloadDispatcher() {

    }

    /**
     * 所有任务
     */
    private ConcurrentHashMap<Integer, DownloadTask> allTasks;
    /**
     * 等待状态的异步任务
     */
    private DownloadConcurrentHashMap<Integer, DownloadTask> readyAsyncTasks;
    /**
     * 暂停状态的异步任务
     */
    private DownloadConcurrentHashMap<Integer, DownloadTask> pauseAsyncTasks;
    /**
     * 下载状态的异步任务
     */
    private DownloadConcurrentHashMap<Integer, DownloadTask> runningAsyncTasks;
    /**
     * 下载完成的任务
     */
    private DownloadConcurrentHashMap<Integer, DownloadTask> finishingTasks;
    /**
     * 安装完成的任务
     */
    private DownloadConcurrentHashMap<Integer, DownloadTask> installedTasks;

    /**
     * Each status other than NONE maps to one bucket in setStatus; PAUSE and PAUSE_MANUAL share
     * the paused bucket and differ only by the info's manual-pause flag.
     */
    public enum STATUS {
        /**
         * 下载状态
         */
        RUNNING,
        /**
         * 暂停状态
         */
        PAUSE,
        /**
         * 手动设置暂停
         */
        PAUSE_MANUAL,
        /**
         * 等待
         */
        PENDING,
        /**
         * 已安装
         */
        INSTALLED,
        /**
         * 下载完成
         */
        COMPLETE,
        /**
         * 无效（删除或初始化）
         */
        NONE
    }

    /**
     * 安装事件
     *
     * @param event
     */
    public void onInstallEvent(InstallEvent event) {
        // Nothing happens for a null event.
        if (event == null) {
            return;
        }
        // Copies finished and installed tasks into a plain map first, because the delete and
        // setStatus calls below change those buckets while the loop runs.
        HashMap<Integer, DownloadTask> map = new HashMap<>();
        map.putAll(finishingTasks);
        map.putAll(installedTasks);
        for (DownloadTask task : map.values()) {
            // Matches by package name when the installed version is at least the task's: event
            // version 12 matches a task with version code 10 but not one with 15.
            if (event.packageName.equals(task.getDownloadInfo().getAppInfoBean().getPackageName()) && event.packageVersion >= task.getDownloadInfo().getAppInfoBean().getVersionCode()) {
                if (event.isRemoveElseAdd) {
                    // 移除
                    doAction(ACTION.DELETE, task);
                } else {
                    // 安装
                    // 统计安装数据
                    Mofang.onEvent(PCApplication.app, "set_up_count", task.getDownloadInfo().getAppInfoBean().getAppName());
                    // 设置安装成功
                    task.getDownloadInfo().getDownloadBreakpoint().setCurrent_offset(task.getDownloadInfo().getDownloadBreakpoint().getContent_length());
                    // Setting the offset to the length and saving it marks the download as fully
                    // done before the status moves to INSTALLED.
                    task.getDownloadInfo().getDownloadBreakpoint().saveToDB();
                    instance.setStatus(task, DownloadDispatcher.STATUS.INSTALLED);
                    // 安装后删除
                    if (PreferencesUtils.getSettingDelete() && !TextUtils.isEmpty(task.getDownloadInfo().getFileName())) {
                        // The file is looked for under the external cache directory, joined with
                        // the stored file name.
                        File file = new File(Env.externalCacheDir + "/" + task.getDownloadInfo().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                }
            }
        }

    }

    public synchronized void stopDispatcher() {
        // PAUSE_ALL only walks the running and pending buckets, so the id in the bean plays no
        // part in what it pauses.
        doAction(ACTION.PAUSE_ALL, new StatusBean(0));
    }

    /**
     * Assigns the queue index from the task's status and the map's current size just before
     * inserting, so the value must be a DownloadTask. setStatus removes the id from every bucket
     * first, so the size never counts the task itself.
     */
    public static class DownloadConcurrentHashMap<T, V> extends ConcurrentHashMap<T, V> {
        @Override
        public V put(T key, V value) {
            DownloadTask task = (DownloadTask) value;
            switch (task.getStatus()) {
                case PAUSE_MANUAL: // 3000-3999
                    // Manual pauses count down: with two entries present the index is 3999 - 2 - 1
                    // = 3996, so the newest manual pause sorts first.
                    task.getDownloadInfo().setQueueIndex(3999 - this.size() - 1);
                    break;
                case PAUSE: // 2000-2999
                    // Automatic pauses count up from 2001, placing them after pending tasks (1001
                    // and up) and running ones (1 and up).
                    task.getDownloadInfo().setQueueIndex(2000 + this.size() + 1);
                    break;
                case PENDING: // 1000-1999
                    task.getDownloadInfo().setQueueIndex(1000 + this.size() + 1);
                    break;
                case RUNNING: // 1-999
                    task.getDownloadInfo().setQueueIndex(this.size() + 1);
                    break;
                case INSTALLED:
                case COMPLETE:// 4000
                case NONE:
                    // Finished, installed and deleted tasks all share index 4000, so their order
                    // among themselves is not set.
                    task.getDownloadInfo().setQueueIndex(4000);
                    break;
            }
            return super.put(key, value);
        }
    }

    public enum ACTION {
        /**
         * 下载
         */
        START,
        /**
         * 忽略Wi-Fi
         */
        START_WITHOUT_WIFI,

        /**
         * 下载所有
         */
        START_ALL,
        /**
         * 下载所有自动状态
         */
        START_ALL_AUTO,

        /**
         * 下在所有任务（无Wi-Fi提示）
         */
        START_ALL_WITHOUT_WIFI,
        /**
         * 暂停下载
         */
        PAUSE,

        /**
         * 暂停下载
         */
        PAUSE_MANUAL,

        /**
         * 暂停所有下载任务
         */
        PAUSE_ALL,
        /**
         * 暂停所有下载任务(设置为手动暂停)
         */
        PAUSE_ALL_MANUAL,
        /**
         * 删除下载任务
         */
        DELETE,
        /**
         * 删除所有下载任务
         */
        DELETE_ALL,
    }

    /**
     * A null bean falls back to id 0. An id with no task gets a new task built from the bean's
     * logo, name, id and size string; it is not stored until a status is set.
     */
    public synchronized void doAction(ACTION action, StatusBean bean) {
        if (bean == null) {
            bean = new StatusBean(0);
        }
        DownloadTask task = allTasks.get(bean.getId());
        if (task == null) {
            task = new DownloadTask.Builder().setAppLogo(bean.getLogo()).setAppName(bean.getAppName()).setID(bean.getId()).setSize(bean.getContentLengthStr()).build();
        }
        // Saves the info when the task has an app name but no download URL yet.
        if (TextUtils.isEmpty(task.getDownloadInfo().getAppInfoBean().getDownLoadUrl()) && !TextUtils.isEmpty(task.getDownloadInfo().getAppInfoBean().getAppName())) {
            task.getDownloadInfo().saveToDB();
        }
        doAction(action, task);

    }

    /**
     * 设置下载任务的状态
     *
     * @param action
     * @param task
     */
    private synchronized void doAction(ACTION action, DownloadTask task) {
        // Bulk actions call this method again for each task; synchronized methods are reentrant,
        // so the nested calls run under the same lock.
        int id = task.getDownloadInfo().getId();
        switch (action) {
            case START:
                // START is ignored for tasks already running, finished or installed; paused,
                // pending and new tasks go on.
                if (!runningAsyncTasks.containsKey(id) && !finishingTasks.containsKey(id) && !installedTasks.containsKey(id)) {
                    // Off Wi-Fi, a task that needs Wi-Fi is parked as an automatic pause.
                    if (!DownLoadManager.isWIFI && task.isNeedWIFI()) {
                        setStatus(task, STATUS.PAUSE);
                    } else {
                        // A free slot starts the download; with three running the task waits as
                        // pending, and one already pending keeps its queue index.
                        if (runningAsyncTasks.size() < MAX_RUNNING_TASKS) {
                            task.start();
                            setStatus(task, STATUS.RUNNING);
                        } else {
                            if (!readyAsyncTasks.containsKey(id)) {
                                setStatus(task, STATUS.PENDING);
                            }
                        }
                    }
                }
                break;
            case START_ALL:

                // Starts every paused task, manual or automatic, in queue order; once three run,
                // the rest become pending in that same order.
                List<Map.Entry<Integer, DownloadTask>> pauseList = getSortList(pauseAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : pauseList) {
                    //牵涉到线程
                    doAction(ACTION.START, entry.getValue());
                }

                break;

            case START_ALL_AUTO:

                List<Map.Entry<Integer, DownloadTask>> pauseAutoList = getSortList(pauseAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : pauseAutoList) {
                    // Only automatic pauses (flag 0) resume; manual pauses stay paused.
                    if (entry.getValue().getDownloadInfo().getManualPause() == 0) {
                        doAction(ACTION.START, entry.getValue());
                    }
                }
                break;

            case START_WITHOUT_WIFI:
                // Clearing the flag lets START pass the Wi-Fi check; any later pause sets it back
                // to true in setStatus.
                task.setNeedWIFI(false);
                doAction(ACTION.START, task);
                break;

            case START_ALL_WITHOUT_WIFI:
                List<Map.Entry<Integer, DownloadTask>> pauseList2 = getSortList(pauseAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : pauseList2) {
                    //牵涉到线程
                    entry.getValue().setNeedWIFI(false);
                    doAction(ACTION.START, entry.getValue());
                }
                break;
            case PAUSE:
                // A running task is stopped and paused; a pending one only changes status; any
                // other task is left as it is.
                if (runningAsyncTasks.containsKey(id)) {
                    task.pause();
                    setStatus(task, STATUS.PAUSE);
                } else if (readyAsyncTasks.containsKey(id)) {
                    setStatus(task, STATUS.PAUSE);
                }
                break;
            case PAUSE_MANUAL:
                if (runningAsyncTasks.containsKey(id)) {
                    task.pause();
                    setStatus(task, STATUS.PAUSE_MANUAL);
                } else if (readyAsyncTasks.containsKey(id)) {
                    setStatus(task, STATUS.PAUSE_MANUAL);
                }
                break;
            case PAUSE_ALL:

                // Running tasks are paused first; setStatus(PAUSE) never promotes, so the pending
                // tasks are still there to be paused next.
                List<Map.Entry<Integer, DownloadTask>> runList = getSortList(runningAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : runList) {
                    doAction(ACTION.PAUSE, entry.getValue());
                }

                List<Map.Entry<Integer, DownloadTask>> readyList = getSortList(readyAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : readyList) {
                    doAction(ACTION.PAUSE, entry.getValue());
                }

                break;
            case PAUSE_ALL_MANUAL:
                // Pending tasks are paused first, because each PAUSE_MANUAL runs checkRunningSize;
                // with the queue already empty, pausing running tasks cannot start new ones.
                List<Map.Entry<Integer, DownloadTask>> readyListMaunal = getSortList(readyAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : readyListMaunal) {
                    doAction(ACTION.PAUSE_MANUAL, entry.getValue());
                }

                List<Map.Entry<Integer, DownloadTask>> runListMaunal = getSortList(runningAsyncTasks);
                for (Map.Entry<Integer, DownloadTask> entry : runListMaunal) {
                    doAction(ACTION.PAUSE_MANUAL, entry.getValue());
                }

                checkRunningSize();
                break;
            case DELETE:
                // The manual pause stops a running or pending task before its database row and
                // file are removed; status NONE then drops it from every map without saving it,
                // and a freed slot goes to the next pending task.
                doAction(ACTION.PAUSE_MANUAL, task);
                DownloadSQLiteHelper.getInstance().deleteDownloadFile(id);
                File file = new File(task.getDownloadInfo().getFileParent() + "/" + task.getDownloadInfo().getFileName());
                if (file.exists()) {
                    file.delete();
                }
                setStatus(task, STATUS.NONE);
                checkRunningSize();
                break;
            case DELETE_ALL:
                // Only finished and installed tasks are deleted; running, pending and paused ones
                // are kept.
                List<Map.Entry<Integer, DownloadTask>> deleteList = getSortList(finishingTasks);
                for (Map.Entry<Integer, DownloadTask> entry : deleteList) {
                    doAction(ACTION.DELETE, entry.getValue());
                }
                List<Map.Entry<Integer, DownloadTask>> deleteList2 = getSortList(installedTasks);
                for (Map.Entry<Integer, DownloadTask> entry : deleteList2) {
                    doAction(ACTION.DELETE, entry.getValue());
                }
                break;
        }
    }

    /**
     * 将任务添加到任务队列下面（删除）
     *
     * @param task
     * @param status
     */
    private void setStatus(DownloadTask task, STATUS status) {
        // Keeps the rule that a task sits in at most one bucket and that allTasks holds every task
        // that has a status other than NONE.
        int id = task.getDownloadInfo().getId();
        task.setStatus(status);
        // 改变状态和添加到总状态表
        allTasks.put(id, task);

        runningAsyncTasks.remove(id);
        readyAsyncTasks.remove(id);
        pauseAsyncTasks.remove(id);
        finishingTasks.remove(id);
        installedTasks.remove(id);

        switch (status) {
            case RUNNING:
                // Starting a task clears the manual-pause flag.
                runningAsyncTasks.put(id, task);
                task.getDownloadInfo().setManualPause(0);
                break;
            case PAUSE:
                // Both pause kinds restore the Wi-Fi requirement, so a later plain START checks
                // Wi-Fi again.
                task.setNeedWIFI(true);
                task.getDownloadInfo().setManualPause(0);
                pauseAsyncTasks.put(id, task);
                break;
            case PAUSE_MANUAL:
                task.setNeedWIFI(true);
                task.getDownloadInfo().setManualPause(1);
                pauseAsyncTasks.put(id, task);
                // A manual pause may free a running slot, so the front pending task is promoted.
                checkRunningSize();
                break;
            case PENDING:
                readyAsyncTasks.put(id, task);
                task.getDownloadInfo().setManualPause(0);
                break;
            case COMPLETE:
                finishingTasks.put(id, task);
                // A finished download frees a slot for the next pending task.
                checkRunningSize();
                break;
            case INSTALLED:
                installedTasks.put(id, task);
                break;
            case NONE:
                // Deleted tasks leave allTasks too, and, by the check below, are not saved again.
                allTasks.remove(id);
                break;
        }
        if (status != STATUS.NONE) {
            task.getDownloadInfo().saveToDB();
        }
    }

    /**
     * 检查当前运行的线程
     */
    protected void checkRunningSize() {
        // Promotes at most one pending task per call: the one with the smallest queue index,
        // started through START.
        if (runningAsyncTasks.size() < MAX_RUNNING_TASKS) {
            if (readyAsyncTasks.size() > 0) {
                Iterator<Map.Entry<Integer, DownloadTask>> it = getSortList(readyAsyncTasks).iterator();
                if (it.hasNext()) {
                    Map.Entry<Integer, DownloadTask> entry = it.next();
                    doAction(ACTION.START, entry.getValue());
                }
            }
        }
    }

    /**
     * 完成动作
     */
    protected void onComplete(DownloadTask task) {
        // Marking the task complete also lets the next pending task start; the installer opens
        // only when the auto-install setting is on and the file exists under the external cache
        // directory.
        setStatus(task, STATUS.COMPLETE);
        if (PreferencesUtils.getSettingInstall()) {
            File file = new File(Env.externalCacheDir + "/" + task.getDownloadInfo().getFileName());
            if (file.exists()) {
                PackageUtil.start4Install(PCApplication.app, file);
            }
        }
    }

    /**
     * 初始化数据（遍历所有数据库对象，按状态分组，自动开始下载）
     */
    public void initFromDB() {
        // Clears every bucket and rebuilds them from the stored rows, so it replaces any state
        // held in memory.
        ConcurrentHashMap<Integer, DownloadInfo> datas = DownloadSQLiteHelper.getInstance().getAllDownloadFile();
        allTasks.clear();
        runningAsyncTasks.clear();
        readyAsyncTasks.clear();
        pauseAsyncTasks.clear();
        finishingTasks.clear();
        installedTasks.clear();
        List<DownloadTask> manualPause = new ArrayList<>();
        List<Map.Entry<Integer, DownloadInfo>> list = new ArrayList<>(datas.entrySet());
        // Orders the rows by their stored queue index, so running tasks come back first, then
        // pending, then paused ones, and the download slots go to them in that order.
        Collections.sort(list, (o1, o2) -> o1.getValue().getQueueIndex() - o2.getValue().getQueueIndex());
        for (Map.Entry<Integer, DownloadInfo> entry : list) {
            // A row without its app (empty app column) cannot be resumed or shown, and is skipped.
            if (entry.getValue().getAppInfoBean() == null) {
                continue;
            }
            DownloadTask task = new DownloadTask(entry.getValue());
            // Installed packages become INSTALLED, complete files COMPLETE, manual pauses wait for
            // the loop below, and the rest are paused and then started, up to three running.
            if (PackageUtil.isInstalled(task.getDownloadInfo().getAppInfoBean().getPackageName(), task.getDownloadInfo().getAppInfoBean().getVersionCode())) {
                // 设置安装成功
                task.getDownloadInfo().getDownloadBreakpoint().setCurrent_offset(task.getDownloadInfo().getDownloadBreakpoint().getContent_length());
                task.getDownloadInfo().getDownloadBreakpoint().saveToDB();
                setStatus(task, STATUS.INSTALLED);
            } else if (checkFileIntegrity(task)) {// 检查下载文件
                setStatus(task, STATUS.COMPLETE);
            } else if (task.getDownloadInfo().getManualPause() == 1) {
                manualPause.add(task);
            } else {
                setStatus(task, STATUS.PAUSE);
                doAction(DownloadDispatcher.ACTION.START, task);
            }
        }
        // 手动暂停放到返回，保持队列顺序
        for (int i = manualPause.size() - 1; i >= 0; i--) {
            setStatus(manualPause.get(i), STATUS.PAUSE_MANUAL);
        }
    }

    /**
     * 可取消性的检查数据完整性
     *
     * @param task 检测的Task
     * @return 数据是否有效完整
     */
    public boolean checkFileIntegrity(DownloadTask task) {

        // True only when the length is known, the offset equals it, a file name is set and the
        // file exists under the info's parent directory; for example, 5,000,000 of 5,000,000 bytes
        // with the file present.
        return task.getDownloadInfo().getDownloadBreakpoint().getContent_length() > 0 &&
                task.getDownloadInfo().getDownloadBreakpoint().getContent_length() == task.getDownloadInfo().getDownloadBreakpoint().getCurrent_offset()
                && task != null && task.getDownloadInfo() != null
                && !TextUtils.isEmpty(task.getDownloadInfo().getFileName())
                && new File(task.getDownloadInfo().getFileParent() + "/" + task.getDownloadInfo().getFileName()).exists();
    }

    /**
     * 检查所有已完成任务的文件完整性
     */
    public void checkAllCompleteTaskIntegrity() {
        // Walks a copy, because DELETE removes entries from the finished bucket while the loop
        // runs.
        ArrayList<DownloadTask> tmp = new ArrayList<>();
        tmp.addAll(finishingTasks.values());
        for (DownloadTask task : tmp) {
            if (task.getStatus() == STATUS.COMPLETE && !checkFileIntegrity(task)) {
                doAction(ACTION.DELETE, task);
            }
        }
    }

    /**
     * These getters return the live maps, so callers see every later change.
     */
    public ConcurrentHashMap<Integer, DownloadTask> getAllTasks() {
        return allTasks;
    }

    public ConcurrentHashMap<Integer, DownloadTask> getReadyAsyncTasks() {
        return readyAsyncTasks;
    }

    public ConcurrentHashMap<Integer, DownloadTask> getPauseAsyncTasks() {
        return pauseAsyncTasks;
    }

    public ConcurrentHashMap<Integer, DownloadTask> getRunningAsyncTasks() {
        return runningAsyncTasks;
    }

    public ConcurrentHashMap<Integer, DownloadTask> getFinishingTasks() {
        return finishingTasks;
    }

    public ConcurrentHashMap<Integer, DownloadTask> getInstalledTasks() {
        return installedTasks;
    }

    /**
     * Returns a sorted snapshot, smallest queue index first, so loops over it can call doAction,
     * which changes the map.
     */
    private List<Map.Entry<Integer, DownloadTask>> getSortList(DownloadConcurrentHashMap<Integer, DownloadTask> map) {
        List<Map.Entry<Integer, DownloadTask>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, (o1, o2) -> o1.getValue().getDownloadInfo().getQueueIndex() - o2.getValue().getDownloadInfo().getQueueIndex());
        return list;
    }
}
