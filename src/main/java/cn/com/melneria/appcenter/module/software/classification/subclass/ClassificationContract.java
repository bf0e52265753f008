/*
 * Declares the presenter, view and model interfaces for the classification screen, with no methods
 * yet.
 */
package cn.com.melneria.appcenter.module.software.classification.subclass;

import cn.com.melneria.appcenter.common.base.BaseView;

public class ClassificationContract {
    interface Presenter {

    }

    interface View extends BaseView {
    }

    interface Model {

    }
}
