package cn.com.melneria.appcenter.common.base;

/**
 * MVP Model层 baseModel类
 */
public class BaseModel {

}
