package cn.com.fentara.android.browser.manage;

import static cn.com.melneria.appcenter.TestSupport.until;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import cn.com.fentara.android.browser.OldManage;

public class ManageMainFragmentTest extends OldManage {

	/** Opening the Manage tab counts one use of it (counter 10068) on the store's counter. */
	@Test
	public void countsItsUseOnTheStoreServer() throws Exception {
		int before = count(10068);
		int[] polls = {0};
		manage(0);
		until(() -> count(10068) - ++polls[0] == before + 1);
	}

	/** The counter's count, as a hit of its own (the server counts every request). */
	private static int count(int channel) {
		try (InputStream in = new URL("https://count5.appstore.example/newcount/count.php?channel=" + channel).openStream();
				Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(text.next()).getInt("count");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
