package cn.com.fentara.android.browser.manage;

import static cn.com.melneria.appcenter.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.example.tuesday.down.DownloadDBOperate;
import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;

public class DownloadFragmentTest extends OldManage {

	/**
	 * The downloads page lists a paused download under 下载任务 and a finished one under 历史任务;
	 * 继续 finishes the paused one, which moves to the history; 安装 opens the installer on a
	 * finished APK; a long press deletes a history entry with its APK.
	 */
	@Test
	public void continuesDownloadsAndKeepsAHistory() throws Exception {
		DownloadFile paused = new DownloadFile();
		paused.setId("355002");
		paused.setName("安心卫士");
		paused.setPakgeName("com.example.store.guard");
		paused.setVersionCode(259);
		paused.setUrl("https://dl.appstore.example/apk/com.example.store.guard_259.apk");
		paused.setStatus(DownloadParams.DOWN_PAUSE);
		DownloadDBOperate.getInstance(application()).saveDownloadFile(paused);
		DownloadFile finished = downloaded("355003", "文件快传", "com.example.store.filesend", 266);

		MainActivity main = manage(0);
		View page = page(main, DownloadFragment.class);
		until(() -> text(page, "安心卫士") != null && text(page, "文件快传") != null);
		assertEquals("继续", rowButton(page, "安心卫士").getText().toString());
		// Coming back to the tab reloads the lists; the history list hears of it on the main thread only.
		List<Thread> notified = new ArrayList<Thread>();
		ListView history = page.findViewById(R.id.loaded_listview);
		history.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notified.add(Thread.currentThread());
			}
		});
		TabWidget tabs = main.findViewById(android.R.id.tabs);
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(4).performClick();
		until(() -> !notified.isEmpty() && text(page, "文件快传") != null);
		for (Thread thread : notified) {
			assertEquals(Looper.getMainLooper().getThread(), thread);
		}

		rowButton(page, "安心卫士").performClick();
		runDownloadService();
		until(() -> "安装".equals(rowButton(page, "安心卫士").getText().toString()));
		assertEquals(2, history.getAdapter().getCount() - history.getHeaderViewsCount());

		rowButton(page, "文件快传").performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(finished.getSavePath(), install.getData().getPath());

		View row = rowButton(page, "文件快传");
		history.getOnItemLongClickListener().onItemLongClick(history, row, history.getPositionForView(row), 0);
		dialogButton(R.id.dialog_OK);
		assertNull(text(page, "文件快传"));
		assertNull(DownloadDBOperate.getInstance(main).getDownloadFile("355003"));
		assertFalse(new File(finished.getSavePath()).exists());
	}
}
