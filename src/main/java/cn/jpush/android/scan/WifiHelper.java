/*
 * Reads Wi-Fi state through WifiManager and turns the connected network plus visible scan results
 * into a JSONArray. collectNetworks puts the current connection first and then adds each scan
 * result that WifiNetwork.equals does not match to it, so the connected access point appears once.
 * getNetworksJson converts each entry with toJson and, on any exception, returns the entries added
 * so far. isWifiEnabled reports false instead of throwing, so callers can branch on it safely
 * after a failure.
 */
package cn.jpush.android.scan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.jpush.android.settings.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class WifiHelper {
    private static final String serviceName;
    private WifiManager wifiManager;

    public final boolean isWifiEnabled() {
        try {
            // Any exception from the manager is logged and treated as Wi-Fi off.
            return this.wifiManager.isWifiEnabled();
        } catch (Exception e) {
            Logger.onReset();
            return false;
        }
    }

    public final WifiManager getWifiManager() {
        return this.wifiManager;
    }

    public final JSONArray getNetworksJson() {
        JSONArray json = new JSONArray();
        try {
            // Entries are appended in list order, so the connected network, when present, is
            // always the first JSON element.
            for (WifiNetwork netInfo : this.collectNetworks()) {
                json.put(netInfo.toJson());
            }
            return json;
        } catch (Exception e) {
            Logger.onReset();
            return json;
        }
    }

    private List<WifiNetwork> collectNetworks() {
        // Disabled Wi-Fi yields an empty list rather than null, so callers get an empty JSONArray.
        if (!this.isWifiEnabled()) {
            return new ArrayList<WifiNetwork>();
        }
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        WifiNetwork currNet = null;
        if (wifiInfo != null) {
            // The connection is recorded from BSSID, RSSI and SSID even if the device is not
            // associated, as long as getConnectionInfo returns an object.
            currNet = new WifiNetwork(this, wifiInfo.getBSSID(), wifiInfo.getRssi(), wifiInfo.getSSID());
        }
        List<WifiNetwork> netList = new ArrayList<WifiNetwork>();
        if (currNet != null) {
            netList.add(currNet);
        }
        List<ScanResult> srList = this.wifiManager.getScanResults();
        if (srList != null && srList.size() > 0) {
            for (ScanResult sr : srList) {
                WifiNetwork net = new WifiNetwork(this, sr);
                // currNet may be null here; the match uses WifiNetwork.equals on each scan result.
                if (!net.equals(currNet)) {
                    netList.add(net);
                }
            }
        }
        return netList;
    }

    public WifiHelper(Context context) {
        // The service name is the single string produced by the static block below.
        this.wifiManager = (WifiManager) context.getSystemService(serviceName);
    }

    // Decodes the service name.
    static {
        char[] chars = "".toCharArray();
        int charsLength = chars.length;
        int index = 0;
        // Walks every character once, XORing it with one of five key values chosen by its position
        // modulo 5, then interns the result.
        if (charsLength <= 1 || charsLength > index) {
            do {
                int num = index;
                while (true) {
                    char c = chars[index];
                    int mod = num % 5;
                    chars[index] = (char) (c ^ (mod == 0 ? 109 : mod == 1 ? 25 : mod == 2 ? 97 : mod == 3 ? 11 : 1));
                    num++;
                    if (charsLength != 0) {
                        break;
                    }
                    index = charsLength;
                }
                index = num;
            } while (charsLength > index);
        }
        serviceName = new String(chars).intern();
    }
}
