/*
 * Empty model; it adds nothing to what BaseModel provides.
 */
package cn.com.melneria.appcenter.module.management;

import cn.com.melneria.appcenter.common.base.BaseModel;

public class ManagementModel extends BaseModel {
}
