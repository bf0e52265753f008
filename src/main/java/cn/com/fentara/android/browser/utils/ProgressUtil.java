/*
 * Turns a download record's numeric status into the look of its progress ring and button text, and
 * turns button clicks into download, resume, install or launch actions. The click handlers branch
 * on the record's status; download paths pass through the setting check in DownloadSettingUtil
 * before DownloadUtils.onClickDown. Install clicks fall back to a reset and re-download when the
 * saved package file is missing. Database reads for install status and list syncing run on
 * background threads and post their results to the activity's UI thread. Text colours are static
 * state: plain colours must be loaded by initColor, and colour lists are cached on first use.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.common.widget.RoundProgressBar;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;
import com.example.tuesday.down.PoolManger;
import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 
 * Description : 下载进度工具类 
 * 
 ******************************************************************************/
public class ProgressUtil {

	/**
	 * Passed as the request code to checkFileOrPackageIsExits; only this value together with an
	 * existing saved file leads to installation.
	 */
	public final static int ACTION_INSTALL_APP = 3;// 安装应用的事件
	public final static int ACTION_LUNCH_APP = 4;// 启动应用的事件
	/**
	 * Plain text colours used by setTextColor for list rows; they stay 0 until initColor has run.
	 */
	private static int greenColor;
	private static int yellowColor;
	private static int grayColor;
	private static int blueColor;
	/**
	 * Created lazily from the resources of the first activity passed to upDataViews, then reused
	 * by every later call and every activity.
	 */
	private static ColorStateList greColorStateList, yellowColorStateList,
			blueColorStateList;

	/**
	 * Writes the computed percent back into the bean, so code that later reads bean.getPercent()
	 * sees the value shown on the ring; nothing changes when the ring is null.
	 */
	private static void initProgressStatus(RoundProgressBar ivRight,
			DownloadFile bean) {
		int status = bean.getStatus();
		if (ivRight != null) {
			ivRight.setStatus(status);
			bean.setPercent(DownloadUtils.getPercent(bean.getCurrentLength(),
					bean.getTotalLength()));
			ivRight.setProgress(bean.getPercent());
		}
	}

	/**
	 * Refreshes the ring and the button text for one record: isListView selects plain list colours
	 * or tinted grid-style buttons with a drawable background.
	 */
	public static void upDataViews(RoundProgressBar ivRight, Activity activity,
			DownloadFile bean, TextView tv, boolean isListView,
			boolean isShowPercent) {
		initProgressStatus(ivRight, bean);
		if (tv != null) {
			// A percent label appears only when percent display is requested, some bytes exist,
			// the status is 2 and the view is not a list; every other case shows the status label.
			if (isShowPercent && bean.getCurrentLength() > 0
					&& bean.getStatus() == 2
					&& !isListView) {
				tv.setText(new StringBuilder(String.valueOf(DownloadUtils
						.getPercent(bean.getCurrentLength(),
								bean.getTotalLength()))).append("%").toString());
			} else {
				tv.setText(DownloadUtils.getDisplayFromStatus(bean.getStatus()));
			}
			if (!isListView) {
				// Statuses 4 and 5 share green, -1 is yellow, and every other status, including 0
				// to 3, falls to blue.
				if (bean.getStatus() == 5
						|| bean.getStatus() == 4) {
					if (greColorStateList == null) {
						greColorStateList = activity
								.getResources()
								.getColorStateList(
										R.color.textview_text_color_green);
					}
					tv.setTextColor(greColorStateList);
					tv.setBackgroundResource(R.drawable.textview_text_drawable_green);
				} else {
					if (bean.getStatus() == -1) {
						if (yellowColorStateList == null) {
							yellowColorStateList = activity
									.getResources()
									.getColorStateList(
											R.color.textview_text_color_yellow);
						}
						tv.setTextColor(yellowColorStateList);
						tv.setBackgroundResource(R.drawable.textview_text_drawable_yellow);
					} else {
						if (blueColorStateList == null) {
							blueColorStateList = activity
									.getResources()
									.getColorStateList(
											R.color.textview_text_color_blue);
						}
						tv.setTextColor(blueColorStateList);
						tv.setBackgroundResource(R.drawable.textview_text_drawable_blue);
					}
				}
			} else {
				setTextColor(tv, bean, activity);
			}
		}
	}

