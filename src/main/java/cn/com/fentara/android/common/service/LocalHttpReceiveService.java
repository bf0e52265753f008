package cn.com.fentara.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.HttpSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Answers the local HTTP requests that the store's web pages send to the app on 127.0.0.1:5889.
 * Each request is handled by HttpSocketServer. LauncherActivity listens on the same port; when
 * that listener already holds the port, it answers and this service stops.
 */
public class LocalHttpReceiveService extends Service {

	private static final String TAG = "LocalHttpReceiveService";
	public static final int PORT = 5889;

	private Thread receiveThread;
	private ServerSocket serverSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (receiveThread == null) {
			receiveThread = new Thread(receiveRunnable, TAG);
			receiveThread.start();
		}
		return START_STICKY;
	}

	private final Runnable receiveRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName(null));
			} catch (IOException e) {
				Logs.i(TAG, "port " + PORT + " is taken: " + e.getMessage());
				stopSelf();
				return;
			}
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new HttpSocketServer(socket).start();
				} catch (IOException e) {
					Logs.i(TAG, "accept ended: " + e.getMessage());
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
