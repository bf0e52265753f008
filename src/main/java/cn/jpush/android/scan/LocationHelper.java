/*
 * Wraps LocationManager to keep the latest fix both as formatted text and as latitude, longitude
 * and fix time. startLocationUpdates picks the best enabled provider for fine accuracy at low
 * power, seeds the state from that provider's last known location, and subscribes locationListener
 * for updates; stopLocationUpdates removes the same listener. updateLocation is the single writer
 * of locationText and is not private, so other classes in this package can feed fixes into it.
 * Callers must invoke startLocationUpdates before reading text, since it stays null until then.
 */
package cn.jpush.android.scan;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationHelper {
    private static final String[] strings;
    private Location lastLocation;
    Context context;
    /**
     * Built with this helper as its owner; its behaviour lives in FallbackListener.
     */
    FallbackListener fallbackListener = new FallbackListener(this, (byte) 0);
    /**
     * One listener instance is kept so removeUpdates in stopLocationUpdates detaches exactly what
     * requestLocationUpdates attached.
     */
    private final LocationListener locationListener = new LocationUpdateListener(this);
    private LocationManager locationManager;
    private String locationText;
    private long lastFixTime;
    public double latitude;
    public double longitude;

    final void updateLocation(Location location) {
        String str = "";
        // A null location clears the text to "" but keeps the previous latitude, longitude and
        // lastFixTime.
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.lastFixTime = System.currentTimeMillis();
            // The format at strings[2] receives five values in this order: latitude, longitude,
            // altitude, bearing and accuracy.
            str = String.format(strings[2], Double.valueOf(this.latitude), Double.valueOf(this.longitude), Double.valueOf(location.getAltitude()), Float.valueOf(location.getBearing()), Float.valueOf(location.getAccuracy()));
        }
        this.locationText = str;
    }

    public final boolean isGpsEnabled() {
        // Checks only the provider named by strings[0]; CellWifiScanner uses this to decide
        // whether to start or stop updates.
        return this.locationManager.isProviderEnabled(strings[0]);
    }

    public final void startLocationUpdates() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers; a null result means none qualifies,
        // and nothing is started, so locationText stays unchanged.
        String bestProvider = this.locationManager.getBestProvider(criteria, true);
        if (bestProvider == null) {
            return;
        }
        this.lastLocation = this.locationManager.getLastKnownLocation(bestProvider);
        if (this.lastLocation != null) {
            this.updateLocation(this.lastLocation);
        }
        // Updates are requested at most every 2000 ms and only after at least 10 m of movement.
        this.locationManager.requestLocationUpdates(bestProvider, 2000, 10.0f, this.locationListener);
    }

    public final void stopLocationUpdates() {
        this.locationManager.removeUpdates(this.locationListener);
    }

    public final String getLocationText() {
        return this.locationText;
    }

    public final long getLastFixTime() {
        return this.lastFixTime;
    }

    public LocationHelper(Context context) {
        this.context = context;
        // The system service name comes from strings[1], filled by the static block below.
        this.locationManager = (LocationManager) this.context.getSystemService(strings[1]);
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[3];
        String encoded = "";
        // Same scheme as the other tables with a three-entry result: the default branch fills slot
        // 0, step 0 fills slot 1, and step 1 fills slot 2 and publishes.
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
                        // Five key values rotate by character position modulo 5.
                        chars[pos] = (char) (c ^ (mod == 0 ? 71 : mod == 1 ? 100 : mod == 2 ? 100 : mod == 3 ? 65 : 5));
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
