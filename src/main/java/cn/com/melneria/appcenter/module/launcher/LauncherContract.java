/*
 * Launcher MVP contract whose only method, waitLauncher, starts the delayed routing away from the
 * splash.
 */
package cn.com.melneria.appcenter.module.launcher;

import cn.com.melneria.appcenter.common.base.BaseView;

public interface LauncherContract {

    interface View extends BaseView {

    }

    interface Presenter {

        void waitLauncher();
    }

    interface Model {

    }
}
