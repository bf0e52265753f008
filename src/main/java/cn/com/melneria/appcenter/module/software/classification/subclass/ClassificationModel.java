/*
 * Implements the classification model contract, which declares no methods.
 */
package cn.com.melneria.appcenter.module.software.classification.subclass;

public class ClassificationModel implements ClassificationContract.Model {

}
