/*
 * MVP contract for feedback. The presenter submits text, the view receives either success with the
 * MFFeedback or a bare failure, and Model is empty.
 */
package cn.com.melneria.appcenter.module.feedback;

import cn.com.melneria.appcenter.common.base.BaseView;

import com.velrelin.android.basic.feedback.MFFeedback;

public class FeedbackContract {

    interface View extends BaseView {
        void onSubmitSucceeded(MFFeedback feedback);

        void onSubmitFailed();
    }

    interface Model {

    }

    interface Presenter {
        void submit(String feedback);
    }
}
