/*
 * Declares the login contract: the model turns an SNS user and a login type into an Observable
 * bind code, the presenter starts QQ login and takes activity results, and the view hears success
 * or failure.
 */
package cn.com.melneria.appcenter.module.login;

import android.content.Context;
import android.content.Intent;

import cn.com.melneria.appcenter.common.base.BaseView;

import com.velrelin.android.develop.sns.MFSnsUser;

import io.reactivex.Observable;

public class LoginContract {

    interface Model {

        Observable<Integer> thirdLogin(Context context, MFSnsUser user, int loginType);
    }

    interface View extends BaseView {

        void onLoginSuccess();

        void onLoginFail(String message);
    }

    interface Presenter {

        void qqLogin();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
