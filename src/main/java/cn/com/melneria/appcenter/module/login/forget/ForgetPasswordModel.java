/*
 * Builds the reset flow's server Observables. sendSMS first validates the mobile number with a
 * blocking HTTP call inside Observable.create, then chains to PassportAPI.findPassword. The other
 * two methods delegate straight to PassportAPI.
 */
package cn.com.melneria.appcenter.module.login.forget;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import io.reactivex.Observable;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordModel extends BaseModel implements ForgetPasswordContract.Model {

    @Override
    public Observable<String> sendSMS(String phone, String sliderToken) {
        return Observable.<String>create(emitter -> {
            HashMap<String, String> param = new HashMap<>();
            param.put("mobile", phone);
            param.put("checkoverBind", "true");
            // This is a blocking call, so it runs on whatever scheduler subscribes; the presenter
            // uses Schedulers.io().
            String validate = HttpUtils.call(Interface.VALIDATE_MOBILE, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, param);
            if (validate != null) {
                JSONObject root = new JSONObject(validate);
                int status = root.optInt("status");
                // Only status 43 lets the chain go on to send the SMS. Status 0 fails with a fixed
                // message pointing to quick login, and other statuses fail with the server's desc
                // text. A null response fails as a network error.
                if (status == 43) {
                    emitter.onNext(validate);
                } else if (status == 0) {
                    emitter.onError(new Throwable("您的手机未注册，请直接快捷登录"));
                } else {
                    emitter.onError(new Throwable(root.optString("desc")));
                }
            } else {
                emitter.onError(new Throwable("网络异常"));
            }
        }).flatMap(token -> PassportAPI.findPassword(phone, sliderToken));
    }

    @Override
    public Observable<String> checkCaptcha(String mobileToken, String captcha) {
        return PassportAPI.checkFindBackCaptcha(mobileToken, captcha);
    }

    @Override
    public Observable<String> resetPassword(String password, String captchaToken) {
        return PassportAPI.resetPassword(password, captchaToken, null);
    }
}
