/*
 * Wraps the SMS passport calls for the fast-login presenter.
 */
package cn.com.melneria.appcenter.module.login.fast;

import android.content.Context;

import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import io.reactivex.Observable;

public class FastLoginModel implements FastLoginContract.Model {
    @Override
    public Observable<String> send(String phone, String token) {
        return PassportAPI.sendSMS(phone, token);
    }

    @Override
    public Observable<Account> login(Context ctx, String phone, String code) {
        // User info is fetched only after fastLogin emits, so the Account comes from that second
        // call, and an error in either ends the stream.
        return PassportAPI.fastLogin(phone, code)
                .flatMap(account -> PassportAPI.getUserInfo(ctx, account));
    }
}
