/*
 * Runs the SMS and reset requests on an IO thread and delivers their results on the main thread.
 * Both subscriptions are disposed at the view's ON_DESTROY, and every error becomes onFail with
 * its message.
 */
package cn.com.melneria.appcenter.module.userInfo.password;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.AccountUtils;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ModifyPasswordPresenter extends BasePresenter<ModifyPasswordContract.View> implements ModifyPasswordContract.Presenter {

	private ModifyPasswordModel model;

	private String token;

	ModifyPasswordPresenter() {
		model = new ModifyPasswordModel();
	}

	@Override
	public void sendSms(String phone, String sign) {
		model.sendSMS(phone, sign)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
				.subscribe(s -> mView.onSmsSuccess(), e -> mView.onFail(e.getMessage()));
	}

	@Override
	public void resetPassword(String phone, String sms, String newPwd, String confirmedPwd) {
		// A mismatch fails locally with "the two passwords differ, enter again", and no request is
		// made. newPwd must not be null.
		if (!newPwd.equals(confirmedPwd)) {
			mView.onFail("2次密码输入不一致，请再次输入密码");
			return;
		}
		// The session id is read now, on the calling thread, and the model uses it for both the
		// captcha check and the reset.
		model.resetPassword(phone, sms, newPwd, AccountUtils.getSessionId(mView.getCtx()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
				.subscribe(s -> {
					// Logs out locally before telling the view, so the stored login is already
					// cleared by the time the activity finishes with RESULT_OK.
					AccountUtils.loginOut(mView.getCtx());
					mView.onResetSuccess();
				}, e -> mView.onFail(e.getMessage()));
	}
}
