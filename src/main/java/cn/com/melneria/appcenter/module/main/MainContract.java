/*
 * Declares the main screen's three roles. MainActivity implements View, and MainPresenter
 * implements Presenter and drives that view. MainModel implements Model, which provides the two
 * passport queries the presenter subscribes to.
 */
package cn.com.melneria.appcenter.module.main;

import android.content.Intent;

import cn.com.melneria.appcenter.common.base.BaseView;

import io.reactivex.Observable;

public interface MainContract {

    interface View extends BaseView {
        /**
         * 开关侧滑菜单
         */
        void toggleMenu();

        /**
         * 显示更新红点
         */
        void showUpdateRedDot(int size);
    }

    interface Presenter {

        /**
         * 显示可更新数量并监听更新事件
         */
        void getUpdate();

        /**
         * 根据Intent下载应用并打开下载管理
         *
         * @param intent
         */
        void checkIntent(Intent intent);

        /**
         * 首次安装时获取推荐应用并下载
         */
        void checkInstallBinding();

        /**
         * 检查是否绑定手机，未绑定则进入绑定手机
         */
        void checkMobileBind();

        /**
         * 检查session是否有效
         */
        public void checkSession();

    }

    /**
     * MainPresenter reads a mobile-bind status of 0 as unbound. It treats the session Long as a
     * millisecond time and compares it with the current clock.
     */
    interface Model {

        /**
         * 判断是否绑定手机
         * @param session
         */
        Observable<Integer> checkMobileBind(String session);

        /**
         * 判断session
         * @param session
         */
        Observable<Long> checkSession(String session);
    }
}
