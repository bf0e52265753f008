/*
 * Uploads an avatar file as a multipart field with the session cookie, and turns the server's JSON
 * reply into an Observable result or error.
 */
package cn.com.melneria.appcenter.module.userInfo;

import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoModel extends BaseModel implements UserInfoContract.Model {

    public UserInfoModel() {
    }

    @Override
    public Observable<String> uploadImage(String sessionId, String field, File file) {
        // The request runs only on subscription and blocks whichever thread subscribes; exceptions
        // thrown here, such as from malformed JSON, reach onError through Observable.create.
        return Observable.create(emitter -> {
            Map<String, String> header = new HashMap<>();
            header.put("Cookie", Env.COMMON_SESSION_ID + sessionId);
            String result = HttpUtils.syncRequestWithFile(Interface.EDIT_HEAD_PHOTO, field, file, header, null);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 when "code" is absent, so a reply without it counts as success;
                // any other code fails with the server's message.
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("message");
                if (code == 0) {
                    emitter.onNext(result);
                } else {
                    emitter.onError(new Throwable(msg));
                }
            } else {
                // A null result means no response body came back.
                emitter.onError(new Throwable("网络异常"));
            }
        });
    }
}
