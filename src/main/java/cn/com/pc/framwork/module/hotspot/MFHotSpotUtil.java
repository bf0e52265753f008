/*
 * Turns the device into a Wi-Fi access point and serves files to its clients through an embedded
 * NanoHTTPD server. openHotSpotServer may switch Wi-Fi off, removes saved networks with the
 * requested SSID, fills the static WifiConfiguration, and enables the access point through
 * reflection. It then starts an MFNanoServer wired to an MFAsyncRunner. If either step fails,
 * closeHotSpotServer stops the server and disables the access point. One static config and one
 * static server are shared by every call, so only one hotspot server exists at a time.
 */
package cn.com.pc.framwork.module.hotspot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velrelin.android.basic.util.MFNetworkUtils;

import java.lang.reflect.Method;
import java.util.List;

public class MFHotSpotUtil {

    public static final String MF_HOTSPOT_CONNECT_ACTION = "MF_HOTSPOT_CONNECT_ACTION";

    public static final String CONNECTION_COUNT = "CONNECTION_COUNT";

    /**
     * Shared by open and close so that disabling the access point passes the same config that
     * enabled it; it is reused across calls.
     */
    private static WifiConfiguration wifiConfiguration = new WifiConfiguration();

    private static MFNanoServer server;

    public static boolean openHotSpotServer(Context context, String SSID, String pwd, int port, String filepath) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off only when this helper returns 0; any other value leaves it as it
        // is.
        int ret = MFNetworkUtils.getWifiIsEnabled(context);
        if (ret == 0) {
            wifiManager.setWifiEnabled(false);
        }

        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                // Saved SSIDs are normally stored in quotes, so both the bare and quoted forms
                // match; for example "Home" removes a stored "\"Home\"".
                if (existingConfig.SSID.equals(SSID) || existingConfig.SSID.equals("\"" + SSID + "\"")) {
                    wifiManager.removeNetwork(existingConfig.networkId);
                }
            }
        }

        // The static config keeps bits from the previous call, so they are cleared first.
        // Otherwise an earlier open network would leave KeyMgmt.NONE set alongside WPA_PSK.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();

        wifiConfiguration.SSID = SSID;
        // A null or empty password yields an open network with KeyMgmt.NONE only.
        if (pwd != null && !pwd.equals("")) {
            wifiConfiguration.preSharedKey = pwd;
            wifiConfiguration.hiddenSSID = false;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        } else {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        boolean success = false;
        try {
            // setWifiApEnabled is reached through reflection. Any exception from lookup, invoke or
            // unboxing lands in the catch, where success is still false.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            success = (Boolean) method.invoke(wifiManager, wifiConfiguration, true);
            if (success) {
                success = startNanoServer(context, port, filepath);
            }
            // If either the access point or the server fails, both are shut down so neither is
            // left half started.
            if (!success) closeHotSpotServer(context);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private static boolean startNanoServer(Context context, int port, String filepath) {
        // Stops any earlier server before the single static reference is replaced.
        closeNanoServer();
        server = new MFNanoServer(context, port, filepath);
        // The runner gets the server's own map, so exec can look up the string the server stored
        // for each handler.
        server.setAsyncRunner(new MFAsyncRunner(context, server.map));
        try {
            // NanoHTTPD start with a 5000 ms socket read timeout and daemon threads; any startup
            // exception reports false.
            server.start(5000, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so a later closeNanoServer does not stop a server that never started.
            server = null;
            return false;
        }
    }

    public static boolean closeHotSpotServer(Context context) {
        closeNanoServer();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method method;
        try {
            method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Passing false disables the access point. The platform's boolean is returned, or
            // false if reflection throws.
            return (Boolean) (method.invoke(wifiManager, wifiConfiguration, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void closeNanoServer() {
        if (server != null) {
            server.stop();
        }
    }

}
