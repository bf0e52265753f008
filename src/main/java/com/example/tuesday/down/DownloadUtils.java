/*
 * Static helpers that tie the download screens to DownloadService and to package install and
 * removal broadcasts. Status codes from -1 to 5 map to button labels. Click and delete helpers
 * send intents to DownloadService carrying a DownloadFile, a key, a delete flag or a resume flag.
 * The registListener variants register DownloadReceiver instances for
 * DownloadParams.DOWN_RECEIVER_ACTION. They either copy progress into a list and redraw one
 * visible row, or rewrite a single TextView, and unRegistRecveive undoes a registration. Install
 * callbacks are kept in map by caller key, and registerSystemReceiver makes sure a runtime
 * InstallAndUninstallReceiver exists for the application.
 */
package com.example.tuesday.down;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.recomment.installreceiver.InstallAndUninstallReceiver;
import cn.com.fentara.android.browser.recomment.listener.InstallAndRemoveListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.common.android.utils.Logs;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadUtils {
	
	/**
	 * Callbacks keyed by the caller's to_key. Registering again under the same key replaces the
	 * earlier callback, and unregisterInstallAndUninstallReceiver removes it.
	 */
	public static Map<String,InstallAndUninstallReceiver.InstallReceive> map=new HashMap<String, InstallAndUninstallReceiver.InstallReceive>();
	/**
	 * One receiver per download id. It is built and registered on the first call, or the first call
	 * after it is unregistered, so it keeps the TextView and DownloadFile from that call.
	 */
	static Map<String,DownloadReceiver> downMap=new HashMap<String, DownloadReceiver>();

	/**
	 * Labels for codes -1 through 5. Any other code, for example 6, falls to default and returns
	 * the empty string, so a TextView given that label goes blank.
	 */
	public   static String getDisplayFromStatus(int status){
		String string="";
		switch (status) {
		case -1:
			string="更新";
			break;
		case 0:
			string="下载";
			break;
		case 1:
			string="待开始";
			break;
		case 2:
			string="暂停";
			break;
		case 3:
			string="已暂停";
			break;
		case 4:
			string="安装";
			break;
		case 5:
			string="打开";
			break;
		default:
			break;
		}
		return string;
	}
	
	/**
	 * Label shown right after a click. Codes -1, 0, 1 and 3 all give "待开始" and 2 gives "已暂停".
	 * Codes 4 and 5 match getDisplayFromStatus, and any other code gives the empty string.
	 */
	public   static String getDisplayClickStatus(int status){
		String string="";
		switch (status) {
		case -1:
			string="待开始";
			break;
		case 0:
			string="待开始";
			break;
		case 1:
			string="待开始";
			break;
		case 2:
			string="已暂停";
			break;
		case 3:
			string="待开始";
			break;
		case 4:
			string="安装";
			break;
		case 5:
			string="打开";
			break;
		default:
			break;
		}
		return string;
	}
	
	/**
	 * Only forwards the file to DownloadService; no status is changed here.
	 */
	public static void onClickDown(Context pContext,DownloadFile pDownloadFile){		
		DownloadUtils.startDownloadService(pContext, pDownloadFile);		
	}
	
	
	/**
	 * Builds and registers a new receiver on every call, and it is not stored in downMap. The
	 * caller owns the returned receiver and must pass it to unRegistRecveive to stop it.
	 * Broadcasts are ignored when listView or adapter is null.
	 */
	public static DownloadReceiver registListener(Activity mContext , final List<DownloadFile> pList,final  AbsListView listView,final BaseAdapter adapter){
		IntentFilter mFilter = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
		DownloadReceiver receive=new DownloadReceiver(new DownloadReceiver.ReceiverListener() {

			@Override
			public void receive(DownloadFile downloadFile, String speed,String life) {	
				if(listView!=null&&adapter!=null&&downloadFile!=null){
					updateList(pList,downloadFile);	
					// The list entry is updated even while the view is hidden, so the next full
					// redraw shows current values; only the row redraw is skipped.
					if(listView.getVisibility()==View.VISIBLE){
						updateSingleRow(listView, adapter, downloadFile);
					}				
				}				
			}		
		});	
		mContext.registerReceiver(receive, mFilter);	
		return receive;
	}	
	
	/**
	 * The receive argument is overwritten, never reused. Java passes the reference by value, so
	 * the caller's variable is unchanged, and only the returned receiver is the one registered.
	 */
	public static DownloadReceiver registListener(Context mContext ,
			final List<DownloadFile> pList,
			final  AbsListView listView,
			final BaseAdapter adapter,DownloadReceiver receive){
		IntentFilter mFilter = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
		receive=new DownloadReceiver(new DownloadReceiver.ReceiverListener() {

			@Override
			public void receive(DownloadFile downloadFile, String speed,String life) {	
				if(listView!=null&&adapter!=null&&downloadFile!=null){
					updateList(pList,downloadFile);	
					if(listView.getVisibility()==View.VISIBLE){
						updateSingleRow(listView, adapter, downloadFile);
					}				
				}				
			}		
		});	
		mContext.registerReceiver(receive, mFilter);	
		return receive;
	}
	
	/**
	 * Dropping the receiver from downMap first lets the next TextView registListener call for that
	 * id build a fresh receiver. values().remove removes only the first entry holding this
	 * receiver. Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered.
	 */
	public static void unRegistRecveive(Context pContext,BroadcastReceiver pDownloadReceiver){		
		downMap.values().remove(pDownloadReceiver);
		if(pDownloadReceiver!=null)
		pContext.unregisterReceiver(pDownloadReceiver);
	}
	

	/**
	 * Shared across calls and overwritten each time a new receiver is built; it is only read
	 * within that same call.
	 */
	private static IntentFilter mFilter;
	/**
	 * data must not be null, because its id is read for the downMap lookup before any null check.
	 */
	public static DownloadReceiver registListener(Context mContext ,final TextView tv,
			final DownloadFile data,final boolean isShowPercent){
		if(downMap.get(data.getId())==null){
			mFilter = new IntentFilter(DownloadParams.DOWN_RECEIVER_ACTION);
			DownloadReceiver receive=new DownloadReceiver(new DownloadReceiver.ReceiverListener() {

				@Override
				public void receive(DownloadFile downloadFile, String speed,String life) {	
					if(tv!=null&&data!=null){
						// Broadcasts for other ids are ignored. Copying status and save path into
						// data keeps the caller's object in step for later clicks.
						if(downloadFile.getId().equals(data.getId())){
							data.setStatus(downloadFile.getStatus());
							data.setSavePath(downloadFile.getSavePath());
							// Percent is shown only in DOWN_RUNNING. For example, 512 of 2048 bytes
							// gives 25%.
							if(downloadFile.getCurrentLength()>0&&isShowPercent&&downloadFile.getStatus() == DownloadParams.DOWN_RUNNING){
								Logs.i("msg", "----------");
								// Integer division truncates, so 1023 of 2048 bytes shows 49%.
								tv.setText(new StringBuilder(String.valueOf(Math.abs(downloadFile.getCurrentLength())*100/Math.abs(downloadFile.getTotalLength()))).append("%").toString());
							}else{
								tv.setText(getDisplayFromStatus(downloadFile.getStatus()));
							}
						}						
					}				
				}		
			});	
			// Stored before registering, and the registration reads the receiver back from the
			// map, which is the one just built.
			downMap.put(data.getId(), receive);
			mContext.registerReceiver(downMap.get(data.getId()), mFilter);	
		}
		return downMap.get(data.getId());
	}
	

	/**
	 * Scans only the visible positions for the first item with the same id and redraws just that
	 * row. For a ListView, the child index is the position minus the first visible position, and
	 * the adapter position subtracts the header count. Example: first visible 10, one header,
	 * match at 12 gives child 2 and adapter position 11. Other AbsListView types fall back to
	 * notifyDataSetChanged.
	 */
	public static void updateSingleRow(AbsListView pListView,BaseAdapter adapter, DownloadFile pDownloadFile){
		if(pListView==null||adapter==null||pDownloadFile==null) return;
		String id=pDownloadFile.getId();
		if(TextUtils.isEmpty(id)) return;
		int start=pListView.getFirstVisiblePosition();
		int last=pListView.getLastVisiblePosition();
		for (int i=start;i<=last&&pListView.getCount()>0;i++) {
			// Every item in the visible range must be a DownloadFile or null; any other type
			// throws ClassCastException.
			DownloadFile rowFile=(DownloadFile) pListView.getItemAtPosition(i);
			if(rowFile!=null&&id.equals(rowFile.getId())){
				View view=pListView.getChildAt(i-start);
				if(pListView instanceof ListView){
					int headerSize=((ListView) pListView).getHeaderViewsCount();
					// The view returned by getView is ignored. The row changes only if the adapter
					// binds the new values into the view passed in, and not into a freshly
					// inflated one.
					adapter.getView(i-headerSize, view, pListView);
				}else{
					adapter.notifyDataSetChanged();
				}			
				break;
			}	
		}
		
	}
	
	/**
	 *  更新单个item
	 *   
	 * */
	public static void updateList(final List<DownloadFile> pList,final DownloadFile pDownloadFile) {
		// Copies current length, status, total length and save path into the first list entry with
		// the same id. The entry is changed in place, and set stores the same object back. With no
		// match the list is unchanged. pDownloadFile must have a non-null id, since equals is
		// called on it.
		if(pList==null||pDownloadFile==null) return;
		int len=pList.size();
		DownloadFile  downloadFile=null;
		for (int i = 0; i < len; i++) {
			 downloadFile=pList.get(i);
			if(downloadFile!=null&&pDownloadFile.getId().equals(downloadFile.getId())){
				downloadFile.setCurrentLength(pDownloadFile.getCurrentLength());
				downloadFile.setStatus(pDownloadFile.getStatus());
				downloadFile.setTotalLength(pDownloadFile.getTotalLength());
				downloadFile.setSavePath(pDownloadFile.getSavePath());
				pList.set(i, downloadFile);
				break;
			}				
		}	
	}
	
	private static void updateOrAddList(final List<DownloadFile> pList,final DownloadFile pDownloadFile) {
		if(pList==null||pDownloadFile==null) return;
		// len is read once, so entries appended during the loop are not visited.
		int len=pList.size();
		DownloadFile  downloadFile=null;
		for (int i = 0; i < len; i++) {
			 downloadFile=pList.get(i);
			if(downloadFile!=null&&pDownloadFile.getId().equals(downloadFile.getId())){
				downloadFile.setCurrentLength(pDownloadFile.getCurrentLength());
				downloadFile.setStatus(pDownloadFile.getStatus());
				downloadFile.setTotalLength(pDownloadFile.getTotalLength());
				downloadFile.setSavePath(pDownloadFile.getSavePath());
				pList.set(i, downloadFile);				
			}else{
				DownloadFile file=pList.get(i);
				if(file!=null)
				pList.add(pDownloadFile);
			}				
		}	
	}


	/**
	 * 开启下载任务
	 * */
	public static void startDownloadService(Context pContext,DownloadFile pDownloadFile){
		// Putting a DownloadFile in an Intent extra requires it to be Parcelable or Serializable.
		// Every call issues a new start request to DownloadService.
		Intent it=new Intent(pContext,DownloadService.class);
		it.putExtra(DownloadParams.TRANSFER_DOWNLOADFILE,pDownloadFile);
		pContext.startService(it);
	}
	
	public static void startService(Context pContext){
		// Carries only the TRANSFER_APP_RESUME flag, with no file.
		Intent it=new Intent(pContext,DownloadService.class);
		it.putExtra(DownloadParams.TRANSFER_APP_RESUME, true);
		pContext.startService(it);
	}
	
	public static void delDownloadTask(Context pContext,DownloadFile pDownloadFile){
		// Differs from startDownloadService only by the TRANSFER_DEL extra.
		Intent it=new Intent(pContext,DownloadService.class);
		it.putExtra(DownloadParams.TRANSFER_DOWNLOADFILE,pDownloadFile);
		it.putExtra(DownloadParams.TRANSFER_DEL, true);
		pContext.startService(it);
	}
	


	/**
	 * 开启下载任务
	 * */
	public static void startDownloadService(Context pContext,String key){
		// Sends a key string in TRANSFER_KEY instead of a whole DownloadFile.
		Intent it=new Intent(pContext,DownloadService.class);
		it.putExtra(DownloadParams.TRANSFER_KEY,key);
		pContext.startService(it);
	}
	
	/**
	 * Multiplying by 100L keeps the product in long. For example, 30,000,000 times 100 would
	 * overflow an int but not a long. A length of 0 gives 0, and the result is clamped to 0
	 * through 100, so 1 of 3 gives 33 and 5 of 4 gives 100.
	 */
	public static int getPercent(int current,int len){
		int percent = 0;
		int p=0;
		if(len==0)
			p=0;
		else
			p = (int) (current * 100L / len);
		if (p < 0) {
			percent = 0;
		} else if (p > 100) {
			percent = 100;
		} else {
			percent = p;
		}	
		return percent;
		
	}
	
   /**
    * matches() needs the whole string to be ASCII digits, so "-5" and "1.5" are false. Null and ""
    * return false through the isEmpty check, even though the pattern itself would match an empty
    * string.
    */
   public static boolean isNumber(String str) {
	  boolean isNumber=false;
	   if(!TextUtils.isEmpty(str)){
		   Pattern pattern = Pattern.compile("[0-9]*");
		   Matcher matcher = pattern.matcher(str);
		   if(matcher.matches() )
		       isNumber=true;
	   }	   
	   return isNumber;
   }
   
   /**
    * Stores the callback under to_key and then ensures the system receiver is registered. On
    * install, the package is recorded and the database record is looked up by package name. The
    * APK may then be cleaned up, and updataUI runs whether or not a record matched. On removal,
    * the package is removed from PackageUtil and updataUI runs.
    */
   public static void registerInstallAndUninstallReceiver(final InstallCallBack back,Context context,String to_key){
	   InstallAndUninstallReceiver.InstallReceive receive=new InstallAndUninstallReceiver.InstallReceive() {
			
			@Override
			public void receive(Context context, Intent intent) {
				String action=intent.getAction();
				// The intent data is "package:<name>"; the stripped name is what PackageUtil and
				// the database know.
				String packagename=intent.getDataString().replace("package:","");
				if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
					PackageUtil.addPackage(context,packagename);
					Logs.i("msg", "安装后包名:"+intent.getDataString());
					DownloadDBOperate downloadDBOperate=DownloadDBOperate.getInstance(context);
					DownloadFile downloadFile=downloadDBOperate.getDownLoadFileByPackageName(packagename);
					// The APK is removed only when the setting is on and a record matches. The
					// record is then reset to DOWN_NORMAL, so it shows the download label again.
					if(DownloadSettingUtil.isDelApkAfterSetup(context)&&downloadFile!=null){
						File file=new File(downloadFile.getSavePath());
						if(file.exists()){
							Logs.i("msg", "删除安装包");
							file.delete();
							downloadFile.setCurrentLength(0);
							downloadFile.setTotalLength(0);
							downloadFile.setStatus(DownloadParams.DOWN_NORMAL);
							downloadDBOperate.update(downloadFile);
						}
					}
					back.updataUI();
				}
				if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
					PackageUtil.removePackage(context,packagename);
					back.updataUI();
				}
				
			}
		};
	  map.put(to_key, receive);
	  registerSystemReceiver(context);
   }
   
   
   /**
    * Same flow as the InstallCallBack variant. Here the record is reset only when file.delete()
    * returns true, and the total length is left as it is. onAddedSuccess receives the record or
    * null when none matches, and onRemoveSuccess always receives null.
    */
   public static void registerInstallAndUninstallReceiver(final InstallAndRemoveListener back,Context context,String to_key){
	   InstallAndUninstallReceiver.InstallReceive receive=new InstallAndUninstallReceiver.InstallReceive() {
			
			@Override
			public void receive(Context context, Intent intent) {
				String action=intent.getAction();
				String packagename=intent.getDataString().replace("package:","");
				if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
					PackageUtil.addPackage(context,packagename);
					DownloadDBOperate downloadDBOperate=DownloadDBOperate.getInstance(context);
					DownloadFile downloadFile=downloadDBOperate.getDownLoadFileByPackageName(packagename);
					if(DownloadSettingUtil.isDelApkAfterSetup(context)&&downloadFile!=null){
						File file=new File(downloadFile.getSavePath());
						if(file.exists()){
							// When delete fails, the database row keeps its status and still
							// points at the file.
							boolean deleted=file.delete();
							if(deleted){
								downloadFile.setCurrentLength(0);
								downloadFile.setStatus(DownloadParams.DOWN_NORMAL);
								downloadDBOperate.update(downloadFile);
							}							
						}
					}
					back.onAddedSuccess(intent,downloadFile);
				}
				if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
					PackageUtil.removePackage(context,packagename);
					back.onRemoveSuccess(intent,null);
				}
				
			}
		};
	  map.put(to_key, receive);
	  registerSystemReceiver(context);
   }

   /**
    * The application that holds the one InstallAndUninstallReceiver handing the system's install
    * and removal broadcasts to the callbacks in map. It is registered at run time, as Android 8+
    * sends these to no manifest receiver.
    */
   private static Context systemReceiverContext;

   /**
    * Registers at most once per distinct application Context reference, and later calls for the
    * same application do nothing. The "package" data scheme is required because these broadcasts
    * carry a package: URI, and a filter without a scheme would not match them.
    * unregisterInstallAndUninstallReceiver only drops a callback from map and leaves this
    * registration in place.
    */
   private static void registerSystemReceiver(Context context) {
	   if (systemReceiverContext != context.getApplicationContext()) {
		   systemReceiverContext = context.getApplicationContext();
		   IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		   filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		   filter.addDataScheme("package");
		   systemReceiverContext.registerReceiver(new InstallAndUninstallReceiver(), filter);
	   }
   }

   /**
    * Removing an unknown key has no effect; other keys keep receiving events.
    */
   public static void unregisterInstallAndUninstallReceiver(String to_key){
	   map.remove(to_key);
   }
    
}
