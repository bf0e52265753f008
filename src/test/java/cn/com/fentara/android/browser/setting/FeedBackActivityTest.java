package cn.com.fentara.android.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.fentara.android.browser.OldManage;
import cn.com.fentara.android.browser.R;

public class FeedBackActivityTest extends OldManage {

	/**
	 * The feedback page counts what is left to write as it is typed (ASCII as half), refuses an
	 * empty or too long text, and adds what is sent to the thread, which is still there when the
	 * page opens again.
	 */
	@Test
	public void sendsFeedbackIntoTheThread() {
		FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText edit = page.findViewById(R.id.feedback_edit);
		page.findViewById(R.id.feedback_post).performClick();
		assertEquals("请先填写反馈内容", ShadowToast.getTextOfLatestToast());

		edit.getText().append(new String(new char[151]).replace('\0', '长'));
		assertNotNull(text(page.getWindow().getDecorView(), "已超出1个字"));
		page.findViewById(R.id.feedback_post).performClick();
		assertEquals("字数超出限制，请删减后发送。", ShadowToast.getTextOfLatestToast());

		edit.getText().clear();
		edit.getText().append("下载很快ok");
		assertNotNull(text(page.getWindow().getDecorView(), "还可以输入145个字"));
		page.findViewById(R.id.feedback_post).performClick();
		idle(100);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertNotNull(text(page.getWindow().getDecorView(), "下载很快ok"));
		assertEquals("", edit.getText().toString());

		FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		idle(100);
		assertNotNull(text(again.getWindow().getDecorView(), "下载很快ok"));
	}
}
