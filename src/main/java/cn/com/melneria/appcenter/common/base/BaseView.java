package cn.com.melneria.appcenter.common.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.module.download.core.StatusBean;

/**
 * MVP 框架V层的View接口
 * getCtx 不论是activity还是fragment View层都可以拿到activity对象
 * getLifecycle Fragment 和FragmentActivity都是LifecycleOwner对象，因此可以使用同一接口
 * 
 */
public interface BaseView {
  /** 获取View层的context对象 */
  default Activity getCtx() {
    // getActivity is null while the fragment is not attached.
    if (this instanceof Fragment)
      return ((Fragment) this).getActivity();

    // Any other implementer must be an Activity, or this cast throws ClassCastException.
    return (Activity) this;
  }

  /** View层get Lifecycle对象，方便后续绑定 */
  default Lifecycle getLifecycle() {
    return (Lifecycle) this;
  }

  /**
   * 为Fragment设置可见性变化的监听
   * 
   * @param call 可见性变化回调
   */
  default void setHideLifecycle(ILifecycle call) {
    // Does nothing for views that are not a BaseFragment.
    if (this instanceof BaseFragment)
      ((BaseFragment) this).setiLifecycle(call);
  }

  /**
   * 获取presenter对象
   * 
   * @param <T> presenter类型
   */
  <T> T getPresenter();

  /** 刷新下载列表中的单个item */
  default void refreshItem(StatusBean item) {
  }

}