	/**
	 * Statuses outside -1 to 5 match no case and leave the current colour unchanged; the colours
	 * are the ones loaded by initColor.
	 */
	public static void setTextColor(TextView tv, DownloadFile bean,
			Context context) {
		if (tv != null) {
			switch (bean.getStatus()) {
			case -1:
				tv.setTextColor(yellowColor);
				break;
			case 0:
				tv.setTextColor(blueColor);
				break;
			case 1:
				tv.setTextColor(grayColor);
				break;
			case 2:
				tv.setTextColor(blueColor);
				break;
			case 3:
				tv.setTextColor(blueColor);
				break;
			case 4:
				tv.setTextColor(greenColor);
				break;
			case 5:
				tv.setTextColor(greenColor);
				break;
			}
		}
	}

	/**
	 * 软件详情列表项下载按钮点击事件
	 * 
	 * @param ivRight
	 *            下载进度条
	 * @param activity
	 *            所绑定的Activity
	 * @param bean
	 *            下载/安装的实体类
	 * @param tv
	 *            所绑定的textView
	 * @param countId
	 *            下载标签
	 * @param lunchAppListener
	 *            启动应用时的回调接口方法
	 * 
	 */
	public static void listViewClickProgressAction(RoundProgressBar ivRight,
			Activity activity, DownloadFile bean, TextView tv, int countId,
			LunchAppListener lunchAppListener) {
		// The first chain handles the start-type actions; statuses 0 and -1 both start a download,
		// record an analytics event and bump the counter for countId.
		if (bean != null
				&& bean.getStatus() == 0) {// 正常点击下载
			reDownload(ivRight, activity, bean, tv);
			Mofang.onEvent(activity, "download_click", bean.getName());
			CountUtils.incCounterAsyn(countId);
			Logs.v("event", "正常下载");
		} else if (bean.getStatus() == 2) {// 暂停下载
			DownloadUtils.startDownloadService(activity, bean);
		} else if (bean.getStatus() == 4) {// 进行安装
			checkFileOrPackageIsExits(ivRight, activity, bean, tv,
					ACTION_INSTALL_APP);
		} else if (bean.getStatus() == -1) {// 更新下载
			reDownload(ivRight, activity, bean, tv);
			Mofang.onEvent(activity, "download_click", bean.getName());
			Logs.v("event", "更新下载");
			CountUtils.incCounterAsyn(countId);
		}
		// Separate from the chain above, so the status is read again after that chain has run; 3
		// repeats the download start with the stored percent, and 5 launches the app.
		if (bean.getStatus() == 3) {// 再次被点击
			if (DownloadSettingUtil.canDownload(activity)) {
				if (tv != null) {
					tv.setTextColor(activity.getResources().getColor(
							R.color.button_text_color_gray));
					tv.setText(DownloadUtils.getDisplayClickStatus(bean
							.getStatus()));
				}
				// Status 1 is drawn on the ring at once, before onClickDown runs.
				ivRight.setStatus(1);
				ivRight.setProgress(bean.getPercent());
				DownloadUtils.onClickDown(activity, bean);
			}
		} else if (bean.getStatus() == 5) { // 启动应用程序
			luachApp(activity, bean, lunchAppListener);
		}
	}

