/*
 * Declares the nickname roles. The view receives success or a failure message, the presenter takes
 * the new name, and the model turns that name into an Observable of the refreshed Account.
 */
package cn.com.melneria.appcenter.module.userInfo.nickname;

import android.content.Context;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.Account;

import io.reactivex.Observable;

public class NicknameContract {

	interface View extends BaseView {

		void onSuccess(String nickname);

		void onFail(String msg);
	}

	interface Presenter {
		void syncNickname(String nickname);
	}

	interface Model {
		Observable<Account> syncNickname(Context context, String nickname);
	}
}
