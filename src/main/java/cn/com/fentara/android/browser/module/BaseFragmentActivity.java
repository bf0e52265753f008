/*
 * Base for fragment activities that records a push-notification click on creation, notes when
 * another package takes the top of the task on stop, and routes the back key so pages opened from
 * a push fall back to the main activity when the app was not already running. The static fields
 * are shared by every subclass instance: excuteNotiClick raises PushActivityNum and tags its own
 * instance with pushActivityName, and onBackPressed reads and lowers that count. onStop also hides
 * the soft keyboard unless isHideSoftInput(false) was called, and onDestroy releases drawable_2
 * and asks the shared HTTP client to cancel requests tied to the application context.
 */
package cn.com.fentara.android.browser.module;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.AlarmPushService;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {

	public static Class<?> 		MainActivityClass;
	/**
	 * Set in onStop once another package's activity is on top of the running task; nothing in this
	 * class sets it back to false.
	 */
	public static boolean  isHomeBack 		      	  = false; //home key to background or not
	/**
	 * Overwritten by every onCreate, so it holds the intent of the most recently created subclass
	 * instance.
	 */
	public static Intent  intent 					  =null;  //Incoming Intent
	/**
	 * Shared by all subclasses: raised once per handled push click and lowered or reset to 0 in
	 * onBackPressed.
	 */
	public static int     PushActivityNum 		  = 0;  //number of activities opened from a push
	protected Drawable 	  drawable_2;
    /**
     * Set only on the instance whose onCreate handled a push click; onBackPressed compares it with
     * the current class's simple name.
     */
    private String    	  pushActivityName ;
	private boolean       isHide=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivityClass  = MainActivity.class;

		PackageUtil.addPackage(getApplicationContext(),"");

		// The stored id is the last notification id already handled; excuteNotiClick compares the
		// incoming one with it.
		String pushId     = AlarmPushService.getUriMessageId(this);
		intent = getIntent();
		if (intent != null) {
			String notification = intent.getStringExtra("notification");//id of the clicked push
			excuteNotiClick(this, pushId, notification);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		hideSoftInput();
		ActivityManager  activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for one task, the one currently on top; its top activity shows whether the user has
		// left this app's package.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

		if (runningTaskInfos != null) {
			if(!runningTaskInfos.isEmpty())
			{
				if(!runningTaskInfos.get(0).topActivity.getPackageName().equals(getPackageName()))
				{
					isHomeBack = true;
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles a push notification click when the pushed id differs from the stored message id.
	 */
	private void excuteNotiClick(Context ctx, String pushId, String notification){
		// Runs only when both ids are present, the notification id is non-blank, and it differs
		// from the stored id, so opening again with the same notification extra does not count
		// twice.
		if (pushId != null && notification != null
				&& ! pushId.equals(notification)
				&& notification !=null && !"".equals(notification) && notification.trim().length() > 0 && !pushId.equals(notification)) {
			pushActivityName   = this.getClass().getSimpleName();
			PushActivityNum  = PushActivityNum+1;
			// Storing the new id makes it the stored id that later onCreate calls compare against.
			AlarmPushService.setUriMsgId(this, notification);
			Logs.i("xjzhao", "BaseFragmentActivity-pushId = " + notification);
			Mofang.onNotificationClick(ctx, notification);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the callback detaches the drawable from any view it was set on before the
		// reference is dropped.
		if(drawable_2!=null){
			drawable_2.setCallback(null);
			drawable_2=null;
		}
		AsyncHttpClient.getHttpClientInstance().cancelRequests(getApplicationContext() ,true);
	}
    @Override
    public void onBackPressed() {
    	Logs.v("wb_back", Env.appRunning+"");
        if(!Env.appRunning)//If not running
        {
            if(pushActivityName!=null)
            {
            	Logs.v("wb_back",pushActivityName);
            }
            // Example: two push-opened pages give PushActivityNum 2; back on the first lowers it
            // to 1 and finishes, back on the second sees 1, resets it to 0 and starts the main
            // activity.
            if(pushActivityName!=null&&pushActivityName.equals(this.getClass().getSimpleName()))
            {
            	pushActivityName=null;
            	Logs.v("wb_back","main"+PushActivityNum);
            	if(MainActivityClass!=null&&PushActivityNum<=1 )//Last activity opened from a push: go to the main page
                {
            		 PushActivityNum = 0;
            		 Intent i = new Intent(this,MainActivityClass);
                     IntentUtils.startActivity(this, i);
                }
                else//Other push-opened activities remain: just close this one
                {
                	PushActivityNum--;
                	finish();
                	overridePendingTransition(0, R.anim.right_fade_out);
                }
            }
            else
            {
            	Logs.v("wb_back","else");
            	// A pending full-screen-ad flag sends the user to the main activity once and is
            	// then cleared.
            	if(Env.isPullscreenAd)
            	{
            		IntentUtils.startActivity(this, MainActivityClass, null);
            		Env.isPullscreenAd = false;
            		finish();
            	}else{
            		finish();
        			overridePendingTransition(0, R.anim.right_fade_out);
            	}
            }

        }
        // Every path, including the one where the app is already running, ends here with the
        // fade-out transition.
        finish();
        overridePendingTransition(0, R.anim.right_fade_out);
    }
	/**
	 * Close the input keyboard
	 */
	private void hideSoftInput()
	 {
		  // Needs a focused view; focus is cleared from the decor view before the keyboard is
		  // hidden with the decor view's window token.
		  if(isHide&&this!=null&&getCurrentFocus()!=null&&getWindow()!=null)
		  {
			   	 this.getWindow().getDecorView().clearFocus();
		    	 InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
		                        Context.INPUT_METHOD_SERVICE);
			      if (mInputMethodManager != null) {
			           mInputMethodManager.hideSoftInputFromWindow(
			            getWindow().getDecorView().getWindowToken(),
			            InputMethodManager.HIDE_NOT_ALWAYS);
			      }
		     }
	  }

	 /**
	  * Subclasses pass false to keep the keyboard up when the activity stops.
	  */
	 public void   isHideSoftInput(boolean isHide)
	 {
		 this.isHide=isHide;
	 }

}
