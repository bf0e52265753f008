/*
 * Game module model that adds no state or behaviour to BaseModel.
 */
package cn.com.melneria.appcenter.module.game;

import cn.com.melneria.appcenter.common.base.BaseModel;

public class GameModel extends BaseModel {

    public GameModel() {
    }
}
