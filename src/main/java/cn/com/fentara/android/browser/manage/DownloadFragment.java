/*
 * Shows the download-management screen as two lists, tasks still in progress and a history of
 * not-started or finished downloads, both refilled from the download database on every resume.
 * LoadDataTask reads the records off the main thread and sorts them by status into temporary
 * lists. It then merges them into the shared lists loadingFiles and loadedFiles and into the
 * package-name maps. Afterwards, download-progress broadcasts, install/uninstall callbacks and
 * confirmed dialog actions edit those same lists and maps in place. Each edit ends by notifying
 * the matching adapter and calling setListHeightAndNum, which resizes both lists and refreshes the
 * header counts and empty views.
 */
package cn.com.fentara.android.browser.manage;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.manage.adapter.LoadedListAdapter;
import cn.com.fentara.android.browser.manage.adapter.LoadingListAdapter;
import cn.com.fentara.android.browser.manage.service.NotifyUpdateService;
import cn.com.fentara.android.browser.manage.widget.DownloadListView;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog;
import cn.com.fentara.android.browser.manage.widget.ManagerListHeader;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ListHightUtil;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.example.tuesday.down.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理
 */
public class DownloadFragment extends BaseMultiImgFragment {
    /**
     * Action codes passed to showDelDialog; the dialog's confirm handler switches on them to
     * choose what to delete.
     */
    private static final int ACTION_DEL_ALL_HISTORY = 1;
    private static final int ACTION_DEL_SINGAL_HISTORY = 2;
    private static final int ACTION_DEL_LOADING_TASK = 3;
    private static final int ACTION_APK_ERROR = 4;
    private static final String TAG = "DownloadFragment";
    private View view;
    /**
     * Raw list of every record read from the database, assigned on the background thread in
     * LoadDataTask.doInBackground.
     */
    private List<DownloadFile> result;
    /**
     * In-progress tasks, kept newest-first by create time through addLoadingFilesIfNotContain;
     * created once in initView and afterwards only cleared or edited in place.
     */
    private List<DownloadFile> loadingFiles;
    /**
     * History entries (status 0, 4 or 5); created once in initView and afterwards only cleared or
     * edited in place.
     */
    private List<DownloadFile> loadedFiles;
    /**
     * Image loader for the history list only; the loading list uses the inherited imageFetcher.
     */
    private ImageFetcher loadedListImageFetcher;
    /**
     * Handles download progress broadcasts. It removes a re-downloaded package from history, drops
     * downloads whose version is already installed, and otherwise updates the loading list (once: a
     * second update would put a finished download in the history twice).
     */
    private DownloadReceiver downloadReceiver = new DownloadReceiver(new DownloadReceiver.ReceiverListener() {
        @Override
        public void receive(DownloadFile downloadFile, String speed, String life) {
            // Runs before the installed-version check, so a history row with the same package and
            // version disappears as soon as any progress for it arrives.
            if (loadedListView != null && loadingListAdapter != null && downloadFile != null) {
                if (loadedPackageNames.containsKey(downloadFile.getPakgeName())) {
                    removeDownloadFile(loadedFiles, downloadFile);
                    loadedPackageNames.remove(downloadFile.getPakgeName());
                    loadedListAdapter.notifyDataSetChanged();
                    setListHeightAndNum();
                }
            }

            if (loadingListView != null && loadingListAdapter != null && downloadFile != null) {
                // Fetches the installed-package list on every broadcast to compare version codes
                // with the incoming download.
                List<PackageInfo> allAppInfos = getActivity().getPackageManager().getInstalledPackages(
                  PackageManager.GET_META_DATA);
                if (loadingPackageNames != null && allAppInfos != null) {
                    for (int i = 0; i < allAppInfos.size(); i++) {
                        if (allAppInfos.get(i).packageName.equals(downloadFile.getPakgeName())) {
                            int downversionCode = downloadFile.getVersionCode();
                            int installedversionCode = allAppInfos.get(i).versionCode;
                            // Example: download versionCode 12, installed versionCode 12, so 12 <=
                            // 12; the task is cancelled, dropped from the loading list, and the
                            // return skips updataLoadingFiles.
                            if (downversionCode <= installedversionCode) {
                                downloader.cancel(downloadFile);
                                loadingFiles.remove(downloadFile);
                                removeDownloadFile(loadingFiles, downloadFile);
                                loadingPackageNames.remove(downloadFile.getPakgeName());
                                loadingListAdapter.notifyDataSetChanged();
                                setListHeightAndNum();
                                return;
                            }
                        }
                    }
                }
                // Reached when the package is not installed or the installed version is older;
                // adds, updates, or moves the task to history.
                updataLoadingFiles(downloadFile);
            }
        }
    });
    /**
     * Package name to version code for history rows; replaced with a new map on each load and used
     * to find a re-downloaded package quickly.
     */
    private Map<String, Integer> loadedPackageNames;
    /**
     * Package name to version code for loading rows; null until the first LoadDataTask runs, which
     * the receiver checks before use.
     */
    private Map<String, Integer> loadingPackageNames;

