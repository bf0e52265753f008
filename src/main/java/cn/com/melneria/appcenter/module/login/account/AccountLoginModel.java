/*
 * Chains password login, the user-info fetch and the phone-bind check for the session id, each
 * starting only after the previous one emits; an error at any step ends the chain, and the emitted
 * integer is the bind result.
 */
package cn.com.melneria.appcenter.module.login.account;

import android.content.Context;

import cn.com.melneria.appcenter.module.login.PassportAPI;

import io.reactivex.Observable;

public class AccountLoginModel implements AccountLoginContract.Model {

    @Override
    public Observable<Integer> login(Context ctx, String account, String password, String token) {
        return PassportAPI.pcLogin(account, password, token)
                .flatMap(result -> PassportAPI.getUserInfo(ctx, result))
                .flatMap(result -> PassportAPI.isMobileBind(result.getSessionId()));
    }
}
