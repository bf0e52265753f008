/*
 * A thin adapter over PassportAPI for sending the SMS and for the two-step password reset.
 */
package cn.com.melneria.appcenter.module.userInfo.password;

import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import io.reactivex.Observable;

public class ModifyPasswordModel extends BaseModel implements ModifyPasswordContract.Model {

	@Override
	public Observable<String> sendSMS(String phone, String sign) {
		return PassportAPI.sendSMS(phone, sign);
	}

	@Override
	public Observable<String> resetPassword(String phone, String captcha, String newPwd, String sessionId) {
		// Checks the code first and passes whatever checkCaptcha emits into the reset call. If the
		// check fails, no reset request is made.
		return PassportAPI.checkCaptcha(phone, captcha, sessionId).flatMap(v -> PassportAPI.resetPassword(newPwd, v, sessionId));
	}
}
