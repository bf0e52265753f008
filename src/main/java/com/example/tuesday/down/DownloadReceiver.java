/*
 * Turns download progress broadcasts into callbacks on one ReceiverListener supplied at
 * construction. It reads the DownloadFile, speed and remaining-time extras under the
 * DownloadParams keys, which the service's updateSend writes.
 */
package com.example.tuesday.down;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.fentara.common.android.utils.Logs;

public class DownloadReceiver extends BroadcastReceiver{
	
	/**		 ReceiverListener的监听	 */
	private ReceiverListener	listener;

	
	/**
	 * With this constructor the listener stays null, so onReceive ignores every broadcast.
	 */
	public DownloadReceiver(){
		
	}
	
	/**
	 * Method     DownloadReceiver 的构造函数
	 * @param     listener ReceiverListener的监听
	 */
	public DownloadReceiver(ReceiverListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null && listener != null){
			// A failed cast or an exception thrown inside the listener is logged and swallowed, so
			// one bad broadcast cannot crash the receiver.
			try{
				DownloadFile downloadFile = (DownloadFile)intent.getSerializableExtra(DownloadParams.TRANSFER_DOWNLOADFILE);
				String speed = intent.getStringExtra(DownloadParams.TRANSFER_SPEED);
				String life = intent.getStringExtra(DownloadParams.TRANSFER_LIFE);
				listener.receive(downloadFile,speed,life);
			}catch(Exception e){
				Logs.e("pconline", e.toString());
			}
		}
	}

	
	public interface ReceiverListener {
		/**
		 * Method      receive 接收到广播告诉监听者更新的DownloadFile
		 * @param       downloadFile
		 * @param       speed
		 * @param       life
		 */
		void receive(DownloadFile downloadFile, String speed, String life);
	}

}
