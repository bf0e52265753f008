/*
 * Runs app downloads keyed by DownloadFile id and reports their progress. onStart routes each
 * intent to one of four paths: a batch list, a resume after an automatic pause, a single start or
 * delete, or recovery after a process restart. startDownload attaches a listener whose callbacks
 * return into onDownload, onPause, onException, onCancel and onWait. Every one of these reaches
 * updateSend, which broadcasts the file state and refreshes the notification. Downloaders live in
 * downloaderList and are removed on pause and cancel, and all of them are cleared when the network
 * check fails, so a later start creates a fresh one.
 */
package com.example.tuesday.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description The service to download resource
 * 
 */
public class DownloadService extends Service{
	/**
	 * Maps each DownloadFile id to its Downloader, with one entry per id. Resume paths treat an id
	 * with no entry as not running.
	 */
	private Map<String, Downloader> downloaderList;
	/**
	 * One notification shared by all downloads, set lazily in initOnStart and returned for every
	 * key.
	 */
	private Notification notification;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		downloaderList = new HashMap<String, Downloader>();
	}
	
	/**
	 * The default implementation calls onStart, so all intent handling lives there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if (intent != null ) {
			
			//多个DownloadFile
			if (intent.getSerializableExtra(DownloadParams.TRANSFER_DOWNLOADFILE_LIST) != null) {
				final List<DownloadFile> downloadFiles = (List<DownloadFile>) intent.getSerializableExtra(DownloadParams.TRANSFER_DOWNLOADFILE_LIST);
				// One delete flag applies to every file in the list.
				final boolean isDel = intent.getBooleanExtra(DownloadParams.TRANSFER_DEL, false);
				
				// The Handler uses the current thread's looper, so the loop runs later on that
				// same thread, not in the background.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						for (int i = 0; i < downloadFiles.size(); i++) {
							startDownload(downloadFiles.get(i), isDel);
						}
					}
					
				});
			}else{
				//单个DownloadFile
				DownloadFile downloadFile = getDownloadFile(intent);
				
				// When this flag is set, any DownloadFile in the intent is ignored and every
				// auto-paused or waiting row is restarted instead.
				boolean isResume = intent.getBooleanExtra(DownloadParams.TRANSFER_RESUME_PAUSE, false);
				
				if (isResume) {
					//自动暂停之后、继续上次下载
					netResume();
				} else {
					
					if(downloadFile != null){
						//正常下载
						startDownload(downloadFile, intent.getBooleanExtra(DownloadParams.TRANSFER_DEL, false));
					} else {
						// Restart recovery runs only when the intent resolved no DownloadFile.
						if (intent.getBooleanExtra(DownloadParams.TRANSFER_APP_RESUME, false)) {
							//kill 进程后重启恢复，更新数据库状态和界面的显示
							appResume();
						}
					}
		 		}
			}
		}
	}
	
	/**
	 * 断网后自动暂停时获取数据库中的状态,并继续下载
	 */
	private void netResume() {
		Logs.i("ccc", " netResume ");
		
		DownloadDBOperate operate = DownloadDBOperate.getInstance(getApplicationContext());
		// Auto-paused and waiting rows are merged. Ids that already have a Downloader are skipped,
		// so running tasks are not started twice.
		ArrayList<DownloadFile> stop = operate.getPauseFileByStatus(DownloadParams.DOWN_PAUSE_AUTO);
		ArrayList<DownloadFile> wait = operate.getDownloadFileByStatus(DownloadParams.DOWN_WAIT);
		stop.addAll(wait);
		
		for (int i = 0; i < stop.size(); i++) {
			DownloadFile downloadFile = stop.get(i);
			if (getDownloader(downloadFile.getId()) == null) {
				Logs.i("ccc", " null start");
				startDownload(downloadFile, false);
			}
		}
	}
	
	/**
	 * 每次应用起来之后重新恢复界面状态，包括数据库中的状态
	 */
	private void appResume() {
		Logs.i("ccc", " appResume ");

		DownloadDBOperate operate = DownloadDBOperate.getInstance(getApplicationContext());
		ArrayList<DownloadFile> running = operate.getDownloadFileByStatus(DownloadParams.DOWN_RUNNING);
		ArrayList<DownloadFile> wait = operate.getDownloadFileByStatus(DownloadParams.DOWN_WAIT);
		running.addAll(wait);
		
		for (int i = 0, l = running.size(); i < l; i++) {
			DownloadFile downloadFile = running.get(i);
			if (getDownloader(downloadFile.getId()) == null) {
				// After a restart no task is actually running, so rows still marked running are
				// shown as paused. Waiting rows keep their status.
				if (downloadFile.getStatus() == DownloadParams.DOWN_RUNNING) {
					downloadFile.setStatus(DownloadParams.DOWN_PAUSE);
				}
				startDownload(downloadFile, false);
			}
		}
	}
	
	/**
	 * 开始下载
	 * @param downloadFile 需要下载的资源
	 * @param isDelete 是否需要删除
	 */
	private void startDownload(DownloadFile downloadFile,boolean isDelete) {
		//初始化
		initOnStart(downloadFile);
		//设置监听
		downloadFile.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownload(DownloadFile downloadFile, String downloadSpeed, String remainTime) {
				DownloadService.this.onDownload(downloadFile, downloadSpeed, remainTime);
			}
			
			@Override
			public void onPause(DownloadFile downloadFile) {
				DownloadService.this.onPause(downloadFile);
			}
			
			@Override
			public void onException(DownloadFile downloadFile, Exception e) {
				DownloadService.this.onException(downloadFile, e);
			}

			@Override
			public void onCancel(DownloadFile downloadFile) {
				DownloadService.this.onCancel(downloadFile);
			}
			
			@Override
			public void onWait(DownloadFile downloadFile) {
				DownloadService.this.onWait(downloadFile);
			}
		});
		
		// For a non-empty id, initOnStart has just registered a Downloader, so null here comes
		// from an empty id.
		Downloader downLoader = getDownloader(downloadFile.getId());
		if (downLoader != null) {
			//是否删除
			if(isDelete){
				//删除
				if(downloadFile.getStatus() == DownloadParams.DOWN_RUNNING){
					//运行状态的删除
					downLoader.cancel(downloadFile);
				}else if(downloadFile.getStatus() == DownloadParams.DOWN_WAIT){
					//待运行的点击删除
					downLoader.cancel(downloadFile);
					// A waiting file is cancelled on its Downloader and then cleaned up
					// immediately. A running file only gets cancel.
					onCancel(downloadFile);
				}else{
					//其他状态的删除
					onCancel(downloadFile);
				}
			}else{
				//执行下载
				Logs.i("ccc", "excute");
				downLoader.execute(downloadFile);
			}
		} else {
			//返回
			downloadFile.setStatus(DownloadParams.DOWN_PAUSE);
			// onException first pauses the file and shows this message as a toast. It may also
			// drop all downloaders when the network check fails.
			onException(downloadFile, new RuntimeException("下载器异常"));
		}
	}
	
	/**
	 * 开始下载时的初始化，需检查的4个点：
	 * 1.传入的downloadFile是否为空 2.downloadFile的id是否为空 
	 * 3.ID对应的下载器是否存在|downLoader 
	 * 4.ID对应的notiication是否存在|notification 
	 *
	 * @param downloadFile 资源文件
	 */
	private void initOnStart(DownloadFile downloadFile) {
		//1.为空返回
		if (downloadFile == null) {
			return;
		}
		
		String key = downloadFile.getId();
		//2.id为空返回
		if (TextUtils.isEmpty(key)) {
			return;
		}
		
		//3.获取到多线程中的downLoader
		if(getDownloader(key) == null){
			// Repeated starts for the same id reuse the existing Downloader.
			downloaderList.put(key,new Downloader(this));
		}
		
		//4.获取到通知栏的新式加载
		if(getNotification(key) == null){
			// Because getNotification ignores its key, the notification is created only on the
			// first start and then shared by all ids.
			notification = DownloadNFMG
					.getInstance().getNotification(this);
		}
		
		Logs.i("mlgb", "getNotification(id) = " + getNotification(key).hashCode());
	}

	/**
	 * 下载进度更新
	 * @param downloadFile 需要下载的资源
	 * @param downloadSpeed 下载速度
	 * @param remainTime 剩余时间
	 */
	private void onDownload(final DownloadFile downloadFile, final String downloadSpeed,
			final String remainTime) {
		
		//1.downloadFile为空返回
		if (downloadFile == null) {
			return;
		}
		
		//2.ID为空返回
		String key = downloadFile.getId();
		if (TextUtils.isEmpty(key)) {
			return;
		}
		

		//更新信息体
		updateSend(downloadFile,getNotification(key), downloadSpeed, remainTime);
					
	}
	
	/**
	 *  停止下载的进行中
	 * @param downloadFile
	 */
	private void onPause(final DownloadFile downloadFile) {
		//1.DownloadFile为空
		if (downloadFile == null) {
			return;
		}
		
		//2.ID为空时
		String key = downloadFile.getId();
		if (TextUtils.isEmpty(key)) {
			return;
		}
		
		updateSend(downloadFile,getNotification(key), "已暂停", null);
		
		// Dropping the Downloader lets the next start create a new one, and lets netResume treat
		// this id as idle.
		downloaderList.remove(key);
	}
	
	private void onException(final DownloadFile downloadFile, Exception e) {
		// The file is paused even when no exception is given.
		onPause(downloadFile);
		if (e != null) {
			Toast.makeText(getApplication(), e.getMessage(), Toast.LENGTH_SHORT).show();
			
			//2.ID为空时
			if(downloadFile != null){
				String key = downloadFile.getId();
				if(!TextUtils.isEmpty(key)){
					DownloadNFMG.getInstance().showFailNotification(this, getNotification(key), downloadFile);
				}
			}
		}
		
		// 暂时这样处理，停掉线程池，会中断所有线程，再把等待中的改为暂停
		if (!NetworkUtils.canDownloadNoToast(this)) {
			// When downloading is not possible, every Downloader is dropped and queued pool work
			// is cleared. Waiting rows are then set to auto-paused, which matches the
			// DOWN_PAUSE_AUTO query in netResume.
			downloaderList.clear();
			PoolManger.getInstance().clearWorkQueue();
			pauseAllWait();
		}
	}
	
	/**
	 * 等待中的任务变为暂停，更新数据库和通知栏
	 */
	private void pauseAllWait() {
		DownloadDBOperate operate = DownloadDBOperate.getInstance(getApplicationContext());
		ArrayList<DownloadFile> wait = operate.getDownloadFileByStatus(DownloadParams.DOWN_WAIT);
		
		for (int i = 0; i < wait.size(); i++) {
			DownloadFile downloadFile = wait.get(i);
			if (downloadFile != null) {
				String id = downloadFile.getId();
				//不为空
				if(!TextUtils.isEmpty(id)) {
					// 设置为暂停状态,并更新数据库
					downloadFile.setStatus(DownloadParams.DOWN_PAUSE);
					downloadFile.setPauseStatus(DownloadParams.DOWN_PAUSE_AUTO);
					operate.update(downloadFile);
					
					// 并设置更新通知栏状态
					updateSend(downloadFile, getNotification(id), "已暂停", null);
				}
			}
		}
	}
	
	/**
	 * 等待状态
	 * @param downloadFile
	 */
	private void onWait(final DownloadFile downloadFile) {
		if (downloadFile == null || downloadFile == null) {
			return;
		}
		
		//2.ID为空
		String key = downloadFile.getId();
		if(!TextUtils.isEmpty(key)){
			updateSend(downloadFile,getNotification(key), "下载", null);
		}
	}
	
	/**
	 * 下载取消时进行的操作
	 * @param downloadFile
	 */
	private void onCancel(final DownloadFile downloadFile) {
		// This assumes downloadFile is non-null. The Downloader's delete runs only if one is
		// registered.
		Downloader downLoader = getDownloader(downloadFile.getId());
		if (downLoader != null) {
			//删除
			downLoader.delete(this,downloadFile);
		}
		
		int status = PackageUtil.getApkInstalledStatues(downloadFile.getPakgeName(), downloadFile.getVersionCode());
		// The installed-check result is kept only for DOWN_UPDATE or DOWN_NORMAL. Any other
		// result, for example 5 (DOWN_INSTALLED), becomes DOWN_NORMAL.
		if(status == DownloadParams.DOWN_UPDATE || status == DownloadParams.DOWN_NORMAL){
			downloadFile.setStatus(status);
		}else{
			downloadFile.setStatus(DownloadParams.DOWN_NORMAL);
		}
		// updateSend below computes the percent from this zero current length.
		downloadFile.setCurrentLength(0);
		
		//2.ID为空
		String key = downloadFile.getId();
		if(!TextUtils.isEmpty(key)){
			updateSend(downloadFile,getNotification(key), "下载", null);
		}
		
		downloaderList.remove(downloadFile.getId());
		// The notification is cancelled using the id parsed as an int, for example "42" gives
		// cancel(42). This happens only when DownloadUtils.isNumber accepts the id.
		if(DownloadUtils.isNumber(downloadFile.getId())){
			int id = Integer.valueOf(downloadFile.getId());
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
			nm.cancel(id);
		}
	}

	/**
	 * 根据传递过来的key值从等待的下载队列中取到对应的Downloader
	 * @param key
	 * @return
	 */
	private Downloader getDownloader(String key) {
		// Returns null for an empty key or before onCreate has built the map.
		if (downloaderList != null && !TextUtils.isEmpty(key)) {
			return downloaderList.get(key);
		}
		return null;
	}
	
	/**
	 * 获取当前的DownloadFile体
	 */
	private DownloadFile getDownloadFile(Intent intent) {
		DownloadFile downloadFile = null;
		if(intent != null){
			downloadFile = (DownloadFile) intent
					.getSerializableExtra(DownloadParams.TRANSFER_DOWNLOADFILE);
			String key = intent.getStringExtra(DownloadParams.TRANSFER_KEY);
			if(!TextUtils.isEmpty(key)){
				// A file sent in the intent takes priority. The key is used to find the in-memory
				// file of an existing Downloader only when no file was sent.
				if(downloadFile == null){
					if(downloaderList.get(key) != null){
						downloadFile = downloaderList.get(key).getDownloadFile();
					}
				} 
			} 
			Logs.e("mlgb", "获取当前任务的id: " + key);
		}
		return downloadFile;
	}
	
	/**
	 * Method        updateSend 更新通知栏的显示和发送更新UI的广播
	 * @param           downloadFile 传递的实体bean
	 * @param           notification 通知栏
	 * @param           speed 下载速度
	 * @param           life  剩余时间
	 */
	private void updateSend(final DownloadFile downloadFile,Notification notification,String speed,String life){
		
		if(downloadFile != null){
			int percent = DownloadUtils.getPercent(
					downloadFile.getCurrentLength(),
					downloadFile.getTotalLength());
			
			// The percent is stored on the file before broadcasting, so receivers get it inside
			// the serialized object.
			downloadFile.setPercent(percent);
			
			// 广播发送
			Intent i = new Intent(DownloadParams.DOWN_RECEIVER_ACTION);
			// Restricting the broadcast to this app's package keeps the intents inside the app.
			i.setPackage(getPackageName());
			i.putExtra(DownloadParams.TRANSFER_DOWNLOADFILE, downloadFile);
			i.putExtra(DownloadParams.TRANSFER_SPEED, speed);
			i.putExtra(DownloadParams.TRANSFER_LIFE, life);
			sendBroadcast(i);
			
			// 通知栏显示
			DownloadNFMG
					.getInstance().updateNotification(this,notification, downloadFile,percent,speed,life);
			
			//下载完成后自动安装
			if (downloadFile.getStatus() == DownloadParams.DOWN_OVER) {
				// A silent install is tried only when root is available and auto-install is
				// enabled in settings; otherwise the normal install flow runs. Both run on new
				// threads so this callback is not blocked. Every call with DOWN_OVER status starts
				// an install.
				if (InstallUtils.isRoot() && SettingSaveUtil.isAutoInstallApk(this)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							InstallUtils.installSilent(DownloadService.this, downloadFile.getSavePath());
						}
					}).start();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							InstallUtils.installApp(DownloadService.this, downloadFile);
						}
					}).start();
				}
				Logs.i("event","软件安装");
				// Records an install event, using an empty string when the name is null.
				Mofang.onEvent(this, "set_up_count", downloadFile.getName() == null ? "" : downloadFile.getName());
			}
		}
	} 
	
	/**
	 * 获取通知栏的notification
	 * @param key
	 * @return
	 */
	public Notification getNotification(String key){
		// The key is ignored, so every id gets the same notification.
		return notification;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can drive the service only through start intents.
		return null;
	}	
	
}
