package cn.com.fentara.android.browser.manage;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.service.UpdateUtil;
import cn.com.fentara.android.browser.manage.widget.UpdateGuideDialog;
import cn.com.fentara.android.browser.model.UpdateAppInfo;
import cn.com.fentara.android.common.config.Env;

public class UpdateFragmentTest extends OldManage {

	@Before
	public void apps() {
		installed("com.example.store.cleaner", 600);
		installed("com.example.store.chat", 300);
		installed("com.example.store.guard", 259);
	}

	/**
	 * On the first run the update page shows its guide over the apps the server has newer versions
	 * of (not the one already current); 全部更新 hands them all to the download service.
	 */
	@Test
	public void listsTheUpdatesOfInstalledAppsAndUpdatesThemAll() {
		Env.isFirstIn = true;
		MainActivity main = manage(1);
		View page = page(main, UpdateFragment.class);
		until(() -> text(page, "极速清理") != null);
		assertNotNull(text(page, "6.0.0更新到6.2.6"));
		assertNotNull(text(page, "畅聊"));
		assertNull(text(page, "安心卫士"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateGuideDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_guide_layout).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		page.findViewById(R.id.bottom_textview).performClick();
		Intent start = shadowOf(main.getApplication()).getNextStartedService();
		while (start.getSerializableExtra("downloadfile_list") == null) {
			start = shadowOf(main.getApplication()).getNextStartedService();
		}
		List<String> names = new ArrayList<String>();
		for (Object each : (List<?>) start.getSerializableExtra("downloadfile_list")) {
			names.add(((UpdateAppInfo) each).getName());
		}
		assertTrue(names.toString(), names.contains("极速清理") && names.contains("畅聊") && names.size() == 2);
	}

	/**
	 * A long press ignores one update, 忽略全部 the rest; both go to user_ignore_update_data, and a
	 * later check leaves them out.
	 */
	@Test
	public void ignoredUpdatesStayIgnored() {
		MainActivity main = manage(1);
		View page = page(main, UpdateFragment.class);
		until(() -> text(page, "畅聊") != null);
		ListView list = page.findViewById(R.id.listview);
		View row = text(page, "畅聊");
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		dialogButton(R.id.dialog_OK);
		assertNull(text(page, "畅聊"));
		assertNotNull(text(page, "极速清理"));

		text(page, "忽略全部").performClick();
		dialogButton(R.id.dialog_OK);
		assertNotNull(text(page, "所有应用都已是最新版本"));

		List<String> ignored = new ArrayList<String>();
		try (Cursor cursor = Env.dbHelper.getReadableDatabase().rawQuery("SELECT package_name FROM user_ignore_update_data", null)) {
			while (cursor.moveToNext()) {
				ignored.add(cursor.getString(0));
			}
		}
		assertEquals(2, ignored.size());
		List<UpdateAppInfo> later = new ArrayList<UpdateAppInfo>();
		UpdateUtil.checkUpdate(main, new UpdateUtil.UpdateInfoHandler() {
			@Override
			public void onSuccess(List<UpdateAppInfo> updateAppInfos) {
				later.addAll(updateAppInfos);
				later.add(null);
			}

			@Override
			public void onFailue() {
			}
		});
		until(() -> !later.isEmpty());
		assertEquals(1, later.size());
	}
}
