/*
 * Passes each broadcast this receiver gets, unchanged, to every non-null InstallReceive in the
 * static DownloadUtils.map. Iteration order follows that map, and entries with null values are
 * skipped.
 */
package cn.com.fentara.android.browser.recomment.installreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.tuesday.down.DownloadUtils;

import java.util.Map;
import java.util.Set;

public class InstallAndUninstallReceiver extends BroadcastReceiver {

	private InstallReceive receive;

	public void setReceive(InstallReceive receive) {
		this.receive = receive;
	}

	public InstallAndUninstallReceiver(InstallReceive receive) {
		this.receive = receive;
	}

	public InstallAndUninstallReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Set<Map.Entry<String, InstallReceive>> set = DownloadUtils.map
				.entrySet();
		for (Map.Entry<String, InstallReceive> entry : set) {
			if (entry.getValue() != null) {
				entry.getValue().receive(context, intent);
			}

		}
	}

	public interface InstallReceive{
		public void receive(Context context, Intent intent);
	}
}
