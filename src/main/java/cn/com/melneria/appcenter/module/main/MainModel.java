/*
 * Answers each session query by passing it straight to the matching static PassportAPI call and
 * returning that Observable unchanged; threading is left to the subscriber.
 */
package cn.com.melneria.appcenter.module.main;

import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import io.reactivex.Observable;

public class MainModel extends BaseModel implements MainContract.Model {


    @Override
    public Observable<Integer> checkMobileBind(String session) {
        return PassportAPI.isMobileBind(session);
    }

    @Override
    public Observable<Long> checkSession(String session) {
        return PassportAPI.checkSession(session);
    }
}
