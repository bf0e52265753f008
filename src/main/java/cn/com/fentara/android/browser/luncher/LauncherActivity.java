package cn.com.fentara.android.browser.luncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.service.LocalHttpReceiveService;
import cn.com.fentara.common.android.utils.AppUtils;
import cn.com.fentara.common.android.utils.SkinUtils;

import com.example.tuesday.down.HttpSocketServer;
import com.velrelin.android.basic.Mofang;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LauncherActivity extends BaseFragmentActivity{
	/** 闪屏页停留时间 */
	private static int STAY = 1;
	private static Activity activity;
	private Handler handler;
	private MRunnable runnable;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		Thread httpThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					final ServerSocket server = new ServerSocket(LocalHttpReceiveService.PORT, 50, InetAddress.getByName(null));
					while (true) {
						Socket socket = server.accept();
						new HttpSocketServer(socket).start();
					}
				} catch(Exception e){}
			}
		});
		httpThread.setDaemon(true);
		httpThread.start();
		
		
		setContentView(R.layout.launcher);
		Mofang.enableCrashCollector(this);
		Env.isFirstIn = AppUtils.isFirstIn(this);

		if(Env.isFirstIn){
			Env.isFirstOpenLeftMenu = true;
		}else {
			Env.isFirstOpenLeftMenu = false;
		}
        activity = this;
        handler = new Handler();
        runnable = new MRunnable();
        imageView = (ImageView) findViewById(R.id.launcher_img);
        
        SkinUtils.setSkin4Src(this, imageView, "app_launcher.jpg");
       
	}
	
	@Override
	public void onBackPressed() {
		// 启动页屏蔽后退键
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "启动界面");
		
		new PreloadThread(this).start();
		if(handler!=null){
			handler.postDelayed(runnable, STAY * 1000);
			handler=null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/**
	 * Activity跳转
	 * 
	 * @param cls
	 *            要跳转到的Activity
	 */
	private static void forwordActivity(Context context, Class<?> cls) {
		if (context != null && cls != null) {
			Intent i = new Intent(context, cls);
			context.startActivity(i);
			activity.finish();
			activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
			activity=null;
		}
	}
	
	/**
	 * 用于启动页等待并跳转到其他Activity
	 */
	private class MRunnable implements Runnable {

		@Override
		public void run() {
			if (Env.isFirstIn) {
				forwordActivity(activity, GuideActivity.class);
			}else{
				Env.isFirstDownLoad = false;
				forwordActivity(activity, MainActivity.class);
			}
		}

	}
	
	static class PreloadThread extends Thread {
		Context context ;
		public PreloadThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			try {
				new Thread(){
					@Override
					public void run() {
						SkinUtils.downLoadNewSkins(context, "",Env.versionName);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
