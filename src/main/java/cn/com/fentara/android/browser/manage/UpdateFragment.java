/*
 * Shows the apps that have updates available and keeps that list in step with downloads, installs
 * and uninstalls. loadData asks UpdateUtil for the list, and getDataHandler copies the result into
 * updateApps, which the adapter displays. The download-progress receiver, the install/uninstall
 * callback and the ignore dialogs all change that same list in place and then notify the adapter.
 * showOrHideView switches the screen between the exception, empty and list states, and the static
 * hasUpdateInfo flag drives the tab badge on MainActivity. Receivers are registered on the first
 * onCreateView and released in onDestroy.
 */
package cn.com.fentara.android.browser.manage;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.adapter.LoadedListAdapter.OnApkErrorListener;
import cn.com.fentara.android.browser.manage.adapter.UpdateListAdapter;
import cn.com.fentara.android.browser.manage.service.UpdateUtil;
import cn.com.fentara.android.browser.manage.service.UpdateUtil.UpdateInfoHandler;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog.OnButtonClickListener;
import cn.com.fentara.android.browser.manage.widget.ManagerListHeader;
import cn.com.fentara.android.browser.model.UpdateAppInfo;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallAndRemoveListener;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.common.config.Env;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadReceiver.ReceiverListener;
import com.example.tuesday.down.DownloadService;
import com.example.tuesday.down.DownloadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新应用展示列表
 * 
 */
public class UpdateFragment extends BaseMultiImgFragment {
	/**
	 * TAG is also the key for registering and unregistering the install/uninstall receiver, so
	 * both calls must pass the same value.
	 */
	private static final String TAG = "UpdateFragment";

