/*
 * MVP contract for the game module whose view, presenter and model interfaces declare no methods.
 */
package cn.com.melneria.appcenter.module.game;

import cn.com.melneria.appcenter.common.base.BaseView;

public class GameContract {

    interface View extends BaseView {
    }

    interface Presenter {
    }

    interface Model {

    }

}
