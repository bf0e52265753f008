/*
 * Wraps the feedback text in an MFFeedback with user type 0, hands it to MFFeedbackService, and
 * forwards the outcome to the view on the UI thread.
 */
package cn.com.melneria.appcenter.module.feedback;

import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;

public class FeedbackPresenter extends BaseDownloadPresenter<StatusBean, FeedbackContract.View> implements FeedbackContract.Presenter {
    @Override
    public void submit(String feedback){
        MFFeedback mfFeedback = new MFFeedback(feedback);
        mfFeedback.setUserType( 0 );
        //提交反馈
        MFFeedbackService.submit( mView.getCtx(), mfFeedback, new MFFeedbackSubmitListener() {
            @Override
            public void onSubmitSucceeded( final MFFeedback feedback ) {
                if (mView != null) {
                    mView.getCtx().runOnUiThread((()-> { if (mView != null) mView.onSubmitSucceeded(feedback); }));
                }
            }
            @Override
            public void onSubmitFailed() {
                if (mView != null) {
                    mView.getCtx().runOnUiThread(() -> { if (mView != null) mView.onSubmitFailed(); });
                }
            }
        } );
    }
}
