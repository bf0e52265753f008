/*
 * Holds one int count, set only through the constructor.
 */
package cn.com.melneria.appcenter.common.Events;

/** 可更新软件数量变化事件Model类 */
public class UpdateEvent {
  public int size;

  public UpdateEvent(int size) {
    this.size = size;
  }
}
