/*
 * Declares the password-reset roles. The view gets SMS, reset and failure callbacks, and the
 * presenter takes the raw user input. The model takes a session id in place of the confirmation
 * password, because the presenter has already checked the confirmation.
 */
package cn.com.melneria.appcenter.module.userInfo.password;

import cn.com.melneria.appcenter.common.base.BaseView;

import io.reactivex.Observable;

public class ModifyPasswordContract {

	interface View extends BaseView {
		void onFail(String msg);

		void onSmsSuccess();

		void onResetSuccess();
	}

	interface Presenter {
		void sendSms(String phone, String token);

		void resetPassword(String phone, String sms, String newPwd, String confirmedPwd);
	}

	interface Model {
		Observable<String> sendSMS(String phone, String sign);

		Observable<String> resetPassword(String phone, String captcha, String newPwd, String sessionId);
	}
}
