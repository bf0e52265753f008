package cn.com.melneria.appcenter.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.melneria.appcenter.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Opens the drop-down and taps its row with this text. */
    private static void choose(FeedbackActivity feedback, int dropDown, int rows, String text) {
        feedback.findViewById(dropDown).performClick();
        ViewGroup list = feedback.findViewById(rows);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.feedback_item_iv)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void submitsTypeProblemAndTextOnceAProblemIsChosen() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View submit = feedback.findViewById(R.id.clean_submit);
        submit.performClick();
        assertTrue("nothing to send before a problem is chosen", MFFeedbackService.getLocalAllReply(feedback).isEmpty());

        choose(feedback, R.id.feedback_type_iv, R.id.feedback_type_layout1, "下载");
        choose(feedback, R.id.feedback_problem_iv, R.id.feedback_problem_layout1, "无法下载");
        assertTrue(submit.isSelected());
        choose(feedback, R.id.feedback_type_iv, R.id.feedback_type_layout1, "网络");
        assertFalse("another type drops the problem", submit.isSelected());
        assertEquals("请选择", ((TextView) feedback.findViewById(R.id.feedback_problem_choose)).getText().toString());
        choose(feedback, R.id.feedback_problem_iv, R.id.feedback_problem_layout1, "页面加载不出");

        ((TextView) feedback.findViewById(R.id.feedback_edit)).setText("首页打不开");
        submit.performClick();
        ShadowLooper.idleMainLooper();
        List<MFFeedback> sent = MFFeedbackService.getLocalAllReply(feedback);
        assertEquals(1, sent.size());
        assertEquals("[网络-页面加载不出] 首页打不开", sent.get(0).getFeedback());
        assertEquals("亲，感谢您的反馈~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}
