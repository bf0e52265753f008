// Stand-in for the closed Mofang feedback SDK (com.velrelin.android.basic.feedback.MFFeedbackSubmitListener).
package com.velrelin.android.basic.feedback;

public interface MFFeedbackSubmitListener {

    void onSubmitSucceeded(MFFeedback feedback);

    void onSubmitFailed();
}
