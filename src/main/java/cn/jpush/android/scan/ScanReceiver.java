/*
 * Handles the broadcasts that CellWifiScanner registers for its scanReceiver. When the owner is
 * active, holds all permissions and is in state 2, the action at strings[2] reschedules
 * ScanHandler message 5 to end the scan, and a state extra of 2 marks the owner done and unpaused
 * while Wi-Fi was enabled by the scanner. Every other active, permitted case returns without work.
 * Otherwise, an intent whose extra strings[1] equals 3 starts a Wi-Fi scan, polls results for up
 * to 10 seconds, stores the network list on the owner, unregisters itself and calls onScanFinished
 * when the owner is not active.
 */
package cn.jpush.android.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import cn.jpush.android.settings.Logger;

import java.util.List;

final class ScanReceiver extends BroadcastReceiver {
    private static final String[] strings;
    final CellWifiScanner owner;

    private ScanReceiver(CellWifiScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every path inside this block returns, so the polling code below runs only when the owner
        // is inactive or lacks a permission.
        if (this.owner.active && CellWifiScanner.hasPermissions(this.owner.context)) {
            if (this.owner.state == 2) {
                String action = intent.getAction();
                if (strings[2].equals(action)) {
                    // Any earlier end-of-scan message is replaced, so only one message 5 stays
                    // queued.
                    this.owner.scanHandler.removeMessages(5);
                    // More than 4000 ms since scanStartTime delays the finish by 4000 ms;
                    // otherwise the scan finishes at once. With scanStartTime still 0 the delayed
                    // branch is taken.
                    if (System.currentTimeMillis() - this.owner.scanStartTime > 4000) {
                        this.owner.scanHandler.sendEmptyMessageDelayed(5, 4000);
                        return;
                    } else {
                        this.owner.scanHandler.sendEmptyMessage(5);
                        return;
                    }
                } else if (!this.owner.wifiEnabledByUs) {
                    return;
                } else {
                    String action2 = intent.getAction();
                    // The extra defaults to 4 when absent, so only an explicit 2 sets done.
                    if (strings[0].equals(action2) && intent.getIntExtra(strings[1], 4) == 2) {
                        this.owner.done = true;
                        this.owner.paused = false;
                        Logger.endTrace();
                        return;
                    }
                    return;
                }
            } else {
                return;
            }
        }
        // Only an explicit extra value of 3 starts the Wi-Fi scan; the default of 4 skips it.
        if (intent.getIntExtra(strings[1], 4) == 3) {
            boolean scanRequest = this.owner.wifiHelper.getWifiManager().startScan();
            long now = System.currentTimeMillis();
            // Busy-waits until scan results arrive or 10 seconds pass.
            while (scanRequest) {
                try {
                    // The intent's extras do not change during the loop, so this check gives the
                    // same answer on every pass.
                    if (intent.getIntExtra(strings[1], 4) != 3) {
                        return;
                    }
                    List<ScanResult> results = this.owner.wifiHelper.getWifiManager().getScanResults();
                    // No results yet: after 10000 ms the current list is stored anyway and the
                    // scan finishes; before that the loop polls again with no pause.
                    if (results == null || results.size() == 0) {
                        if (System.currentTimeMillis() - now > 10000) {
                            this.owner.wifiInfos = this.owner.wifiHelper.getNetworksJson();
                            this.owner.context.unregisterReceiver(this.owner.scanReceiver);
                            if (!this.owner.active) {
                                this.owner.onScanFinished();
                            }
                            return;
                        }
                        continue;
                    }
                } catch (Exception e) {
                    Logger.onReset();
                    return;
                }
                // Results arrived: the full list, including the connected network, is built by
                // WifiHelper.
                this.owner.wifiInfos = this.owner.wifiHelper.getNetworksJson();
                this.owner.context.unregisterReceiver(this.owner.scanReceiver);
                if (!this.owner.active) {
                    this.owner.onScanFinished();
                }
                // Ends the loop after a single successful collection.
                scanRequest = false;
            }
        }
    }

    /**
     * The byte argument only selects this constructor; CellWifiScanner passes (byte) 0.
     */
    ScanReceiver(CellWifiScanner owner, byte ignored) {
        this(owner);
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        // Same scheme as LocationHelper's table: three slots, filled in order 0, 1, 2, then
        // published.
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
                        chars[pos] = (char) (c ^ (mod == 0 ? 116 : mod == 1 ? 36 : mod == 2 ? 27 : mod == 3 ? 47 : 13));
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
                    switch (step) {
                        case 0:
                            decoded[slot] = intern;
                            encoded = "";
                            slot = 2;
                            step = 1;
                            break;
                        case 1:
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
