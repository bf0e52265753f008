/*
 * Wraps PassportAPI requests into Observables for the presenter; it sets no schedulers, so
 * threading is left to the subscriber.
 */
package cn.com.melneria.appcenter.module.bind;

import android.content.Context;

import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import com.velrelin.android.develop.sns.MFSnsUser;

import io.reactivex.Observable;

public class PhoneBindModel implements PhoneBindContract.Model {

    @Override
    public Observable<String> sendSMS(String phone, String captchaToken) {

        // validateMobile must emit before sendSMS is called; its value is discarded, and an error
        // from it skips sending and reaches the subscriber's error handler.
        return PassportAPI.validateMobile(phone)
                .flatMap(s -> PassportAPI.sendSMS(phone, captchaToken));
    }

    // bind mobile phone
    @Override
    public Observable<String> bindMobile(Context ctx, String phone, String verifyCode) {
        // Binds against the session id of the signed-in account taken from AccountUtils.
        return PassportAPI.bindMobile(AccountUtils.getSessionId(ctx), phone, verifyCode);
    }

    // quick login
    @Override
    public Observable<Account> quickBind(Context ctx, MFSnsUser user, int type, String phone, String verifyCode) {
        // The account from quickBind is passed to getUserInfo, so the Account emitted is the one
        // getUserInfo returns.
        return PassportAPI.quickBind(ctx, user,type, phone, verifyCode).flatMap(account -> PassportAPI.getUserInfo(ctx, account));
    }
}
