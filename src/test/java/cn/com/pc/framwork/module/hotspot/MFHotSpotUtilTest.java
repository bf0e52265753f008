package cn.com.pc.framwork.module.hotspot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MFHotSpotUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theShareServerHandsTheApkToAClientAndCountsTheDownload() throws Exception {
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        File file = new File(app.getFilesDir(), "store.apk");
        Files.write(file.toPath(), apk);
        // joined as MFHotSpotUtil.startNanoServer joins them, on a free port
        MFNanoServer server = new MFNanoServer(app, 0, file.getPath());
        server.setAsyncRunner(new MFAsyncRunner(app, server.map));
        server.start(5000, true);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + "/store.apk").openConnection();
            assertEquals("application/vnd.android.package-archive", connection.getContentType());
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(apk, in.readAllBytes());
            }
            Intent connected = shadowOf(app).getBroadcastIntents().stream()
                    .filter(intent -> MFHotSpotUtil.MF_HOTSPOT_CONNECT_ACTION.equals(intent.getAction())).findFirst().get();
            assertEquals(1, connected.getIntExtra(MFHotSpotUtil.CONNECTION_COUNT, -1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void openingTheHotspotTurnsWifiOffAndFailsWithoutTheHiddenApSwitch() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration earlier = new WifiConfiguration();
        earlier.SSID = "StoreShare";
        wifi.addNetwork(earlier);
        assertFalse(MFHotSpotUtil.openHotSpotServer(app, "StoreShare", "12345678", 0, "/sdcard/store.apk"));
        assertFalse(wifi.isWifiEnabled());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }
}
