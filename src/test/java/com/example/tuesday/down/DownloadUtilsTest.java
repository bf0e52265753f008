package com.example.tuesday.down;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import cn.com.fentara.android.browser.OldManage;

public class DownloadUtilsTest extends OldManage {

	/** A download button bound again and again listens once, and shows the running percent. */
	@Test
	public void aButtonBoundTwiceListensOnce() {
		Context app = application();
		TextView button = new TextView(app);
		DownloadFile shown = new DownloadFile();
		shown.setId("row-355002");
		DownloadUtils.registListener(app, button, shown, true);
		DownloadUtils.registListener(app, button, shown, true);
		Intent progress = new Intent(DownloadParams.DOWN_RECEIVER_ACTION);
		assertEquals(1, shadowOf(application()).getReceiversForIntent(progress).size());

		DownloadFile running = new DownloadFile();
		running.setId("row-355002");
		running.setStatus(DownloadParams.DOWN_RUNNING);
		running.setCurrentLength(512);
		running.setTotalLength(2048);
		app.sendBroadcast(progress.putExtra(DownloadParams.TRANSFER_DOWNLOADFILE, running));
		idle(50);
		assertEquals("25%", button.getText().toString());
	}
}
