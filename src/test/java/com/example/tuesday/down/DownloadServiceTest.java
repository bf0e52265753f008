package com.example.tuesday.down;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.ShadowRealTabHost;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.UpdateFragment;

@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class DownloadServiceTest extends OldManage {

	/**
	 * 极速清理 6.0.0 is on the phone: 更新 on the update page downloads 6.2.6 from its protected list
	 * link through the download service into the APK folder, byte for byte what the server hands out,
	 * with progress broadcasts and a notification, and then opens the installer on that file.
	 */
	@Test
	public void updateDownloadsTheStoreApkAndOpensTheInstallerOnIt() throws Exception {
		installed("com.example.store.cleaner", 600);
		MainActivity main = manage(1);
		View page = page(main, UpdateFragment.class);
		until(() -> text(page, "极速清理") != null);
		rowButton(page, "极速清理").performClick();
		runDownloadService();

		until(() -> text(page, "安装") != null);
		DownloadFile done = DownloadDBOperate.getInstance(main).getDownloadFile("355001");
		assertEquals(DownloadParams.DOWN_OVER, done.getStatus());
		assertArrayEquals(serverApk("com.example.store.cleaner", 626), Files.readAllBytes(new File(done.getSavePath()).toPath()));

		List<Integer> percents = new ArrayList<Integer>();
		for (Intent broadcast : shadowOf(application()).getBroadcastIntents()) {
			if (DownloadParams.DOWN_RECEIVER_ACTION.equals(broadcast.getAction())) {
				percents.add(((DownloadFile) broadcast.getSerializableExtra("downloadFile")).getPercent());
			}
		}
		assertEquals(100, (int) percents.get(percents.size() - 1));

		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(355001);
		assertEquals("极速清理", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("完成", notification.extras.getString(Notification.EXTRA_TEXT));

		until(() -> shadowOf(application()).peekNextStartedActivity() != null);
		Intent install = shadowOf(application()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/" + new File(done.getSavePath()).getName()));
	}

	/** A list link whose token went stale (403, a new token from PROTECTION_URL) and a direct link to the file both download. */
	@Test
	public void staleTokenAndDirectLinksDownloadToo() throws Exception {
		DownloadFile stale = start("355002", "com.example.store.guard", 259, "https://dl.appstore.example/down/0bad/1000/appdl_com.example.store.guard_259.apk");
		DownloadFile direct = start("355003", "com.example.store.filesend", 266, "https://dl.appstore.example/apk/com.example.store.filesend_266.apk");
		until(() -> stored(stale).getStatus() == DownloadParams.DOWN_OVER && stored(direct).getStatus() == DownloadParams.DOWN_OVER);
		assertArrayEquals(serverApk("com.example.store.guard", 259), Files.readAllBytes(new File(stored(stale).getSavePath()).toPath()));
		assertArrayEquals(serverApk("com.example.store.filesend", 266), Files.readAllBytes(new File(stored(direct).getSavePath()).toPath()));
	}

	/** With less room than the APK needs, the download stops before writing and says why. */
	@Test
	public void lowStorageStopsTheDownload() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		DownloadFile file = start("355002", "com.example.store.guard", 259, "https://dl.appstore.example/apk/com.example.store.guard_259.apk");
		until(() -> "SD卡或内部存储空间不足".equals(ShadowToast.getTextOfLatestToast()));
		idle(500);
		assertEquals(DownloadParams.DOWN_PAUSE, stored(file).getStatus());
		assertEquals(0, new File(stored(file).getSavePath()).length());
	}

	/**
	 * A link that redirects twice (the second time on the download socket itself, to a host:port
	 * address) is followed to the file; a pause while it downloads is reported once, as a pause.
	 */
	@Test
	public void redirectsAreFollowedAndAPauseIsReportedOnce() throws Exception {
		byte[] apk = serverApk("com.example.store.guard", 259);
		CountDownLatch paused = new CountDownLatch(1);
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		String base = "http://127.0.0.1:" + server.getLocalPort();
		Thread serving = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					String path = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine().split(" ")[1];
					OutputStream out = socket.getOutputStream();
					if (!path.equals("/apk")) {
						out.write(("HTTP/1.0 302 Found\r\nLocation: " + base + (path.equals("/hop") ? "/next" : "/apk") + "\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
						continue;
					}
					out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: " + apk.length + "\r\n\r\n").getBytes("UTF-8"));
					out.write(apk, 0, 1000);
					out.flush();
					paused.await();
					out.write(apk, 1000, 1);
					out.flush();
					Thread.sleep(500);
				} catch (Exception e) {
					// the next connection, or the end
				}
			}
		});
		serving.start();
		try {
			DownloadFile file = start("355002", "com.example.store.guard", 259, base + "/hop");
			until(() -> stored(file).getSavePath() != null && new File(stored(file).getSavePath()).length() == 1000);
			file.setStatus(DownloadParams.DOWN_RUNNING);
			DownloadUtils.onClickDown(application(), file);
			runDownloadService();
			paused.countDown();
			until(() -> stored(file).getStatus() == DownloadParams.DOWN_PAUSE && broadcasts("已暂停") > 0);
			idle(500);
			assertEquals(1, broadcasts("已暂停"));
			// what arrived stays; the byte sent after the pause too if the thread was already reading
			assertTrue(new File(stored(file).getSavePath()).length() >= 1000);
			assertEquals(apk.length, stored(file).getTotalLength());
		} finally {
			server.close();
		}
	}

	/** The download of that app from that link, as a list's download button starts it. */
	private static DownloadFile start(String id, String packageName, int versionCode, String url) {
		DownloadFile file = new DownloadFile();
		file.setId(id);
		file.setName(packageName);
		file.setPakgeName(packageName);
		file.setVersionCode(versionCode);
		file.setUrl(url);
		DownloadUtils.onClickDown(application(), file);
		runDownloadService();
		return file;
	}

	private static DownloadFile stored(DownloadFile file) {
		DownloadFile stored = DownloadDBOperate.getInstance(application()).getDownloadFile(file.getId());
		return stored == null ? file : stored;
	}

	/** The download broadcasts sent so far with that state text (the notification's). */
	private static int broadcasts(String state) {
		int count = 0;
		for (Intent broadcast : shadowOf(application()).getBroadcastIntents()) {
			if (DownloadParams.DOWN_RECEIVER_ACTION.equals(broadcast.getAction()) && state.equals(broadcast.getStringExtra("speed"))) {
				count++;
			}
		}
		return count;
	}
}
