/*
 * Network-state payload; isAvaliable starts false, so an unset event never triggers the base
 * classes' reload.
 */
package cn.com.melneria.appcenter.common.Events;

/** 网络状态改变事件 */
public class NetworkEvent {
  public boolean isAvaliable = false;
  public boolean isWifi;
}
