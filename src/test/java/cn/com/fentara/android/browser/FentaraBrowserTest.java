package cn.com.fentara.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.fentara.android.browser.appdetail.AppDetailUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.service.LocalHttpReceiveService;
import cn.com.fentara.common.android.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = FentaraBrowser.class)
public class FentaraBrowserTest {

	/** The URLs come from assets/app.config (read before Interface fixes them), the tables exist, the services run. */
	@Test
	public void startUpReadsConfigOpensDatabaseAndStartsServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		JSONObject config = new JSONObject(FileUtils.readTextInputStream(app.getAssets().open("app.config")));
		assertEquals(config.getString("recommet-home-url"), Interface.RECOMMET_HOME_URL);
		assertEquals(config.getString("app_detail_url"), AppDetailUtils.APP_DETAIL_URL);

		List<String> tables = new ArrayList<String>();
		try (Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		}
		assertTrue(tables.containsAll(Arrays.asList("read_history_data", "user_favorites_data", "user_ignore_update_data")));
		assertTrue(Env.apkSaveFile.isDirectory());

		List<String> services = new ArrayList<String>();
		Intent localServer = null;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			services.add(started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			if (started.getComponent().getClassName().equals(LocalHttpReceiveService.class.getName())) {
				localServer = started;
			}
		}
		assertEquals(Arrays.asList("DownloadService", "NotifyUpdateService", "LocalHttpReceiveService"), services);
		Robolectric.buildService(LocalHttpReceiveService.class, localServer).create().startCommand(0, 1);
		assertEquals("* getAppData && getAppData({\"error\":4});", OlderAppSupport.localAnswer().trim());
	}
}
