package cn.com.pc.framwork.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.com.pc.framwork.module.http.HttpCDNManager;

/**
 * Tells HttpCDNManager that the network changed, so it reloads the HttpDNS answers.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            HttpCDNManager.getInstants().onConnectionStateChange();
        }
    }
}
