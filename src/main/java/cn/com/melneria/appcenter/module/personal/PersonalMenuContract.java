/*
 * Declares the contract between the personal menu screen and its presenter. The presenter loads
 * the account, watches update results, runs version checks and a memory speed-up, and reports back
 * through the View callbacks. Model declares nothing.
 */
package cn.com.melneria.appcenter.module.personal;

import cn.com.melneria.appcenter.common.base.BaseView;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;

public class PersonalMenuContract {

    interface Presenter {
        void loadData();

        void getUpdate();

        /**
         * isBackground true asks for a quiet check that reports less to the user.
         */
        void checkUpdate(boolean isBackground);

        void speed();

    }

    interface View extends BaseView {
        void onLogin(Account account);

        void onUpdateEvent(UpdateCheckBean bean);

        void hasNewVersion(AppInfoBean appInfoBean);

        void hasNewVersionAuto(AppInfoBean appInfoBean);

        void noNewVersion();

        void checkVersionError();

        void onNewVersionDowning();

        /**
         * increase true means the shown figure is only replaced by a higher one.
         */
        void setSpeed(boolean increase);
    }

    interface Model {

    }

}
