/*
 * Game view presenter that adds nothing to BasePresenter beyond calling super.
 */
package cn.com.melneria.appcenter.module.game;

import cn.com.melneria.appcenter.common.base.BasePresenter;

public class GamePresenter extends BasePresenter<GameContract.View> {

    public GamePresenter() {
        super();
    }
}
