/*
 * Declares the user-info roles: the view shows account info and upload outcomes, the model uploads
 * a file for a session, and the presenter loads data and starts uploads.
 */
package cn.com.melneria.appcenter.module.userInfo;

import cn.com.melneria.appcenter.common.base.BaseView;

import io.reactivex.Observable;

import java.io.File;

public abstract class UserInfoContract {
    interface View extends BaseView {
        void onShowInfo(String photoUrl, String nickname);

        void onUploadSuccess();

        void onUploadFail(String message);
    }

    interface Model {
        Observable<String> uploadImage(String sessionId, String field, File file);
    }

    interface Presenter {
        void loadData();

        void uploadImage(String field, File file);
    }
}
