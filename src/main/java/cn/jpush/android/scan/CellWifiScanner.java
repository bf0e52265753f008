/*
 * Gathers a snapshot of cell-tower, Wi-Fi and location data behind runtime permission checks, and
 * reports completion through the abstract onScanFinished. start() fills cellInfos, wifiInfos and
 * locationInfo directly where data is already at hand, or registers scanReceiver so that
 * ScanReceiver can collect Wi-Fi results later. stop() removes location updates, unregisters the
 * receiver and turns off Wi-Fi when it was off at start. A second path, requestScan(), moves state
 * from 1 to 2 and hands timing to ScanHandler, which samples cell data until message 5 sets state
 * 3. The static PushService.receiverEnabled flag blocks a second start() until stop() clears it.
 */
package cn.jpush.android.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.CellLocation;

import cn.jpush.android.service.PushService;
import cn.jpush.android.settings.Logger;
import cn.jpush.android.settings.PushSupport;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CellWifiScanner {
    /**
     * Filled once by the static block below; permission checks, intent actions, JSON keys and the
     * default app key are all read from fixed indices of it.
     */
    private static final String[] strings;
    /**
     * Delay in milliseconds that ScanHandler uses to post message 10 again on non-GSM networks.
     */
    public static int scanTimeout = 15000;
    /**
     * requestScan tries to switch Wi-Fi on only while this is true.
     */
    public static boolean enabled = true;
    /**
     * When true, ScanHandler shows short toasts at decision points.
     */
    static boolean debugMode = false;
    private String cellInfo;
    private final Date createdAt;
    private JSONArray cellInfos;
    private String gpsJson;
    private String wifiJson;
    private String locationInfo;
    public String appKey;
    Context context;
    CellCollector cellHelper;
    /**
     * getGpsJson returns "" unless this is set, and ScanReceiver takes its scan-state branch only
     * when it is true.
     */
    boolean active = false;
    protected boolean done;
    boolean paused;
    /**
     * Set by requestScan when its own setWifiEnabled(true) call succeeded; ScanReceiver ignores
     * Wi-Fi state changes unless it is true.
     */
    boolean wifiEnabledByUs;
    /**
     * Wi-Fi state captured in start(); stop() switches Wi-Fi off only when this is false, so a
     * user's Wi-Fi is not turned off.
     */
    private boolean wifiWasEnabled;
    WifiHelper wifiHelper;
    private LocationHelper locationHelper;
    /**
     * start() registers this one instance for two actions, so the single unregisterReceiver call
     * in stop() or ScanReceiver removes both.
     */
    final BroadcastReceiver scanReceiver = new ScanReceiver(this, (byte) 0);
    /**
     * ScanHandler drops every message once this no longer refers to it, so setting it to null in
     * stop() cancels pending work.
     */
    ScanHandler scanHandler;
    /**
     * Scan phase: requestScan needs 1 and sets 2, ScanHandler message 5 sets 3, and stop() resets
     * it to 0.
     */
    int state;
    private int retryCount;
    private boolean receiverRegistered = false;
    /**
     * Set only when requestScan tries to turn Wi-Fi on; ScanReceiver measures elapsed time from
     * it, and while it is still the default 0 the elapsed time is always above 4000 ms.
     */
    long scanStartTime;
    /**
     * Read by ScanHandler message 10 as a flat array whose even indices are compared with fresh
     * neighbour ids.
     */
    int[] cellIds;
    /**
     * Compared by ScanHandler with the current base-station id on non-GSM networks.
     */
    int lastSignature;
    JSONArray wifiInfos;
    private boolean wifiEnableAllowed = false;

    public final void setCellInfos(JSONArray cellInfos) {
        this.cellInfos = cellInfos;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final String getLocationText() {
        // LocationHelper leaves its text null until a fix arrives; that case is mapped to "".
        String text = this.locationHelper.getLocationText();
        if (text == null) {
            return "";
        }
        return text;
    }

    public final void setWifiInfos(JSONArray wifiInfos) {
        this.wifiInfos = wifiInfos;
    }

    public final String getCellJson() {
        // Requires the permission at strings[4]; without it the result is null even when cell data
        // is cached.
        if (!PushSupport.hasPermission(this.context, strings[4])) {
            return null;
        }
        // Live data from cellHelper wins over cellInfos, which start() or ScanHandler may have
        // stored earlier.
        if (this.cellHelper.hasCellInfo()) {
            return this.cellHelper.getCdmaInfoString();
        }
        if (this.cellInfos != null) {
            return this.cellInfos.toString();
        }
        return null;
    }

    public final JSONArray getWifiInfos() {
        // Null when no Wi-Fi list was ever stored, for example after start() lacked permission.
        if (this.wifiInfos != null) {
            return this.wifiInfos;
        }
        return null;
    }

    public final String getCellInfo() {
        if (this.cellInfo == null || "".equals(this.cellInfo)) {
            return "";
        }
        int indexOf = this.cellInfo.indexOf("");
        if (indexOf > 0) {
            return this.cellInfo.substring(indexOf);
        }
        return this.cellInfo;
    }

    public final String getWifiJson() {
        // wifiJson must hold a JSON object; the value under key strings[6] is returned, and a
        // missing key, a parse error or an empty field all give "".
        if (this.wifiJson == null || "".equals(this.wifiJson)) {
            return "";
        }
        try {
            return new JSONObject(this.wifiJson).optString(strings[6], "");
        } catch (JSONException e) {
            return "";
        }
    }

    public final String getGpsJson() {
        // Returns "" unless the scanner is active, then extracts key strings[6] from gpsJson like
        // getWifiJson.
        if (!this.active || this.gpsJson == null) {
            return "";
        }
        try {
            return new JSONObject(this.gpsJson).optString(strings[6], "");
        } catch (JSONException e) {
            return "";
        }
    }

    public static boolean hasPermissions(Context context) {
        // All four permission names must be granted; stop() and ScanReceiver use this to decide
        // whether receiver work may happen.
        return PushSupport.hasPermission(context, strings[4]) && PushSupport.hasPermission(context, strings[2]) && PushSupport.hasPermission(context, strings[0]) && PushSupport.hasPermission(context, strings[1]);
    }

    public abstract void onScanFinished();

    public final void requestScan() {
        // Proceeds only from state 1, so calls during a running scan (state 2) or after it (state
        // 3) do nothing.
        if (this.state != 1) {
            return;
        }
        CellLocation.requestLocationUpdate();
        this.state = 2;
        // Message 1 resets ScanHandler's best cell sample and falls into the 600 ms sampling loop.
        this.scanHandler.sendEmptyMessage(1);
        // With Wi-Fi already on, a scan starts at once and the scan-results broadcast later ends
        // the scan through ScanReceiver.
        if (this.wifiHelper.getWifiManager().isWifiEnabled()) {
            this.wifiHelper.getWifiManager().startScan();
            this.wifiEnabledByUs = false;
            return;
        }
        if (this.wifiEnableAllowed) {
            this.scanStartTime = System.currentTimeMillis();
            // If enabling fails or is disabled, the scan still ends: message 5 is posted after
            // 8000 ms with whatever cell samples were taken.
            if (enabled && this.wifiHelper.getWifiManager().setWifiEnabled(true)) {
                this.wifiEnabledByUs = true;
                return;
            } else {
                this.scanHandler.sendEmptyMessageDelayed(5, 8000);
                return;
            }
        }
        // Wi-Fi off and enabling not allowed: message 5 is posted with no delay; the Handler queue
        // keeps it behind message 1, so one cell sample is taken before finishing.
        this.scanHandler.sendEmptyMessageDelayed(5, 0);
    }

    private CellWifiScanner(Context ctx) {
        this.createdAt = new Date();
        // Only the application context is kept, while the helpers below are built from the
        // caller's context.
        this.context = ctx.getApplicationContext();
        this.cellHelper = new CellCollector(ctx);
        this.wifiHelper = new WifiHelper(ctx);
        this.locationHelper = new LocationHelper(ctx);
    }

    private CellWifiScanner(Context ctx, String appkey) {
        this(ctx);
        // A null or empty key falls back to the stored default at strings[7].
        if (appkey == null || "".equals(appkey)) {
            this.appKey = strings[7];
        } else {
            this.appKey = appkey;
        }
    }

    private CellWifiScanner(Context ctx, String appkey, boolean active) {
        this(ctx, appkey);
        this.active = active;
    }

    /**
     * Chains through the three private constructors, so appKey, active and the helpers are set
     * before wifiEnableAllowed.
     */
    public CellWifiScanner(Context ctx, String appkey, boolean active, boolean enableWifiAllowed) {
        this(ctx, appkey, active);
        this.wifiEnableAllowed = enableWifiAllowed;
    }

    public final void start() {
        // A scan already in progress in this process leaves this call a no-op until stop() resets
        // the flag.
        if (PushService.receiverEnabled) {
            return;
        }
        PushService.receiverEnabled = true;
        this.wifiEnableAllowed = false;
        this.active = false;
        if (PushSupport.hasPermission(this.context, strings[4])) {
            // Cell data is read synchronously when the permission at strings[4] is held; otherwise
            // it is cleared to null.
            this.cellInfos = this.cellHelper.getCellJsonArray();
        } else {
            Logger.close();
            this.cellInfos = null;
        }
        if (PushSupport.hasPermission(this.context, strings[2])) {
            // Remembered so stop() can restore Wi-Fi to its state before the scan.
            this.wifiWasEnabled = this.wifiHelper.isWifiEnabled();
            if (this.wifiHelper.isWifiEnabled()) {
                // Wi-Fi already on: the current connection and scan results are read now, with no
                // receiver needed.
                this.wifiInfos = this.wifiHelper.getNetworksJson();
            } else if (!this.wifiEnableAllowed) {
                this.wifiInfos = null;
            } else if (PushSupport.hasPermission(this.context, strings[0])) {
                if (!this.active) {
                    // Both actions go to the same receiver, which ends the wait once results
                    // arrive and then unregisters itself.
                    this.context.registerReceiver(this.scanReceiver, new IntentFilter(strings[5]));
                    this.context.registerReceiver(this.scanReceiver, new IntentFilter(strings[3]));
                    this.wifiHelper.getWifiManager().setWifiEnabled(true);
                    this.receiverRegistered = true;
                }
            } else {
                Logger.close();
                this.wifiInfos = null;
            }
        } else {
            Logger.close();
            this.wifiInfos = null;
        }
        if (!PushSupport.hasPermission(this.context, strings[1])) {
            Logger.close();
            this.locationInfo = "";
        } else if (this.locationHelper.isGpsEnabled()) {
            this.locationHelper.startLocationUpdates();
            // A cached fix is used only when it is under 30000 ms old; a fix taken 45 s ago is
            // skipped and locationInfo stays as it was.
            if ("" != this.locationHelper.getLocationText() && this.locationHelper.getLocationText() != null && System.currentTimeMillis() - this.locationHelper.getLastFixTime() < 30000) {
                this.retryCount = 0;
                this.locationInfo = this.locationHelper.getLocationText();
            }
        } else {
            this.locationInfo = "";
        }
        // With no receiver pending and not active, all data is already gathered, so the subclass
        // is notified before start() returns.
        if (!this.receiverRegistered && !this.active) {
            onScanFinished();
        }
    }

    public final void stop() {
        // Cleared first so a later start() can run again even if the rest of stop() fails.
        PushService.receiverEnabled = false;
        if (PushSupport.hasPermission(this.context, strings[1]) && this.locationHelper.isGpsEnabled()) {
            this.locationHelper.stopLocationUpdates();
        }
        // Wi-Fi is switched off only when it was off at start() and the permission at strings[0]
        // is held.
        if (!this.wifiWasEnabled && PushSupport.hasPermission(this.context, strings[0])) {
            this.wifiHelper.getWifiManager().setWifiEnabled(false);
        }
        // The receiver is unregistered only after a scan phase was entered and all permissions are
        // still granted.
        if (this.state > 0 && hasPermissions(this.context)) {
            this.context.unregisterReceiver(this.scanReceiver);
            // Nulling the handler makes every queued ScanHandler message return at its ownership
            // check.
            this.scanHandler = null;
            this.state = 0;
            if (!this.wifiWasEnabled) {
                this.done = false;
                this.wifiHelper.getWifiManager().setWifiEnabled(false);
            }
        }
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[8];
        String encoded = "";
        // step starts at -1 so the first string goes through the default branch into slot 0; each
        // later step fills the next slot.
        int step = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean decoding = length <= 1;
            while (true) {
                if (decoding) {
                    int keyIndex = pos;
                    while (true) {
                        char c = chars[pos];
                        int mod = keyIndex % 5;
                        // Each character is XORed in place with one of five key values chosen by
                        // its position modulo 5, so positions 0 and 5 use the same key.
                        chars[pos] = (char) ((mod == 0 ? 97 : mod == 1 ? 124 : mod == 2 ? 100 : mod == 3 ? 30 : 13) ^ c);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    decoding = false;
                    continue;
                }
                if (length <= pos) {
                    String intern = new String(chars).intern();
                    // The switch stores the finished string in slot and picks the next slot; step
                    // 6 writes slot 7, the last of eight, and then publishes the array.
                    switch (step) {
                        case 0:
                            decoded[slot] = intern;
                            encoded = "";
                            slot = 2;
                            step = 1;
                            break;
                        case 1:
                            decoded[slot] = intern;
                            encoded = "";
                            slot = 3;
                            step = 2;
                            break;
                        case 2:
                            decoded[slot] = intern;
                            encoded = "";
                            slot = 4;
                            step = 3;
                            break;
                        case 3:
                            decoded[slot] = intern;
                            encoded = "";
                            step = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = intern;
                            encoded = "";
                            step = 5;
                            slot = 6;
                            break;
                        case 5:
                            decoded[slot] = intern;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            break;
                        case 6:
                            decoded[slot] = intern;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[slot] = intern;
                            encoded = "";
                            step = 0;
                            slot = 1;
                            break;
                    }
                    break;
                }
                decoding = true;
            }
        }
    }
}
