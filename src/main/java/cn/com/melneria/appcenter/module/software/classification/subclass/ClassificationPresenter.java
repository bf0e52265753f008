/*
 * Presenter for the classification screen. It holds a field for the classification model and adds
 * nothing beyond BasePresenter.
 */
package cn.com.melneria.appcenter.module.software.classification.subclass;

import cn.com.melneria.appcenter.common.base.BasePresenter;

public class ClassificationPresenter extends BasePresenter<ClassificationContract.View> implements ClassificationContract.Presenter {

    private ClassificationModel classificationModel;

}