	/**
	 * 启动程序(推荐首页)
	 * 
	 * @param activity
	 *            绑定在此页面下
	 * @param bean
	 *            启动应用的信息实体
	 */
	public static void luachApp(final Activity activity,
			final DownloadFile bean) {
		// The install check runs on a new thread; only the launch intent is built and started on
		// the UI thread, with request code 22.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean installed = PackageUtil.isInstalled(bean.getPakgeName(),
						bean.getVersionCode());
				if (!installed) {
					ToastUtils.show(activity, "该应用未安装或已被卸载", Toast.LENGTH_LONG);
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent = activity.getPackageManager()
									.getLaunchIntentForPackage(
											bean.getPakgeName());
							if (intent != null) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivityForResult(intent, 22);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 启动程序(应用详情页面)
	 * 
	 * @param activity
	 *            绑定在某一Activity中执行
	 * @param bean
	 *            启动的应用的信息实体
	 * @param lunchAppListener
	 *            启动应用成功/失败时的回调接口
	 */
	public static void luachApp(final Activity activity,
			final DownloadFile bean, final LunchAppListener lunchAppListener) {
		// Unlike the two-argument version, the install check runs on the caller's thread and
		// failure is reported through the listener.
		if (activity == null || bean == null) {
			return;
		}
		boolean isCanLunch = true;
		boolean installed = PackageUtil.isInstalled(bean.getPakgeName(),
				bean.getVersionCode());
		if (!installed) {
			isCanLunch = false;
			ToastUtils.show(activity, "该应用未安装或已被卸载", Toast.LENGTH_LONG);
			// After the failure toast the full download table is reloaded, so the bean can be
			// refreshed from the stored rows before lunchFailure is called.
			syncDataBase(new DataBaseListener() {

				@Override
				public void updataItem(List<DownloadFile> downloadFiles) {
					for (DownloadFile downloadFile : downloadFiles) {
						// ParserDowloadFileUtil.getDownloadFile is called with the bean and the
						// whole list once for each row whose id equals the bean's id.
						if (downloadFile.getId().equals(bean.getId())) {
							ParserDowloadFileUtil.getDownloadFile(bean,
									downloadFiles);
						}
					}
					// syncDataBase already delivers this callback on the UI thread; posting again
					// queues lunchFailure to run after the current callback returns.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (lunchAppListener != null) {
								lunchAppListener.lunchFailure();
							}
						}
					});
				}
			}, activity);
		}
		if (isCanLunch) {
			startLunchApp(activity, bean);
		}
	}

	/**
	 * 真正执行启动应用代码
	 * 
	 * @param activity
	 *            在某一页面下执行
	 * @param bean
	 *            应用程序的信息实体
	 */
	private static void startLunchApp(final Activity activity,
			final DownloadFile bean) {
		// Returns quietly on null input; getLaunchIntentForPackage yields null for a package with
		// no launchable activity, and then nothing starts.
		if (activity == null || bean == null || bean.getPakgeName() == null) {
			return;
		}
		Intent intent = new Intent();
		intent = activity.getPackageManager().getLaunchIntentForPackage(
				bean.getPakgeName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(intent, 22);
		}
	}

	/**
	 * 检查文件或是文件是否存在
	 * 
	 * @param ivRight
	 *            进度条对象
	 * @param activity
	 *            在某一Activity页面下执行
	 * @param bean
	 *            下载应用的信息实体
	 * @param tv
	 *            应用程序的点击事件（下载/安装）
	 * @param required
	 *            点击事件请求码
	 */
	private static void checkFileOrPackageIsExits(RoundProgressBar ivRight,
			Activity activity, DownloadFile bean, TextView tv, int required) {
		// Any other request code, or a missing file at the save path, goes to the reset and
		// re-download path.
		if (required == ACTION_INSTALL_APP
				&& new File(bean.getSavePath()).exists()) {
			installApp(activity, bean);
		} else {
			reDownLoadApp(ivRight, activity, bean, tv);
		}
	}

	/**
	 * 重新下载应用
	 * 
	 * @param ivRight
	 *            进度条对象
	 * @param activity
	 *            某一Activity页面下执行
	 * @param bean
	 *            重新下载的应用的信息实体
	 * @param tv
	 *            点击事件
	 */
	private static void reDownLoadApp(RoundProgressBar ivRight,
			Activity activity, DownloadFile bean, TextView tv) {
		// The stored record is reset to status 0 with zero bytes and written back before
		// downloading, so the new download starts from nothing.
		ToastUtils.showCenter(activity,
				"安装包已被删除" + "需要重新下载", Toast.LENGTH_LONG);
		bean.setStatus(0);
		DownloadDBOperate dbOperate = new DownloadDBOperate(activity);
		bean.setCurrentLength(0);
		dbOperate.update(bean);
		// The grid path passes no ring, so the overload that never touches a ring is chosen.
		if (ivRight != null) {
			reDownload(ivRight, activity, bean, tv);
		} else {
			reDownload(activity, bean, tv);
		}
	}

	/**
	 * 安装应用程序
	 * 
	 * @param context
	 *            指定的上下文
	 * @param bean
	 *            安装应用程序的信息实体
	 */
	public synchronized static void installApp(Context context,
			DownloadFile bean) {
		Logs.i("msg", "即将安装的包名:" + bean.getPakgeName());
		// Opens the saved file with the package archive MIME type so the system installer handles
		// it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(bean.getSavePath())),
				"application/vnd.android.package-archive");
		// An Activity starts the installer with request code 2; a Service must add
		// FLAG_ACTIVITY_NEW_TASK because it has no task of its own; any other context type starts
		// nothing.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 2);
		} else if (context instanceof Service) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Service) context).startActivity(intent);
		}
	}

	/**
	 * 重新下载服务
	 * 
	 * @param ivRight
	 *            进度条对象
	 * @param activity
	 *            某一Activity页面下执行
	 * @param bean
	 *            重新下载应用的信息实体
	 * @param tv
	 *            点击事件
	 */
	private static void reDownload(RoundProgressBar ivRight,
			Activity activity, DownloadFile bean, TextView tv) {
		// Nothing happens when the download settings forbid downloading; otherwise the text turns
		// grey and the ring shows status 1, the same grey that setTextColor uses for status 1.
		if (DownloadSettingUtil.canDownload(activity)) {
			if (tv != null) {
				tv.setTextColor(activity.getResources().getColor(
						R.color.button_text_color_gray));
				tv.setText(DownloadUtils.getDisplayClickStatus(bean.getStatus()));
			}
			ivRight.setStatus(1);
			DownloadUtils.onClickDown(activity, bean);
		}
	}

	/**
	 * 重新下载服务
	 * 
	 * @param activity
	 *            某一Activity页面下执行
	 * @param bean
	 *            重新下载应用的信息实体
	 * @param tv
	 *            点击事件
	 */
	private static void reDownload(Activity activity, DownloadFile bean,
			TextView tv) {
		// Ring-free form used by the grid and the shared click listener; it changes only the
		// button text, not its colour.
		if (DownloadSettingUtil.canDownload(activity)) {
			if (tv != null) {
				tv.setText(DownloadUtils.getDisplayClickStatus(bean.getStatus()));
			}
			PoolManger.getInstance().getWorkQueueSize();
			DownloadUtils.onClickDown(activity, bean);
		}
	}

	/**
	 * 推荐首页的下载/暂停/恢复/安装/打开按钮单击响应事件
	 * 
	 * @param tv
	 *            点击事件
	 * @param bean
	 *            下载/安装应用程序的信息实体
	 * @param activity
	 *            某一Activity页面下执行
	 * @param countId
	 *            下载标签
	 * @param lunchAppListener
	 *            判断启动应用失败的监听方法
	 * 
	 */
	public static void gridViewClickAction(TextView tv, DownloadFile bean,
			Activity activity, int countId, LunchAppListener lunchAppListener) {
		// Same status dispatch as listViewClickProgressAction, but with no ring, so installs and
		// downloads use the ring-free paths.
		if (bean != null
				&& bean.getStatus() == 0) { // 正常点击下载
			reDownload(activity, bean, tv);
			Logs.v("event", "正常下载");
			Mofang.onEvent(activity, "download_click", bean.getName());
			CountUtils.incCounterAsyn(countId);
		} else if (bean.getStatus() == 2) { // 暂停下载
			DownloadUtils.startDownloadService(activity, bean);
		} else if (bean.getStatus() == 4) { // 进行安装
			checkFileOrPackageIsExits(null, activity, bean, tv,
					ACTION_INSTALL_APP);
		} else if (bean.getStatus() == -1) {// 更新下载
			reDownload(activity, bean, tv);
			Logs.v("event", "更新下载");
			Mofang.onEvent(activity, "download_click", bean.getName());
			CountUtils.incCounterAsyn(countId);
		}

		// Read again after the chain above; status 3 calls onClickDown directly without the
		// settings check that reDownload applies.
		if (bean.getStatus() == 3) {// 再次被点击
			if (tv != null) {
				tv.setText(DownloadUtils
						.getDisplayClickStatus(bean.getStatus()));
			}
			DownloadUtils.onClickDown(activity, bean);
		} else if (bean.getStatus() == 5) { // 启动应用程序
			luachApp(activity, bean, lunchAppListener);
		}
	}

	/**
	 * 跳转到详情页的方法
	 * 
	 * @param downloadFile
	 *            下载信息实体类
	 * @param activity
	 *            绑定在某一Activity上执行
	 * @param countId
	 *            跳转统计标签
	 */
	public static void toAppDetail(DownloadFile downloadFile,
			Activity activity, int countId) {
		// The target screen receives the app id under "id" and the statistics tag under
		// Env.COUNT_ID.
		Bundle bundle = new Bundle();
		bundle.putString("id", downloadFile.getId());
		bundle.putInt(Env.COUNT_ID, countId);
		IntentUtils.startActivity(activity, AppDetailActivity.class, bundle);
	}

	/**
	 * 跳转到详情页的方法
	 * 
	 * @param id
	 *            应用的id
	 * @param activity
	 *            绑定在某一Activity上执行
	 * @param countId
	 *            跳转统计标签
	 */
	public static void toAppDetail(String id, Activity activity, int countId) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt(Env.COUNT_ID, countId);
		IntentUtils.startActivity(activity, AppDetailActivity.class, bundle);
	}

	/**
	 * One listener shared by every bound button; each view must first carry its record, activity,
	 * listener and an Integer count id as tags, since the count id is unboxed to int.
	 */
	static OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gridViewClickAction((TextView) v,
					(DownloadFile) v.getTag(R.id.downloadFile),
					(Activity) v.getTag(R.id.activity),
					(Integer) v.getTag(R.id.count_id),
					(LunchAppListener) v.getTag(R.id.lunch_app_listener));
		}
	};

	/**
	 * 以及推荐位中的下载/安装/打开/暂停/恢复所具有的点击事件
	 * 
	 * @param tv
	 *            被绑定点击事件的控件
	 * @param isShowPercent
	 *            是否显示百分比
	 */
	public static void topicOrNeceButtonClicklistener(final TextView tv,
			boolean isShowPercent) {
		// Only attaches the shared listener; the tags it reads have to be set on the view
		// separately.
		if (tv != null) {
			tv.setOnClickListener(click);
		}
	}

	/**
	 * 初始化颜色资源
	 * 
	 * @param context
	 */
	public static void initColor(Context context) {
		// Must run before setTextColor is used, because the four colour fields are 0 until they
		// are set here.
		greenColor = context.getResources().getColor(
				R.color.button_text_color_green);
		blueColor = context.getResources().getColor(
				R.color.button_text_color_blue);
		grayColor = context.getResources().getColor(
				R.color.button_text_color_gray);
		yellowColor = context.getResources().getColor(
				R.color.button_text_color_yellow);
	}

	/**
	 * 查询数据库并显示到ListView上
	 * 
	 * @param bean
	 *            包名与版本号存在的应用程序
	 * @param context
	 *            应用程序主页
	 * @param position
	 *            列表项位置
	 * @param adapter
	 *            列表适配器
	 * @param convertView
	 *            列表项视图
	 * @param listView
	 *            所绑定的ListView
	 */
	public synchronized static void initInstallStatus(final DownloadFile bean,
			final Activity context, final int position,
			final BaseAdapter adapter, final View convertView,
			final AbsListView listView) {
		// An installed app is marked 5 at once; otherwise the stored status is read on a
		// background thread and the row is rebuilt on the UI thread.
		if (bean != null) {
			if (PackageUtil.isInstalled(bean.getPakgeName(), bean.getVersionCode())) {
				bean.setStatus(5);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final DownloadDBOperate dbOperate = DownloadDBOperate
								.getInstance(context);
						final DownloadFile downloadFile = dbOperate
								.getDownloadFile(bean.getId());
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (downloadFile != null) {
									bean.setStatus(downloadFile.getStatus());
								}
								// Calling getView with the same convertView rebinds that existing
								// row view to the updated bean instead of waiting for a list
								// refresh.
								adapter.getView(position, convertView, listView);
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * 查询数据库并显示到ListView上
	 * 
	 * @param bean
	 *            所绑定的应用程序
	 * @param context
	 *            应用程序主页
	 * @param downloadFiles
	 *            应用程序的集合数据
	 * @param position
	 *            列表项位置
	 */
	public synchronized static void initInstallStatus(DownloadFile bean,
			Activity context, List<DownloadFile> downloadFiles, int position) {
		if (bean != null) {
			// Unlike the other overload, the database read here runs on the caller's thread and
			// copies stored lengths as well as the status.
			int statues = PackageUtil.getApkInstalledStatues(bean.getPakgeName(),
					bean.getVersionCode());
			if (statues == 5) {
				bean.setStatus(statues);
				downloadFiles.set(position, bean);
			} else if (statues == -1
					&& bean.getStatus() == 0) {
				bean.setStatus(-1);
			} else {
				final DownloadDBOperate dbOperate = DownloadDBOperate
						.getInstance(context);
				final DownloadFile downloadFile = dbOperate
						.getDownloadFile(bean.getId());
				if (downloadFile != null) {
					bean.setStatus(downloadFile.getStatus());
					bean.setCurrentLength(downloadFile.getCurrentLength());
					bean.setTotalLength(downloadFile.getTotalLength());
				} else {
					// No stored row means no download has been recorded, so the item goes back to
					// status 0.
					bean.setStatus(0);
				}
			}
		}
	}

	/**
	 * 查询数据库同步到ListView上
	 * 
	 * @param baseListener
	 *            数据库查询完成后的回调接口
	 * @param activity
	 *            应用程序主页
	 */
	public static void syncDataBase(final DataBaseListener baseListener,
			final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DownloadDBOperate dbOperate = DownloadDBOperate
						.getInstance(activity);
				final ArrayList<DownloadFile> allDownloadFile = dbOperate
						.getAllDownloadFile();
				// When the activity is gone or finishing, the rows are dropped and the listener is
				// never called.
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							baseListener.updataItem(allDownloadFile);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 设置下载的百分比数
	 * 
	 * @param currentLength
	 *            （当前的下载量）
	 * @param totalLength
	 *            （全部的下载量）
	 * @return 百分比字符串
	 */
	public static String toPercent(int currentLength, int totalLength) {
		// Negative progress or a total of zero or less gives "0%", which also avoids dividing by
		// zero.
		if (currentLength < 0 || totalLength <= 0) {
			return "0%";
		}
		// Float division, then truncation: 1 of 3 gives 33.33, shown as "33%"; 30 of 120 gives
		// "25%".
		return new StringBuilder(String.valueOf((int) (((float) currentLength / totalLength) * 100)))
				.append("%").toString();
	}

	/**
	 * 判断是否需要重新刷新数据
	 * 
	 * @param onResumeTime
	 *            （程序暂停的时间）
	 * @param listView
	 *            （绑定的ListView）
	 * @param refreshTime
	 *            （刷新时间）
	 * @return 是否已刷新
	 */
	public static boolean isRefresh(long onResumeTime, PullToRefreshListView listView, int refreshTime) {
		boolean isRefresh = false;
		// Both times are floored to whole minutes before subtracting: a pause time of 119,999 ms
		// gives minute 1 and a current time of 300,000 ms gives minute 5, so the difference is 4
		// even though only about 3 minutes passed.
		long beforeTime = onResumeTime / 1000 / 60;
		long currentTime = System.currentTimeMillis() / 1000 / 60;
		Logs.i("msg", "分钟:" + (currentTime - beforeTime));
		if (currentTime - beforeTime >= refreshTime) {
			// The list is scrolled to the top before its header refresh is shown.
			listView.setSelection(0);
			listView.showHeaderAndRefresh();
			isRefresh = true;
			Logs.i("msg", "ListView重新刷新数据");
		}
		return isRefresh;
	}

	/**
	 * 数据库存在回调接口
	 * 
	 */
	public static interface DataBaseListener {
		/**
		 * Receives every stored download row, on the UI thread when called from syncDataBase.
		 */
		public void updataItem(List<DownloadFile> downloadFiles);
	}
}
