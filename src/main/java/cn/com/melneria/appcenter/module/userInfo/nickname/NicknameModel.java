/*
 * Submits a new nickname with the logged-in session id and checks the code in the reply. On
 * success it chains a fetch of fresh user info, so subscribers receive an Account rather than the
 * raw reply.
 */
package cn.com.melneria.appcenter.module.userInfo.nickname;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import io.reactivex.Observable;

import org.json.JSONObject;

public class NicknameModel extends BaseModel implements NicknameContract.Model {

	@Override
	public Observable<Account> syncNickname(Context context, String nickname) {
		// Read when syncNickname is called, on the caller's thread, not when the Observable later
		// runs.
		Account loginAccount = AccountUtils.getLoginAccount(context);
		return Observable.create(emitter -> {
			// Runs inside create, so the request happens on whichever scheduler the subscriber
			// picks. A thrown exception, such as a JSON parse failure, reaches onError.
			String s = AccountUtils.syncNickname(loginAccount.getSessionId(), nickname);
			if (s != null) {
				JSONObject jsonObject = new JSONObject(s);
				int code = jsonObject.optInt("code");
				String message = jsonObject.optString("message");
				// Code 0 means success. Any other code fails with the server's message.
				if (code == 0) {
					emitter.onNext(s);
				} else {
					emitter.onError(new Throwable(message));
				}
			} else {
				emitter.onError(new Throwable("网络异常"));
			}
		}).flatMap(s -> {
			// The reply string is discarded, and only the result of the user-info fetch is
			// emitted.
			return PassportAPI.getUserInfo(context, loginAccount);
		});
	}
}
