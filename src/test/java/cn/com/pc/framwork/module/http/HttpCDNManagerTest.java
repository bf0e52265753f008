package cn.com.pc.framwork.module.http;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import cn.com.melneria.appcenter.common.utils.Wait;
import cn.com.pc.framwork.model.ConnectionChangeReceiver;
import stubs.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class HttpCDNManagerTest {
    /** The HttpDNS server setting; the stub server answers every host with its own address. */
    private static final String SERVER = System.getProperty("httpdns.server");

    @BeforeClass
    public static void server() {
        StoreServer.ensureRunning();
    }

    @Test
    public void hostsResolveThroughTheHttpDnsServerAndANetworkChangeRefreshesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpCDNManager cdn = HttpCDNManager.getInstants();
        // the app's start (HttpUtils.init) asked the HttpDNS server for its hosts
        Wait.until(() -> SERVER.equals(cdn.getCNDIP("mrobot.appstore.example")));
        assertNull(cdn.getCNDIP("upc.appstore.example"));

        Robolectric.buildActivity(Activity.class).setup(); // the app is in the foreground
        HttpCDNManager.setDomains(Arrays.asList("mrobot.appstore.example", "upc.appstore.example"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // a network no earlier test has stored answers for
        shadowOf(wifi).setBSSID(String.format("02:00:00:%02x:%02x:%02x", (int) (Math.random() * 256), (int) (Math.random() * 256), (int) (Math.random() * 256)));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The system tells the receiver; HttpCDNManager heeds no change in its first 5 s, so the
        // change is told again until it counts.
        long end = System.currentTimeMillis() + 10_000;
        while (!SERVER.equals(cdn.getCNDIP("upc.appstore.example"))) {
            assertTrue(System.currentTimeMillis() < end);
            new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Thread.sleep(500);
        }
    }
}
