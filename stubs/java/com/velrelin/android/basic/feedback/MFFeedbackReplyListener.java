// Stand-in for the closed Mofang feedback SDK (com.velrelin.android.basic.feedback.MFFeedbackReplyListener).
package com.velrelin.android.basic.feedback;

import java.util.List;

public interface MFFeedbackReplyListener {

    void onDetectedNewReplies(List<MFFeedback> replies);

    void onDetectedNothing();
}