    private LoadingListAdapter loadingListAdapter;

    private LoadedListAdapter loadedListAdapter;

    private ManagerListHeader loadedListHeader;
    private ManagerListHeader loadingListHeader;
    private DownloadListView loadingListView;
    private DownloadListView loadedListView;
    private Downloader downloader;
    private DownloadDBOperate dbOperate;
    private ManageDelDialog delDialog;
    private View loadingProgress;
    private View contentLayout;
    private View loadingEmptyView;
    private View loadedEmptyView;

    /**
     * The inflated view is cached, so setup and receiver registration run once; on later calls the
     * cached view is detached from its old parent, because a view can have only one parent.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.manage_download_fragment, null);
            initListHeaderView();
            initView();
            registerListener();
        } else {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadedImgSize((int) getResources().getDimension(R.dimen.small_img_list_w),
          (int) getResources().getDimension(R.dimen.small_img_lis_h));
        super.onCreate(savedInstanceState);
        setLoadingImgSize((int) getResources().getDimension(R.dimen.small_img_list_w),
          (int) getResources().getDimension(R.dimen.small_img_lis_h),
          R.drawable.app_listview_item_default);
        // 开启更新检查服务
        getActivity().startService(new Intent(getActivity(), NotifyUpdateService.class));
        loadedListImageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(),
          getChildFragmentManager(), buildParams);
        loadedListImageFetcher.setLoadingImage(R.drawable.app_listview_item_default);

    }
    /**
     * 查找View
     */
    private void initView() {
        loadingProgress = view.findViewById(R.id.loading_progress);
        contentLayout = view.findViewById(R.id.content_layout);
        loadingEmptyView = view.findViewById(R.id.loading_empty_view);
        loadedEmptyView = view.findViewById(R.id.loaded_empty_view);
        loadingListView = (DownloadListView) view.findViewById(R.id.loading_listview);
        loadedListView = (DownloadListView) view.findViewById(R.id.loaded_listview);
        // Each list gets one header at position 0, so the click handlers subtract 1 to get a list
        // index; the headers must exist already, which the call order in onCreateView ensures.
        loadingListView.addHeaderView(loadingListHeader.getView());
        loadedListView.addHeaderView(loadedListHeader.getView());

        loadingListAdapter = new LoadingListAdapter(getActivity(), imageFetcher);
        loadedListAdapter = new LoadedListAdapter(getActivity(), loadedListImageFetcher);
        loadedFiles = new ArrayList<DownloadFile>();
        loadingFiles = new ArrayList<DownloadFile>();
        loadingListView.setAdapter(loadingListAdapter);
        loadedListView.setAdapter(loadedListAdapter);
        // Downloader is used by the receiver to cancel tasks whose version is already installed.
        downloader = new Downloader(getActivity());
       
    }