	private UpdateListAdapter adapter;
	/**
	 * Shared list that onSuccess hands to the adapter, so its indices equal adapter positions
	 * minus the ListView header count; every mutation must be followed by notifyDataSetChanged.
	 */
	private List<UpdateAppInfo> updateApps;
	private View emptyView;
	private View exceptionView;
	/**
	 * Cached root view, so inflation, listener registration and loading happen once per fragment
	 * instance, not on every onCreateView.
	 */
	private View view;
	private ProgressBar progressBar;
	private ListView listView;
	private TextView bottomButton;
	private ManagerListHeader header;
	private ManageDelDialog updateDialog;
	private UpdateUtil updateUtil;
	/**
	 * Set in onSuccess to whether the loaded list is non-empty.
	 */
	public boolean hasData; // 有更新时加载用户引导

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions count the header row, so the header count is subtracted. With one header,
			// position 1 maps to index 0, and a tap on the header gives -1, which the range check
			// rejects.
			int adjustPostion = position - listView.getHeaderViewsCount();
			if (adjustPostion >= 0
					&& adjustPostion < updateApps.size()) {
				String itemId = updateApps.get(adjustPostion).getId();
				Bundle bundle = new Bundle();
				bundle.putString("id", itemId);
				// The item id is sent together with the COUNT_ID extra at a fixed value.
				bundle.putInt(Env.COUNT_ID, 10076);
				IntentUtils.startActivity(getActivity(), AppDetailActivity.class,
						bundle);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call builds and loads the view; later calls reuse it and detach it from its
		// previous parent so it can be attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.manage_update_fragment, null);
			initView();
			registerListener();
			loadData();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				// This removes every child of the old parent, not only this view.
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image size and placeholder are set here, before onCreateView creates the adapter
		// with imageFetcher.
		setLoadingImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_lis_h),
				R.drawable.app_listview_item_default);
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.update_empty_view);
		exceptionView = view.findViewById(R.id.exceptionView);
		progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
		bottomButton = (TextView) view.findViewById(R.id.bottom_textview);
		header = new ManagerListHeader(getActivity());
		header.setLeftText("可更新");
		header.setRigtText("忽略全部");
		// The header is added before setAdapter, an order that older ListView implementations
		// require.
		listView.addHeaderView(header.getView());
		adapter = new UpdateListAdapter(getActivity(),imageFetcher);
		listView.setAdapter(adapter);
		updateApps = new ArrayList<UpdateAppInfo>();
	}

	private void registerListener() {
		// 批量更新
		bottomButton.setOnClickListener(new OnClickListener() {

			// The flag belongs to this listener, is set before the work and cleared after it, so
			// clicks that arrive while it is set are ignored.
			private boolean isThreadRunning;

			@Override
			public void onClick(View arg0) {
				// 多线程过滤重复点击
				if (!isThreadRunning) {
					isThreadRunning = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Only entries whose status is neither 1 nor 2 are sent. For statuses
							// [0, 1, 2, 4], the entries with 0 and 4 go to updateAllApps.
							if (updateApps != null && updateApps.size() > 0) {
								// 检测网络是否可以更新
								if (DownloadSettingUtil
										.canDownload(getActivity())) {
									List<UpdateAppInfo> list = new ArrayList<UpdateAppInfo>();
									for (int i = 0; i < updateApps.size(); i++) {
										int downloadStatus = updateApps.get(i)
												.getStatus();
										if (downloadStatus != 2
												&& downloadStatus != 1) {
											list.add(updateApps.get(i));
										}
									}
									// If canDownload is false, nothing is started.
									updateAllApps(list);
								}
							}
							isThreadRunning = false;
						}
					}).run();
				}
			}
		});
		// 忽略全部
		header.setRightViewClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing to ignore, no dialog opens.
				if (updateApps == null || updateApps.size() == 0) {
					return;
				}
				// One dialog is shared with the single-item long click, and each show resets its
				// title, message and listener, so confirming acts only on the latest choice.
				if (updateDialog == null) {
					updateDialog = new ManageDelDialog(getActivity());
				}
				updateDialog.setTitle("忽略全部更新");
				updateDialog.setMessage("确定忽略全部更新？");
				updateDialog
						.setOnButtonClickListener(new OnButtonClickListener() {

							@Override
							public void onSureClick() {
								// The ignore records are written before the list is cleared,
								// because the same list object is passed.
								UpdateUtil.addIgnoreData2DB(updateApps);
								updateApps.clear();
								adapter.notifyDataSetChanged();
								setHasUpdateInfo(false);
								showOrHideView(false, true);

							}
						});
				updateDialog.show();
			}
		});
		// 更新删除管理
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is captured when the dialog opens, and confirming removes whatever
				// entry sits at that index at that moment.
				final int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < updateApps.size()) {
					if (updateDialog == null) {
						updateDialog = new ManageDelDialog(getActivity());
					}
					updateDialog.setTitle("忽略更新");
					updateDialog.setMessage("确定忽略此更新？");
					updateDialog
							.setOnButtonClickListener(new OnButtonClickListener() {

								@Override
								public void onSureClick() {
									UpdateUtil.addIgnoreData2DB(updateApps
											.get(index));
									updateApps.remove(index);
									adapter.notifyDataSetChanged();
									header.setLeftNumText(updateApps.size());
									if (updateApps.isEmpty()) {
										// 没有数据时，隐藏批量更新按钮
										setHasUpdateInfo(false);
										showOrHideView(false, true);
									}
								}
							});
					updateDialog.show();
					// Returning true consumes the long press so the item click does not also open
					// the detail page.
					return true;
				}
				return false;
			}
		});

		// 异常页面的点击事件
		exceptionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retry runs the full load again, starting from the loading state.
				UpdateFragment.this.loadData();
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		// 下载、安装、卸载的广播接受者
		IntentFilter f = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
		// Registered on the host activity and paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(downloadReceiver, f);

		DownloadUtils.registerInstallAndUninstallReceiver(installCallBack,
				getActivity(), TAG);
		adapter.setOnApkErrorListener(new OnApkErrorListener() {

			@Override
			public void onApkError(DownloadFile apk) {
				// When the package file is gone and the network allows downloading, the entry is
				// reset to status 1 with length 0, the parent is told to reload it, and only its
				// row is redrawn.
				if (apk != null) {
					Toast t = Toast.makeText(getActivity(), "安装包已被删除需要重新下载", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					if (DownloadSettingUtil.canDownload(getActivity())) { // 判断当前网络
						apk.setStatus(1);
						apk.setCurrentLength(0);
						((ManageMainFragment) getParentFragment())
								.notifyApkReload(apk);
						updateSingleRow(apk);
					}
				}
			}
		});
	}

	// 批量更新下载
	private void updateAllApps(List<UpdateAppInfo> appinfos) {
		// The list travels as a Serializable extra under "downloadfile_list". The caller passes an
		// ArrayList, which satisfies the cast.
		Intent intent = new Intent(getActivity(), DownloadService.class);
		intent.putExtra("downloadfile_list",
				(Serializable) appinfos);
		getActivity().startService(intent);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Only the progress bar stays visible while loading. A new UpdateUtil is made on each
		// load, and onApkDelete uses the most recent one.
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.INVISIBLE);
		exceptionView.setVisibility(View.INVISIBLE);
		bottomButton.setVisibility(View.INVISIBLE);
		updateUtil = new UpdateUtil(getActivity());
		updateUtil.getUpdateInfoFromService(getDataHandler);
	}

	// 获取更新应用数据
	private UpdateInfoHandler getDataHandler = new UpdateInfoHandler() {

		@Override
		public void onSuccess(List<UpdateAppInfo> result) {
			// The list is refilled in place rather than replaced, so every holder of the reference
			// sees the new data.
			if (updateApps == null) {
				updateApps = new ArrayList<UpdateAppInfo>();
			} else {
				updateApps.clear();
			}
			updateApps.addAll(result);
			adapter.setData(updateApps);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.INVISIBLE);
			// The guide appears only when there is data and the parent's tab indicator is on item
			// 1.
			hasData = updateApps.size() == 0 ? false : true;
			if (hasData
					&& ManageMainFragment.tabIndicator.getCurrentItem() == 1) {
				((ManageMainFragment) getParentFragment()).showUpdateGuide();
			}
			// updateApps cannot be null here, so the branch depends only on the size.
			if (updateApps != null && updateApps.size() > 0) {
				setHasUpdateInfo(true);
				showOrHideView(false, false);
			} else {
				setHasUpdateInfo(false);
				showOrHideView(false, true);
			}
		}

		@Override
		public void onFailue() {
			// On failure the current list is left untouched and only the exception view is shown.
			showOrHideView(true, true);
		}
	};

	/**
	 * 应用卸载清理数据
	 * 
	 * @param deletePackages
	 */
	public void onApkDelete(List<String> deletePackages) {
		// Before any load, updateUtil is null and the call does nothing.
		if (updateUtil != null) {
			updateUtil.onApkDelete(getDataHandler, deletePackages);
		}
	}

	/**
	 * 下载进度接收
	 */
	private DownloadReceiver downloadReceiver = new DownloadReceiver(
			new ReceiverListener() {

				// Speed and remaining time are ignored; only the file state is used.
				@Override
				public void receive(DownloadFile downApp, String speed,
						String reminTime) {
					onReceive(downApp);
				}
			});

	/**
	 * 下载进度通知
	 * 
	 * @param downApp
	 */
	private void onReceive(DownloadFile downApp) {
		if (downApp == null || updateApps == null) {
			return;
		}
		// Entries are matched by id, and the loop does not stop, so every entry with that id is
		// updated and the adapter is notified for each one.
		for (int i = 0; i < updateApps.size(); i++) {
			UpdateAppInfo upAppInfo = updateApps.get(i);
			if (upAppInfo.getId().equals(downApp.getId())) {
				// 数据更新
				upAppInfo.setStatus(downApp.getStatus());
				// Loading is cleared only for status 0 or below, or status 4; any other status
				// leaves it as it was.
				if (upAppInfo.getStatus() <= 0 || upAppInfo.getStatus() == 4) {
					upAppInfo.setLoading(false);
				}
				upAppInfo.setTotalLength(downApp.getTotalLength());
				upAppInfo.setCurrentLength(downApp.getCurrentLength());
				upAppInfo.setSavePath(downApp.getSavePath());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 安装回调
	 */
	private InstallAndRemoveListener installCallBack = new InstallAndRemoveListener() {

		@Override
		public void onAddedSuccess(Intent intent, DownloadFile filelist) {
			// 安装后从更新列表删除一行
			if (intent != null
					&& !TextUtils.isEmpty(intent.getDataString())) {
				// "package:com.a.b" becomes "com.a.b".
				String mPackageName = intent.getDataString().replace(
						"package:", "");
				for (int i = 0; i < updateApps.size(); i++) {
					final UpdateAppInfo apk = updateApps.get(i);
					if (apk.getPakgeName().equals(mPackageName)) {
						// The entry is removed only when PackageUtil returns 5 for its version
						// code. Either way the first match returns, so checkUpdate runs only for
						// packages not already in the list.
						if (PackageUtil.getApkInstalledStatues(mPackageName,
								apk.getVersionCode()) == 5) {
							updateApps.remove(i);
							adapter.notifyDataSetChanged();
							header.setLeftNumText(updateApps.size());
						}
						return;
					}
				}
				// For a package not in the list, only the first result is used. It replaces an
				// entry with the same id or is appended, and an append that makes the size 1
				// switches from the empty state to the list.
				new UpdateUtil(getActivity()).checkUpdate(//增量更新添加到更新
						new UpdateInfoHandler() {

							@Override
							public void onSuccess(List<UpdateAppInfo> result) {
								if (result == null || result.size() == 0) {
									return;
								}
								for (int i = 0; i < updateApps.size(); i++) {
									if (updateApps.get(i).getId()
											.equals(result.get(0).getId())) {
										updateApps.set(i, result.get(0));
										adapter.notifyDataSetChanged();
										return;
									}
								}
								updateApps.add(result.get(0));
								adapter.notifyDataSetChanged();
								header.setLeftNumText(updateApps.size());
								if (updateApps.size() == 1) {
									setHasUpdateInfo(true);
									showOrHideView(false, false);
								}
							}

							@Override
							public void onFailue() {
							}
						}, mPackageName);
			}
		}

		@Override
		public void onRemoveSuccess(Intent intent, DownloadFile filelist) {
			// 卸载后在更新表中删除改成
			if (intent != null
					&& !TextUtils.isEmpty(intent.getDataString())) {
				// Unlike the install branch, this one tolerates a null list.
				if (updateApps == null) {
					return;
				}
				String mPackageName = intent.getDataString().replace(
						"package:", "");
				for (int i = 0; i < updateApps.size(); i++) {
					final UpdateAppInfo apk = updateApps.get(i);
					if (apk.getPakgeName().equals(mPackageName)) {
						updateApps.remove(i); // 卸载后删除更新列表
						adapter.notifyDataSetChanged();
						// The visible state is recomputed from the size left after removal.
						if (updateApps.size() > 0) {
							setHasUpdateInfo(true);
							showOrHideView(false, false);
						} else {
							setHasUpdateInfo(false);
							showOrHideView(false, true);
						}
						return;
					}
				}
			}

		}
	};
	/**
	 * 更新列表item UI刷新
	 * 
	 * @param downApp
	 */
	private void updateSingleRow(DownloadFile downApp) {
		String id = downApp.getId();
		// Visible positions map to data indices by subtracting the header count, and child views
		// are indexed from the first visible position. With first=0, last=3 and one header, i runs
		// 0 to 2 and row i is child i+1.
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int count = listView.getHeaderViewsCount();

		for (int i = Math.max(first - count, 0); i <= last - count && listView.getCount() > 0; i++) {
			DownloadFile data = updateApps.get(i);
			if (data != null && id.equals(data.getId())) {
				View view = listView.getChildAt(i + count - first);
				if (i + count <= listView.getCount()) {
					// Calling getView with the existing child view redraws that row without
					// refreshing the whole list.
					adapter.getView(i, view, listView);
				}
				break;
			}
		}
	}

	/**
	 * The exception state takes precedence over the empty state, and only the list state shows the
	 * bottom button and the real count.
	 */
	private void showOrHideView(boolean isException, boolean isEmptyView) {
		if (isException) {// 异常界面
			header.setLeftNumText(0);
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			exceptionView.setVisibility(View.VISIBLE);
			bottomButton.setVisibility(View.INVISIBLE);
		} else if (isEmptyView) {// 空白界面
			header.setLeftNumText(0);
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.INVISIBLE);
			bottomButton.setVisibility(View.INVISIBLE);
		} else {
			header.setLeftNumText(updateApps.size());
			progressBar.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
			exceptionView.setVisibility(View.INVISIBLE);
			bottomButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static, so every instance shares it and hasUpdateInfo() can read it without an instance.
	 */
	private static boolean hasUpdateInfo;

	public static boolean hasUpdateInfo() {
		return hasUpdateInfo;
	}

	private void setHasUpdateInfo(boolean hasInfo) {
		// The flag is stored before the activity check, so it is kept even when the badge cannot
		// be changed.
		if (hasUpdateInfo != hasInfo) {
			hasUpdateInfo = hasInfo;
			if (getActivity() == null || getActivity().isFinishing()) {
				return;//视图不存在不显示tab tag
			}
			// The badge is shown when there are updates or a feedback reply. The cast requires the
			// host to be MainActivity.
			if (hasInfo || ManageMainFragment.hasFeedBackReplay()) {
				((MainActivity) getActivity())
						.setTabMessageTagVisiable(View.VISIBLE);
			} else {
				((MainActivity) getActivity())
						.setTabMessageTagVisiable(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播
		getActivity().unregisterReceiver(downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver(TAG);
	}
}
