/*
 * Chains the passport steps of a third-party login. checkBind yields an account and getUserInfo
 * fills it in. When the display name matches a pattern, the SNS user's info is uploaded.
 * isMobileBind then emits the integer code that the presenter acts on.
 */
package cn.com.melneria.appcenter.module.login;

import android.content.Context;

import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;

import com.velrelin.android.develop.sns.MFSnsUser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.regex.Pattern;

public class LoginModel implements LoginContract.Model {

    @Override
    public Observable<Integer> thirdLogin(Context context, MFSnsUser user, int loginType) {
        return PassportAPI.checkBind(context, loginType, user)
                .flatMap(account -> PassportAPI.getUserInfo(context, account))
                .flatMap(account -> Observable.create((ObservableEmitter<Account> subscriber) -> {
                    String displayName = account.getDisplayName();
                    // Pattern.matches needs the whole name to fit: wx, sn or qz, then any one
                    // character, then digits. So "wx_1234" matches and "wxabc" does not.
                    if (Pattern.matches("^(wx|sn|qz).\\d+", displayName)) {
                        AccountUtils.asyncUploadUserInfo(context, user);
                    }
                    subscriber.onNext(account);
                }))
                .flatMap(account -> PassportAPI.isMobileBind(account.getSessionId()));
    }

}
