/*
 * Drives the timed part of a scan for CellWifiScanner through message codes. Code 1 starts a
 * sampling round, code 2 repeats every 600 ms while keeping the cell sample with the highest
 * signal score, code 10 decides whether the cell neighbourhood changed enough to request a new
 * scan, and code 5 ends the scan by storing the best cell data and the current Wi-Fi list on the
 * owner. owner.state gates each code: sampling and finishing need state 2, rescans need state 1.
 * Messages are dropped once owner.scanHandler refers to another object, which is how stop()
 * cancels a scan.
 */
package cn.jpush.android.scan;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.settings.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler {
    private static final String[] strings;
    /**
     * Must be assigned before the first message is handled; handleMessage dereferences it at once.
     */
    CellWifiScanner owner;
    /**
     * Reset to Float.MIN_VALUE, the smallest positive float, so a sample with score 0 or below
     * never becomes bestResult.
     */
    private float bestScore;
    private JSONArray bestResult;

    @Override
    public final void handleMessage(Message msg) {
        // Stale handlers whose owner has moved on or was stopped ignore every message.
        if (this.owner.scanHandler != this) {
            return;
        }
        switch (msg.what) {
            case 1: {
                // No break: control falls into case 2 so the first cell sample is taken
                // immediately.
                this.bestResult = null;
                this.bestScore = Float.MIN_VALUE;
            }
            case 2: {
                // After message 5 moves state to 3, a queued message 2 ends here and is not
                // rescheduled.
                if (this.owner.state != 2) {
                    break;
                }
                JSONArray cellJson = this.owner.cellHelper.getCellJsonArray();
                float score = this.owner.cellHelper.getSignalScore();
                // A null cell array never replaces the best result, even with a high score.
                if (cellJson != null && score > this.bestScore) {
                    this.bestResult = cellJson;
                    this.bestScore = score;
                }
                // Reschedules itself; the loop stops only when state leaves 2 or message 5 removes
                // pending code-2 messages.
                this.sendEmptyMessageDelayed(2, 600);
                break;
            }
            case 10: {
                // Rescan checks run only between scans (state 1) and not while the owner is
                // paused.
                if (this.owner.state != 1 || this.owner.paused) {
                    return;
                }
                if (!this.owner.cellHelper.isGsm()) {
                    // Non-GSM: when the base-station id differs from lastSignature, the check
                    // repeats after scanTimeout; when it matches, control reaches requestScan.
                    if (this.owner.lastSignature != this.owner.cellHelper.getBaseStationId()) {
                        this.sendEmptyMessageDelayed(10, CellWifiScanner.scanTimeout);
                        return;
                    }
                } else {
                    // Without stored ids there is nothing to compare, and this message is not
                    // rescheduled.
                    if (this.owner.cellIds == null || this.owner.cellIds.length == 0) {
                        return;
                    }
                    int[] newIds = this.owner.cellHelper.getNeighborCellIds();
                    if (newIds != null && newIds.length != 0) {
                        // A different first neighbour id only shows a debug toast and then falls
                        // through to requestScan.
                        if (this.owner.cellIds[0] != newIds[0]) {
                            if (CellWifiScanner.debugMode) {
                                String s = strings[0];
                                Logger.endTrace();
                                Toast.makeText(this.owner.context, s, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Only even indices are compared. Example: stored ids at even
                            // positions {A,B,C} and new {A,B,D} give 2 shared, 1 lost, 1 new; 1+1
                            // > 2 fails, so it returns.
                            List<Integer> oldIdsList = new ArrayList<Integer>(this.owner.cellIds.length / 2);
                            List<Integer> newIdsList = new ArrayList<Integer>(newIds.length / 2);
                            for (int j = 0; j < this.owner.cellIds.length; j += 2) {
                                oldIdsList.add(this.owner.cellIds[j]);
                            }
                            for (int j = 0; j < newIds.length; j += 2) {
                                newIdsList.add(newIds[j]);
                            }
                            int samesCount = 0;
                            for (int sameId : oldIdsList) {
                                if (newIdsList.contains(sameId)) {
                                    samesCount++;
                                }
                            }
                            int lostCount = oldIdsList.size() - samesCount;
                            int newCount = newIdsList.size() - samesCount;
                            // Both branches return, so when the first ids match no scan is
                            // requested; the toast is shown only when changes outnumber shared
                            // ids.
                            if (lostCount + newCount > samesCount) {
                                // The constructor argument only sets initial capacity; lostCount
                                // is not part of the text.
                                StringBuilder msgBuilder = new StringBuilder(lostCount);
                                msgBuilder.append(strings[3]).append(newCount);
                                msgBuilder.append(strings[2]).append(samesCount);
                                String lostText = msgBuilder.toString();
                                if (CellWifiScanner.debugMode) {
                                    lostText.toString();
                                    Logger.endTrace();
                                    Toast.makeText(this.owner.context, lostText, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                }
                this.owner.requestScan();
                break;
            }
            case 5: {
                if (this.owner.state != 2) {
                    break;
                }
                // Stops the sampling loop and any pending rescan check before moving to state 3.
                this.removeMessages(2);
                this.removeMessages(10);
                this.owner.state = 3;
                if (this.owner.cellHelper.isGsm()) {
                    this.owner.cellHelper.getNeighborCellIds();
                }
                this.owner.cellHelper.getBaseStationId();
                // The Wi-Fi list is read only while Wi-Fi is on, otherwise the slot stays null.
                JSONArray[] data = new JSONArray[]{this.bestResult, !this.owner.wifiHelper.isWifiEnabled() ? null : this.owner.wifiHelper.getNetworksJson()};
                if (this.bestResult != null) {
                    new StringBuilder(strings[5]).append(this.bestResult.toString()).toString();
                    Logger.pause();
                    // Null bestResult leaves the owner's previous cellInfos in place.
                    this.owner.setCellInfos(this.bestResult);
                }
                if (data[1] != null) {
                    new StringBuilder(strings[4]).append(data[1].toString()).toString();
                    Logger.pause();
                    // Likewise an absent Wi-Fi list leaves the owner's wifiInfos unchanged.
                    this.owner.setWifiInfos(data[1]);
                }
                if (CellWifiScanner.debugMode) {
                    CharSequence s = strings[1];
                    Logger.endTrace();
                    Toast.makeText(this.owner.context, s, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[6];
        String encoded = "";
        // Same scheme as the other tables over six slots: the default branch fills slot 0 and step
        // 4 fills slot 5 and publishes the array.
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
                        chars[pos] = (char) (c ^ (mod == 0 ? 67 : mod == 1 ? 93 : mod == 2 ? 16 : mod == 3 ? 2 : 11));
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
                            slot = 5;
                            encoded = "";
                            step = 4;
                            break;
                        case 4:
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