    /**
     * Builds both list headers and the single delete dialog that every confirmation reuses; must
     * run before initView.
     */
    private void initListHeaderView() {
        loadedListHeader = new ManagerListHeader(getActivity());
        loadingListHeader = new ManagerListHeader(getActivity());
        loadingListHeader.getView().setLayoutParams(
          new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
            AbsListView.LayoutParams.WRAP_CONTENT));
        loadedListHeader.getView().setLayoutParams(
          new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
            AbsListView.LayoutParams.WRAP_CONTENT));

        loadingListHeader.setLeftText("下载任务");

        loadedListHeader.setLeftText("历史任务");
        loadedListHeader.setRigtText("删除历史");
        // One dialog instance for all prompts; showDelDialog replaces its listener each time.
        delDialog = new ManageDelDialog(getActivity());
    }

    /**
     * Registers the receivers here, on the first view creation; onDestroy unregisters both.
     */
    private void registerListener() {
        loadedListView.setOnItemLongClickListener(itemLongClickListener);
        loadingListView.setOnItemLongClickListener(itemLongClickListener);
        loadedListView.setOnItemClickListener(itemClickListener);
        loadingListView.setOnItemClickListener(itemClickListener);
        loadedListHeader.setRightViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "delete history" header button prompts only when there is at least one
                // history row.
                if (loadedFiles != null && loadedFiles.size() > 0) {
                    showDelDialog("删除历史", "确定删除所有下载历史？", ACTION_DEL_ALL_HISTORY, null);
                }
            }
        });

        // 监听系统安装和卸载广播
        registerInstallAndUninstallReceiver();
        // 注册监听下载广播
        IntentFilter intentFilter = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
        getActivity().registerReceiver(downloadReceiver, intentFilter);
        // A missing package file reported by the history adapter is re-downloaded straight away,
        // without the confirm dialog.
        loadedListAdapter.setOnApkErrorListener(new LoadedListAdapter.OnApkErrorListener() {
            @Override
            public void onApkError(DownloadFile downloadFile) {
                if (null != downloadFile && loadedFiles != null ) {
                    // 安装包已被删除,提示后重新下载
                    Toast toast = Toast.makeText(getActivity(), "安装包已被删除需要重新下载", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    reloadApk(downloadFile);
                }

            }
        });
    }

    private void registerInstallAndUninstallReceiver() {
     // 注册系统安装卸载广播
        DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {

            @Override
            public void updataUI() {
                dealWithInAndUninstall();
            }
        }, getActivity(), "DownloadFragment");
    }

    /******* 事件监听器 ****************************************************************/

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Position counts the header row; for example, the first file sits at position 1,
            // which becomes index 0, while a long-press on the header (index -1) returns false and
            // is not consumed.
            position -= 1;
            if (position < 0) {
                return false;
            }
            // The bounds check guards against a click landing after the list shrank; out-of-range
            // rows open no dialog but still consume the press.
            if (parent.equals(loadingListView) && position < loadingFiles.size()) {
                showDelDialog("删除任务", "是否删除该下载任务？", ACTION_DEL_LOADING_TASK, loadingFiles.get(position));
            } else if (parent.equals(loadedListView) && position < loadedFiles.size()) {
                showDelDialog("删除历史", "是否删除该下载历史？", ACTION_DEL_SINGAL_HISTORY, loadedFiles.get(position));
            }
            return true;
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same header offset as the long-press handler; a header click opens nothing.
            position -= 1;
            if (position < 0) {
                return;
            }
            Bundle bundle = new Bundle();
            // Both lists open the app detail page with the record's id and the same count id
            // value.
            if (parent.equals(loadingListView) && position < loadingFiles.size()) {
                bundle.putString("id", loadingFiles.get(position).getId());
                bundle.putInt(Env.COUNT_ID, 10075);
            } else if (parent.equals(loadedListView) && position < loadedFiles.size()) {
                bundle.putString("id", loadedFiles.get(position).getId());
                bundle.putInt(Env.COUNT_ID, 10075);
            }
            IntentUtils.startActivity(getActivity(), AppDetailActivity.class, bundle);
        }
    };

    /******* 动作方法 ****************************************************************/

    /**
     * 加载文件列表任务
     * 
     */
    private void loadData() {
        // Runs on every resume; each run rebuilds both lists from the database.
        new LoadDataTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views and shared lists,
     * while doInBackground fills only temporary lists, so the shared lists are not changed from
     * the worker thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private List<DownloadFile> tmpLoadedFiles;
        private List<DownloadFile> tmpLoadingFiles;
        /**
         * Package name to highest version kept so far in the history temp list; copied into
         * loadedPackageNames when the load finishes.
         */
        private Map<String, Integer> tmpLoadedPackageNames = new HashMap<String, Integer>();

        protected void onPreExecute() {
            loadingProgress.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            // 临时变量
            tmpLoadingFiles = new ArrayList<DownloadFile>();
            tmpLoadedFiles = new ArrayList<DownloadFile>();
            // 重置变量
            loadedFiles.clear();
            loadingPackageNames = new HashMap<String, Integer>();
            loadedPackageNames = new HashMap<String, Integer>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (dbOperate == null) {
                dbOperate = new DownloadDBOperate(getActivity());
            }
            result = dbOperate.getAllDownloadFile();
            for (int i = 0; i < result.size(); i++) {
                DownloadFile data = result.get(i);
                int status = data.getStatus();
                int versionCode = data.getVersionCode();
                String packageName = data.getPakgeName();
                // 状态 0(未开始) 或 4(下载完成) 归入历史列表, 其余归入下载列表
                if (status == 0 || status == 4) {
                    // Example: package p seen at version 5, then a record at version 3, so 5 > 3
                    // and it is skipped; another record at version 5 removes the earlier
                    // same-version entry and replaces it.
                    if (tmpLoadedPackageNames.containsKey(packageName)) {
                        int codeNumber = tmpLoadedPackageNames.get(packageName);
                        if (codeNumber > versionCode) {
                            continue;
                        } else {
                            removeDownloadFile(tmpLoadedFiles, data);
                        }
                    }
                    // 是否安装
                    if (PackageUtil.isInstalled(data.getPakgeName(),data.getVersionCode())) {
                        data.setStatus(5);
                        tmpLoadedFiles.add(data);
                        tmpLoadedPackageNames.put(packageName, versionCode);
                    } else {
                        tmpLoadedFiles.add(data);
                        tmpLoadedPackageNames.put(packageName, versionCode);
                    }
                } else {
                    // Checks the shared loadingPackageNames map, which onPreExecute has just reset
                    // to empty.
                    if (loadingPackageNames.containsKey(packageName)) {
                        int codeNumber = loadingPackageNames.get(packageName);
                        if (codeNumber > versionCode) {
                            continue;
                        } else {
                            removeDownloadFile(tmpLoadingFiles, data);
                        }
                    }
                    tmpLoadingFiles.add(data);
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            loadedFiles.addAll(tmpLoadedFiles);
            loadedPackageNames.putAll(tmpLoadedPackageNames);
            // Each entry goes through addLoadingFilesIfNotContain, which skips ids already
            // present, drops status 0 or below, and inserts by create time.
            for (int i = 0; i < tmpLoadingFiles.size(); i++) {
                addLoadingFilesIfNotContain(tmpLoadingFiles.get(i));
            }

            loadedListAdapter.setData(loadedFiles);
            loadingListAdapter.setData(loadingFiles);

            loadedListAdapter.notifyDataSetChanged();
            loadingListAdapter.notifyDataSetChanged();
            // Must come after the adapters are notified, since list heights are computed from the
            // current children.
            setListHeightAndNum();

            loadingProgress.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 更新正在下载中的列表
     * 
     * @param downloadFile
     */
    private void updataLoadingFiles(DownloadFile downloadFile) {
        // Order is an index for a task already listed, -1 when it was just inserted, and -100 when
        // it was rejected; -100 falls through both branches and changes nothing.
        int order = addLoadingFilesIfNotContain(downloadFile);
        int status = downloadFile.getStatus();
        // Example: total 1000 and current 1000 counts as complete even before the status becomes
        // 4; a total of 0 never counts.
        boolean isCompleteAlready = downloadFile.getTotalLength() > 0
          && downloadFile.getCurrentLength() == downloadFile.getTotalLength();
        if (order >= 0) {
            // 0:未开始, -1:更新
            if (status == 0 || status == -1) {
                return;
            }
            // A finished task moves from loading to history, and both lists are re-measured.
            if (downloadFile.getStatus() == 4 || isCompleteAlready) {
                synchronized (loadingFiles) {
                    loadingFiles.remove(order);
                    loadingPackageNames.remove(downloadFile.getPakgeName());
                }
                loadingListView.setAdapter(loadingListAdapter);
                loadingListAdapter.notifyDataSetChanged();
                setListHeightAndNum();
                // 添加到已下载的列表
                synchronized (loadedFiles) {
                    loadedFiles.add(downloadFile);
                    loadedPackageNames.put(downloadFile.getPakgeName(), downloadFile.getVersionCode());
                }
                loadedListAdapter.notifyDataSetChanged();
                setListHeightAndNum();
            } else {
                // Progress is copied into the object already in the list, then only its visible
                // row is redrawn instead of the whole list.
                DownloadFile fileToSet = loadingFiles.get(order);
                fileToSet.setCurrentLength(downloadFile.getCurrentLength());
                fileToSet.setStatus(downloadFile.getStatus());
                fileToSet.setTotalLength(downloadFile.getTotalLength());
                fileToSet.setSavePath(downloadFile.getSavePath());
                loadingFiles.set(order, fileToSet);
                updateSingleRow(downloadFile);
            }

        } else if (order == -1) {
            // 插入
            loadingListAdapter.notifyDataSetChanged();
            setListHeightAndNum();
        }
    }

    /**
     * 刷新单行
     * 
     * @param downloadFile
     */
    private void updateSingleRow(DownloadFile downloadFile) {
        String taskId = downloadFile.getId();
        int firstVisiblePosition = loadingListView.getFirstVisiblePosition();
        int lastVisiblePosition = loadingListView.getLastVisiblePosition();
        int headerViewsCount = loadingListView.getHeaderViewsCount();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition - headerViewsCount
          && loadingListView.getCount() > 0; i++) {
            DownloadFile file = loadingFiles.get(i);
            if (file != null) {
                if (taskId.equals(file.getId())) {
                    View view = loadingListView.getChildAt(i + headerViewsCount);
                    loadingListAdapter.getView(i, view, loadingListView);
                    return;
                }
            }
        }
    }

    /**
     * 处理应用安装卸载事件队列
     */
    private synchronized void dealWithInAndUninstall() {
        for (int i = 0; i < loadedFiles.size(); i++) {
            DownloadFile file = loadedFiles.get(i);
            boolean isInstalled = PackageUtil.isInstalled(file.getPakgeName(), file.getVersionCode());
            if (isInstalled) {
                file.setStatus(5);
            } else {
                File saveFile = new File(file.getSavePath());
                if (saveFile != null && saveFile.exists()) {
                    file.setStatus(4);
                } else {
                    loadedPackageNames.remove(file.getPakgeName());
                    break;
                }

            }

        }
        if (loadedListAdapter != null) {
            loadedListAdapter.notifyDataSetChanged();
            setListHeightAndNum();
        }
    }

    /**
     * 删除对话框
     * 
     * @param title
     * @param content
     * @param action
     *            动作 1删除所有下载完成的历史 2删除单条历史 3删除单个下载任务 4安装包错误重新下载
     */
    private void showDelDialog(String title, String content, final int action, final DownloadFile downloadFile) {
        delDialog.setTitle(title);
        delDialog.setMessage(content);
        delDialog.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {
            @Override
            public void onSureClick() {
                switch (action) {
                case ACTION_DEL_ALL_HISTORY:
                    // Database rows and files are removed before the in-memory list is cleared,
                    // because deleteAllHistory iterates loadedFiles.
                    deleteAllHistory();
                    loadedFiles.clear();
                    loadedPackageNames.clear();
                    loadedListAdapter.notifyDataSetChanged();
                    setListHeightAndNum();
                    ToastUtils.show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
                    break;
                case ACTION_DEL_SINGAL_HISTORY:
                    deleteHistory(downloadFile);
                    loadedFiles.remove(downloadFile);
                    loadedPackageNames.remove(downloadFile.getPakgeName());
                    loadedListAdapter.notifyDataSetChanged();
                    setListHeightAndNum();
                    ToastUtils.show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
                    break;
                case ACTION_DEL_LOADING_TASK:
                    // Removes the download task first, then the list row, its package name and the
                    // loading height.
                    DownloadUtils.delDownloadTask(getActivity(), downloadFile);
                    synchronized (loadingFiles) {
                        loadingFiles.remove(downloadFile);
                        loadingPackageNames.remove(downloadFile.getPakgeName());
                    }
                    loadingListView.setAdapter(loadingListAdapter);
                    loadingListAdapter.notifyDataSetChanged();
                    setListHeightAndNum();
                    ToastUtils.show(getActivity(), "删除成功", Toast.LENGTH_SHORT);
                    break;
                case ACTION_APK_ERROR:
                    reloadApk(downloadFile);
                    break;
                }
            }

            @Override
            public void onCancelClick() {
                // 不重新下载,删除该条记录
                if (action == ACTION_APK_ERROR) {
                    loadedFiles.remove(downloadFile);
                    loadedPackageNames.remove(downloadFile.getPakgeName());
                    loadedListAdapter.notifyDataSetChanged();
                    setListHeightAndNum();
                }
            }
        });
        delDialog.show();
    }

    /**
     * 重新下载
     * 
     * @param downloadFile
     */
    public void reloadApk(DownloadFile downloadFile) {
        if (DownloadSettingUtil.canDownload(getActivity())) {
            downloadFile.setStatus(1);
            downloadFile.setCurrentLength(0);
            addLoadingFilesIfNotContain(downloadFile);
            DownloadUtils.onClickDown(getActivity(), downloadFile);
        }
        deleteHistory(downloadFile);
        for (int i = 0; i < loadedFiles.size(); i++) {
            if (loadedFiles.get(i).getId().equals(downloadFile.getId())) {
                loadedFiles.remove(i);
                loadedPackageNames.remove(downloadFile.getPakgeName());
                loadedListAdapter.notifyDataSetChanged();
                setListHeightAndNum();
                break;
            }
        }
    }

    /**
     * 删除所有下载历史
     * 
     */
    private void deleteAllHistory() {
        if (dbOperate == null) {
            dbOperate = new DownloadDBOperate(getActivity());
        }

        List<String> deletePackageName = new ArrayList<String>();
        for (int i = 0; i < loadedFiles.size(); i++) {
            DownloadFile data = loadedFiles.get(i);
            if (data.getStatus() == 4) {
                deletePackageName.add(data.getPakgeName());
                DownloadUtils.delDownloadTask(getActivity(), data);
            }
            dbOperate.delete(data.getId());

            File saveFile = new File(data.getSavePath());
            if (saveFile != null) {
                saveFile.delete();
            }
        }
        ((ManageMainFragment) getParentFragment()).notifyApkDelete(deletePackageName);

    }

    /**
     * 删除单条记录
     * 
     * @param data
     */
    private void deleteHistory(DownloadFile data) {
        if (dbOperate == null) {
            dbOperate = new DownloadDBOperate(getActivity());
        }
        dbOperate.delete(data.getId());

        File saveFile = new File(data.getSavePath());
        if (saveFile != null && saveFile.exists()) {
            saveFile.delete();
        }

        if (data.getStatus() == 4) {
            List<String> list = new ArrayList<String>();
            list.add(data.getPakgeName());
            ((ManageMainFragment) getParentFragment()).notifyApkDelete(list);
            DownloadUtils.delDownloadTask(getActivity(), data);
        }
    }

    /**
     * 设置列表的高度数量
     * 
     */
    private synchronized void setListHeightAndNum() {
        if (loadingFiles != null && loadingFiles.size() > 0) {
            loadingEmptyView.setVisibility(View.GONE);
        } else {
            loadingEmptyView.setVisibility(View.VISIBLE);
        }

        if (loadedFiles != null && loadedFiles.size() > 0) {
            loadedEmptyView.setVisibility(View.GONE);
        } else {
            loadedEmptyView.setVisibility(View.VISIBLE);
        }

        ListHightUtil.setListViewHeightBasedOnChildren(loadingListView);
        ListHightUtil.setListViewHeightBasedOnChildren(loadedListView);

        loadingListHeader.setLeftNumText(loadingFiles.size());
        loadedListHeader.setLeftNumText(loadedFiles.size());
    }

    /**
     * 添加到目标列表
     * 
     * @param downloadFile
     * @return 如果不符合规定返回-100，如果复制重复则返回旧数据的位置，新插入返回-1
     */
    private int addLoadingFilesIfNotContain(DownloadFile downloadFile) {
        if (downloadFile == null || loadingFiles == null) {
            return -100;
        }
        int order = -100;
        // 去掉重复的不是新任务的任务
        synchronized (downloadFile.getId()) {
            // The id check runs before the status check, so a task already listed is found even
            // while its status is 0 or -1.
            for (int i = 0; i < loadingFiles.size(); i++) {
                DownloadFile file = loadingFiles.get(i);
                if (downloadFile.getId().equals(file.getId())) {
                    return i;
                }
            }

            // Status 0 or below (not started or update) is never inserted into the loading list.
            if (downloadFile.getStatus() <= 0) {
                return order;
            }

            // 根据创建时间插入
            for (int i = 0; i < loadingFiles.size(); i++) {
                // Status 4 never matches here, so a finished file always falls through to the
                // history branch below.
                if (downloadFile.getStatus() != 4 && loadingFiles.get(i).getCreateTime() < downloadFile.getCreateTime()) {
                    synchronized (loadingFiles) {
                        loadingFiles.add(i, downloadFile);
                        loadingPackageNames.put(downloadFile.getPakgeName(), downloadFile.getVersionCode());
                    }
                    return -1;
                }
            }

            // Reached when no entry is older, or for status 4. Other files are appended at the
            // end. Status 4 goes to the history list instead.
            if (downloadFile.getStatus() != 4) {
                loadingFiles.add(downloadFile);
                loadingPackageNames.put(downloadFile.getPakgeName(), downloadFile.getVersionCode());
            } else {
                loadedFiles.add(downloadFile);
                loadedPackageNames.put(downloadFile.getPakgeName(), downloadFile.getVersionCode());
                loadedListAdapter.notifyDataSetChanged();
            }
            return -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadUtils.unRegistRecveive(getActivity(), downloadReceiver);
        DownloadUtils.unregisterInstallAndUninstallReceiver("DownloadFragment");
    }

    /**
     * 删除列表中与此文件包名和版本号相同的记录
     * 
     * @param downloadFiles
     * @param downloadFile
     */
    private void removeDownloadFile(List<DownloadFile> downloadFiles, DownloadFile downloadFile) {
        if (downloadFiles == null || downloadFile == null || TextUtils.isEmpty(downloadFile.getPakgeName())) {
            return;
        }
        String packageName = downloadFile.getPakgeName();
        int versionCode = downloadFile.getVersionCode();
        for (int i = 0; i < downloadFiles.size(); i++) {
            DownloadFile file = downloadFiles.get(i);
            String pn = file.getPakgeName();
            if (packageName.equals(pn) && versionCode == file.getVersionCode()) {
                downloadFiles.remove(i);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    setListHeightAndNum();
                }
                return;
            }
        }

    }

    /**
     * Turns a status code into the label shown in the lists; an unknown code is shown as its
     * number, so 7 gives "7".
     */
    public static String statusToString(int status) {
        String desc;
        switch (status) {
        case 4:
            desc = "下载完成";
            break;
        case 5:
            desc = "打开";
            break;
        case 0:
            desc = "未开始";
            break;
        case 2:
            desc = "正在下载";
            break;
        case 1:
            desc = "待开始";
            break;
        case 3:
            desc = "暂停";
            break;
        case -1:
            desc = "更新";
            break;
        default:
            desc = status + "";
            break;
        }
        return desc;
    }

    /**
     * Builds a short name and progress text for one record; null gives an empty string.
     */
    public static String downloadToString(DownloadFile downloadFile) {
        if (downloadFile == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("name:");
        builder.append(downloadFile.getName());
        builder.append(", current:");
        builder.append(downloadFile.getCurrentLength());
        builder.append(", total:");
        builder.append(downloadFile.getTotalLength());
        return builder.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadedListAdapter != null) {
            this.loadingFiles.clear();
            this.loadedFiles.clear();
            loadData();
        }
    }
}
