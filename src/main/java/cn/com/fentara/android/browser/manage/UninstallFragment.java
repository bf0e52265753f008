/*
 * Lists installed apps that can be uninstalled and lets the user select them and remove them in
 * one go. A background task loads the list, sorts user apps by display name, appends system apps
 * (included only on rooted devices) after them, then asks for each package's size through a hidden
 * PackageManager method reached by reflection. The size callbacks, list clicks, header buttons and
 * install/remove broadcasts all update the shared appInfos list and the selectedCount field. Each
 * change redraws one row or the whole adapter and refreshes the bottom label and header buttons.
 * Confirming a delete uninstalls silently with root, otherwise one system uninstall per selected
 * app.
 */
package cn.com.fentara.android.browser.manage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.inforcenter.LogingDialog;
import cn.com.fentara.android.browser.manage.adapter.UninstallListAdapter;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog;
import cn.com.fentara.android.browser.manage.widget.ManagerListHeader;
import cn.com.fentara.android.browser.model.UninstallAppInfo;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallAndRemoveListener;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;
import com.example.tuesday.down.InstallUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UninstallFragment extends BaseFragment {

    /**
     * Supplies the header's two right-hand buttons: the left one selects all and the right one
     * clears the selection.
     */
    private ManagerListHeader header;
    private TextView bottomTextView;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private UninstallListAdapter adapter;
    private View view;

    /**
     * Shared by the adapter, the click handlers and the broadcast callbacks; list index i maps to
     * ListView position i plus the header count.
     */
    private List<UninstallAppInfo> appInfos;

    /**
     * Used by the loader to keep this app out of its own list.
     */
    private String thisPackageName;
    private ManageDelDialog delDialog;
    private ManageDelDialog sysAppDelDialog;
    /**
     * Selected package names from the latest root uninstall request, kept in a field because the
     * system-app dialog's listener is built once and reads it each time it fires.
     */
    private List<String> sysAppPackageNames;

    /**
     * Count of entries whose selected flag is set; every path that selects, clears or removes an
     * entry adjusts it so the bottom label and header buttons stay correct.
     */
    private int selectedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the list is set up and loaded only on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.manage_uninstall_fragment, null);
            initView();
            registerListener();
            new LoadAppInfo().execute();
        } else {
            // A view can have only one parent, so on later calls the cached view is detached from
            // the old container before it is returned again.
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeAllViewsInLayout();
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            thisPackageName = getActivity().getPackageName();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (TextView) view.findViewById(R.id.update_empty_view);
        // Header views are added before setAdapter, so the header occupies list position 0 and
        // every app row is shifted by one.
        emptyView.setText("暂无可卸载应用");
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        bottomTextView = (TextView) view.findViewById(R.id.bottom_textview);

        header = new ManagerListHeader(getActivity());
        header.getRightTextViewLeft().setText("全选");
        header.getRightTextViewRight().setText("取消选择");
        listView.addHeaderView(header.getView());
        bottomTextView.setText("删除选中项");
        adapter = new UninstallListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void registerListener() {
        listView.setOnItemClickListener(itemClickListener);
        bottomTextView.setOnClickListener(clickListener);
        header.getRightTextViewLeft().setOnClickListener(clickListener);
        header.getRightTextViewRight().setOnClickListener(clickListener);

        // Registered under the tag "UninstallFragment", the same tag onDestroy passes to
        // unregister it.
        DownloadUtils.registerInstallAndUninstallReceiver(new InstallAndRemoveListener() {
            @Override
            public void onAddedSuccess(Intent intent, DownloadFile downloadFile) {
                // The broadcast data string has the form "package:<name>", so stripping the prefix
                // leaves the bare package name.
                String packageName = intent.getDataString().replace("package:", "");
                Logs.v("UninstallFragment", "intent: " + intent.toString());
                if (appInfos != null) {
                    // A package already in the list is ignored, so a repeated broadcast cannot add
                    // a duplicate row.
                    for (int i = 0; i < appInfos.size(); i++) {
                        UninstallAppInfo appInfo = appInfos.get(i);
                        if (appInfo.packageName.equals(packageName)) {
                            return;
                        }
                    }
                    try {
                        PackageInfo p = getActivity().getPackageManager().getPackageInfo(packageName, 0);
                        UninstallAppInfo appInfo = new UninstallAppInfo(p.applicationInfo);
                        appInfo.setVersion(p.versionName);
                        // New installs go to the top of the list, which is shown even if it was empty.
                        appInfos.add(0, appInfo);
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                        // Only the new package's size is queried; its row fills in once the size
                        // callback arrives.
                        queryPackageSize(packageName);
                        setHeaderRightText();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRemoveSuccess(Intent intent, DownloadFile downloadFile) {
                Logs.v("UninstallFragment", "intent: " + intent.toString());
                if (appInfos != null) {
                    for (int i = 0; i < appInfos.size(); i++) {
                        UninstallAppInfo appInfo = appInfos.get(i);
                        if (appInfo.packageName.equals(intent.getDataString().replace("package:", ""))) {
                            // A removed entry that was selected lowers the count before the label
                            // is rebuilt, e.g. 3 selected with one of them removed shows a count
                            // of 2.
                            if (appInfo.isSelected()) {
                                selectedCount--;
                            }
                            bottomTextView.setText("删除选中项");
                            if (selectedCount > 0) {
                                bottomTextView.append("（" + selectedCount + "）");
                            }
                            // Removal happens after the count update because the selected flag is
                            // read from this entry.
                            appInfos.remove(i);
                            if (appInfos.isEmpty()) {
                                listView.setVisibility(View.INVISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            setHeaderRightText();
                            return;
                        }
                    }
                }
            }
        }, getActivity(), "UninstallFragment");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(header.getRightTextViewLeft())) {
                if (appInfos != null) {
                    // Selecting all sets the count straight to the list size instead of counting
                    // the entries one by one.
                    selectedCount = appInfos.size();
                    for (int i = 0; i < appInfos.size(); i++) {
                        appInfos.get(i).setSelected(true);
                    }
                    bottomTextView.setText("删除选中项（" + selectedCount + "）");
                    adapter.notifyDataSetChanged();
                    setHeaderRightText();
                }
            } else if (v.equals(bottomTextView)) {
                uninstallApps();
            } else if (v.equals(header.getRightTextViewRight())) {
                selectedCount = 0;
                for (int i = 0; i < appInfos.size(); i++) {
                    appInfos.get(i).setSelected(false);
                }
                bottomTextView.setText("删除选中项");
                adapter.notifyDataSetChanged();
                setHeaderRightText();
            }
        }
    };

    private void uninstallApps() {
        // With nothing selected the button does nothing, so no dialog appears.
        if (appInfos != null && selectedCount != 0) {
            // The dialog and its listener are created once and reused; the listener reads appInfos
            // when it fires, so later selections still apply.
            if (delDialog == null) {
                delDialog = new ManageDelDialog(getActivity());
                delDialog.setTitle("删除项目");
                delDialog.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {
                    @Override
                    public void onSureClick() {
                        // With root the selection goes through the silent path, otherwise each
                        // selected package gets a normal uninstall request.
                        if (InstallUtils.isRoot()) {
                            uninstallRoot();
                        } else {
                            for (int i = 0; i < appInfos.size(); i++) {
                                UninstallAppInfo app = appInfos.get(i);
                                if (app.isSelected()) {
                                    InstallUtils.uninstallNormal(getActivity(), app.packageName);
                                }
                            }
                        }
                    }
                });
            }
            // The first matching message wins: one selected (even if it is the only app), all
            // selected, or a partial selection, e.g. 3 of 5 selected gives the third message.
            if (selectedCount == 1) {
                delDialog.setMessage("确认删除该项目？");
            } else if (appInfos.size() == selectedCount) {
                delDialog.setMessage("确认删除全部项目？");
            } else {
                delDialog.setMessage("确认删除选中项目？");
            }
            delDialog.show();
        }
    }

    private void uninstallRoot() {
        // Both system and user packages from the selection go into this list; system apps only
        // change whether a warning is shown first.
        final List<String> packageNames = new ArrayList<String>();
        boolean hasSystemApp = false;
        PackageManager pm = getActivity().getPackageManager();
        StringBuilder title = new StringBuilder();
        title.append("检测到系统应用：");
        for (int i = 0; i < appInfos.size(); i++) {
            UninstallAppInfo app = appInfos.get(i);
            if (app.isSelected()) {
                packageNames.add(app.packageName);
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    hasSystemApp = true;
                    // Each system app's label is followed by a separator, so the title lists them
                    // all in list order.
                    title.append(app.loadLabel(pm) + "，");
                }
            }
        }
        // Stored before the dialog may show, so its listener uninstalls exactly this selection.
        sysAppPackageNames = packageNames;
        if (sysAppDelDialog == null) {
            sysAppDelDialog = new ManageDelDialog(getActivity());
            sysAppDelDialog.setMessage("卸载系统软件可能导致手机不稳定，建议谨慎操作。是否继续卸载？");
            sysAppDelDialog.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {
                @Override
                public void onSureClick() {
                    uninstallSilent(sysAppPackageNames);
                }
            });
            sysAppDelDialog.setWeights(1.0F, 2.0F, 1.0F);
            sysAppDelDialog.setTitleLines(1);
        }
        if (hasSystemApp) {
            // Removes the trailing separator left after the last system app's label.
            title.deleteCharAt(title.length() - 1);
            sysAppDelDialog.setTitle(title.toString());
            sysAppDelDialog.show();
        } else {
            // With no system app selected there is no warning and uninstalling starts at once.
            uninstallSilent(packageNames);
        }
    }

    private void uninstallSilent(final List<String> packageNames) {
        // The activity is captured here so the worker thread and the final UI callback use the
        // same one.
        final Activity activity = getActivity();
        final LogingDialog dialog = new LogingDialog(activity);
        dialog.setText("正在卸载...");
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < packageNames.size(); i++) {
                    // A result other than 1 is treated as a failed silent uninstall, and that
                    // package falls back to a normal uninstall request.
                    int result = InstallUtils.uninstallSilent(activity, packageNames.get(i));
                    if (result != 1) {
                        InstallUtils.uninstallNormal(activity, packageNames.get(i));
                    }
                }
                // The progress dialog must be dismissed on the UI thread, so the worker posts that
                // step back once every package has been tried.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so a tap on it is ignored; position 3, for example,
            // toggles appInfos index 2.
            if (position >= 1) {
                UninstallAppInfo app = appInfos.get(position - 1);
                if (app.isSelected()) {
                    app.setSelected(false);
                    selectedCount--;
                } else {
                    app.setSelected(true);
                    selectedCount++;
                }
                adapter.notifyDataSetChanged();
                // The label is rebuilt from scratch and gets the count suffix only when something
                // is selected, e.g. 2 selected gives the base text followed by (2).
                bottomTextView.setText("删除选中项");
                if (selectedCount > 0) {
                    bottomTextView.append("（" + selectedCount + "）");
                }
                setHeaderRightText();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag as registerListener, so the install and remove callbacks stop once the
        // fragment is destroyed.
        DownloadUtils.unregisterInstallAndUninstallReceiver("UninstallFragment");
    }

    /**
     * Shows the clear button only while something is selected and hides select-all once every
     * entry is selected; with an empty list and nothing selected 0 equals 0, so select-all is
     * hidden too.
     */
    private void setHeaderRightText() {
        if (appInfos != null) {
            if (selectedCount > 0) {
                header.getRightTextViewRight().setVisibility(View.VISIBLE);
            } else {
                header.getRightTextViewRight().setVisibility(View.GONE);
            }
            if (selectedCount == appInfos.size()) {
                header.getRightTextViewLeft().setVisibility(View.GONE);
            } else {
                header.getRightTextViewLeft().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the package scan off the UI thread; onPreExecute and onPostExecute switch the progress
     * bar, list and empty view around it.
     */
    private class LoadAppInfo extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            bottomTextView.setText("删除选中项");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Starts as an empty list, so if the query throws the loop below adds nothing and the
            // empty view is shown afterwards.
            List<PackageInfo> allAppInfos = new ArrayList<PackageInfo>();
            try {
                allAppInfos = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
                // The existing list object is reused when present, so the adapter and callbacks
                // keep referring to the same list.
                if (appInfos == null) {
                    appInfos = new ArrayList<UninstallAppInfo>();
                } else {
                    appInfos.clear();
                }
            } catch (Exception e) {
                // Message 1 reaches the handler as a row index, which updateSingleRow redraws if
                // that row is visible.
                refreshLoadedListHandler.sendEmptyMessage(1);
                e.printStackTrace();
            }
            List<UninstallAppInfo> sysAppInfos = new ArrayList<UninstallAppInfo>();
            for (int i = 0; i < allAppInfos.size(); i++) {
                PackageInfo info = allAppInfos.get(i);
                // The package name is filled in here if onCreate ran without an activity.
                if (TextUtils.isEmpty(thisPackageName) && getActivity() != null) {
                    thisPackageName = getActivity().getPackageName();
                }
                // Skips this app and the "android" package; system apps pass the filter only on a
                // rooted device.
                if (!info.packageName.equals(thisPackageName) && !info.packageName.equalsIgnoreCase("android")
                        && (InstallUtils.isRoot() || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)) {
                    UninstallAppInfo uninstallApp = new UninstallAppInfo(info.applicationInfo);
                    uninstallApp.setVersion(info.versionName);
                    // Eligible system apps go into a separate list so they can be appended after
                    // the user apps.
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        sysAppInfos.add(uninstallApp);
                    } else {
                        appInfos.add(uninstallApp);
                    }
                }
            }

            if (appInfos != null && getActivity() != null && getActivity().getPackageManager() != null) {
                ApplicationInfo.DisplayNameComparator comparator = new ApplicationInfo.DisplayNameComparator(getActivity().getPackageManager());
                // Both lists are sorted by display name before joining, so user apps come first
                // alphabetically, then system apps alphabetically.
                Collections.sort(appInfos, comparator);
                Collections.sort(sysAppInfos, comparator);
                appInfos.addAll(sysAppInfos);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Sizes are requested before the list is shown; each result later redraws just its own
            // row.
            queryAllPackageSize();
            adapter.setAppList(appInfos);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.INVISIBLE);
            setHeaderRightText();
            if (appInfos != null && appInfos.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Used for the bulk query; a failed stats request leaves that row's size unset.
         */
        private IPackageStatsObserver.Stub appsSizeObserver = new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                if (succeeded) {
                    showCodeSize(pStats);
                }
            }
        };

        private void queryAllPackageSize() {
            if (appInfos != null && appInfos.size() != 0) {
                // Reflection and the per-package calls run on a separate thread so the UI thread
                // is not held while every package is requested.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            PackageManager pm = getActivity().getPackageManager();
                            // getPackageSizeInfo is hidden, so it is reached by reflection. The
                            // variant taking a user id is tried first. Only a
                            // NoSuchMethodException moves on to the two-argument variant, which
                            // Android 7+ declares on PackageManager itself (found by getMethod);
                            // any other exception stops the loop for all remaining packages.
                            Method getPackageSizeInfo = pm.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                            for (int i = 0; i < appInfos.size(); i++) {
                                String packageName = appInfos.get(i).packageName;
                                if (packageName != null) {
                                    // The user-id argument is the process uid divided by 100000,
                                    // e.g. uid 1010045 gives 10.
                                    getPackageSizeInfo.invoke(pm, packageName, android.os.Process.myUid() / 100000, appsSizeObserver);
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            try {
                                PackageManager pm = getActivity().getPackageManager();
                                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                for (int i = 0; i < appInfos.size(); i++) {
                                    String packageName = appInfos.get(i).packageName;
                                    if (packageName != null) {
                                        getPackageSizeInfo.invoke(pm, packageName, appsSizeObserver);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Used for single-package queries after an install; unlike the bulk observer it shows the
     * stats without checking the success flag.
     */
    private IPackageStatsObserver.Stub packageSizeObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            showCodeSize(pStats);
        }
    };

    /**
     * Shows the package's size in its row. The lookup runs through the handler, so the row is
     * redrawn on the UI thread instead of on the thread that delivers the stats callback.
     */
    private void showCodeSize(final PackageStats pStats) {
        refreshLoadedListHandler.post(new Runnable() {
            @Override
            public void run() {
                // Searches the list at run time, so the row is found at its current index even if
                // entries were inserted or removed since the request.
                for (int i = 0; i < appInfos.size(); i++) {
                    UninstallAppInfo appInfo = appInfos.get(i);
                    if (appInfo.packageName.equals(pStats.packageName)) {
                        // Only the code size is shown, formatted as a readable size string for the
                        // current locale.
                        appInfo.setSize(Formatter.formatFileSize(getActivity(), pStats.codeSize));
                        updateSingleRow(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Queries one package on the calling thread, passing its result to packageSizeObserver.
     */
    private void queryPackageSize(String packageName) {
        if (appInfos != null && appInfos.size() != 0) {
            PackageManager pm = getActivity().getPackageManager();
            // getPackageSizeInfo is hidden; try the variant taking a user id first, then the older one
            try {
                Method getPackageSizeInfo = pm.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                if (packageName != null) {
                    getPackageSizeInfo.invoke(pm, packageName, android.os.Process.myUid() / 100000, packageSizeObserver);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                try {
                    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    if (packageName != null) {
                        getPackageSizeInfo.invoke(pm, packageName, packageSizeObserver);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler refreshLoadedListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's what value is used directly as a list index, not a ListView position.
            updateSingleRow(msg.what);
        }
    };

    /**
     * Redraws one row without notifying the adapter: the list index is shifted by the header count
     * and re-bound only if it is on screen.
     */
    private void updateSingleRow(int position) {
        int start = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        int count = listView.getHeaderViewsCount();
        // With one header view, list index 3 is ListView position 4; if positions 2 to 8 are
        // visible it is child 2.
        int viewPosition = count + position;
        if (viewPosition <= last && viewPosition >= start) {
            View view = listView.getChildAt(viewPosition - start);
            // Passing the existing child as the convert view lets the adapter refill that row in
            // place.
            adapter.getView(position, view, listView);
        }
    }
}
