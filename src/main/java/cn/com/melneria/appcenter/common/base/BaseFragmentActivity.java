/*
 * Base for MVP activities: onCreate finds the content frame as root, sets status bar icon mode and
 * system bar padding, fetches the presenter and subscribes to network events. onResume reapplies
 * the bottom padding when the navigation bar height changes, and onResume and onPause report
 * visibility for page statistics. It offers the same loading and exception overlays as
 * BaseFragment, with a reload on network recovery while the exception view is attached. A
 * down-touch outside a focused EditText closes the soft keyboard.
 */
package cn.com.melneria.appcenter.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.Events.NetworkEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.utils.DisplayUtils;
import cn.com.melneria.appcenter.common.utils.MofangUtils;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * MVP 框架需要
 * @param <T> presenter类型
 */
public abstract class BaseFragmentActivity<T extends BasePresenter> extends FragmentActivity implements BaseView{
  /**
   * Not assigned in this class; onDestroy null-checks it before detaching.
   */
  protected T presenter;
  // addview的根视图
  protected ViewGroup root;

  /**
   * 是否为状态栏留出顶部padding, 子类可重写本属性改变
   */
  protected boolean isPaddingStatusBar = true;


  /**
   * 是否是亮色模式 默认true
   **/
  protected boolean isLight = true;

  // 虚拟导航栏高度
  protected int navigationBarHeight = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // root must be found before setStatusPadding, which pads it; subclasses can change isLight and
    // isPaddingStatusBar in field initializers, which run before onCreate.
    root = findViewById(android.R.id.content);
    setLightMode(isLight);
    setStatusPadding(isPaddingStatusBar);
    getPresenter();

    setListener();
  }

  /**
   * @param isPaddingStatusBar 是否为状态栏留出顶部padding
   */
  public void setStatusPadding(boolean isPaddingStatusBar) {

    // Top padding is Env.statusBarHeight or 0, and bottom padding is always the navigation bar
    // height; e.g. with padding on, a status bar of 60 and a navigation bar of 120 give padding
    // (0, 60, 0, 120).
    this.isPaddingStatusBar = isPaddingStatusBar;
    // 获取虚拟导航栏高度
    navigationBarHeight = DisplayUtils.getNavigationBarSize(BaseFragmentActivity.this).y;
    // 沉浸式状态栏
    root.setPadding(0, this.isPaddingStatusBar ? Env.statusBarHeight : 0, 0, navigationBarHeight);
  }

  /**
   * @param isLight 是否是亮色模式
   */
  public void setLightMode(boolean isLight) {
    // setSystemUiVisibility replaces the whole flag set, so passing false drops the light flag
    // while layout stays under the status bar.
    this.isLight = isLight;
    // 布局延伸到状态栏下
    int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    // 亮色模式 设置黑色字体
    if (this.isLight)
      flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

    getWindow().getDecorView().setSystemUiVisibility(flags);
  }


  @Override
  protected void onResume() {
    super.onResume();
    // 导航栏高度变化时重新设置padding
    int tempHeight = DisplayUtils.getNavigationBarSize(BaseFragmentActivity.this).y;
    // Padding is reapplied only when the height differs from the stored one, which is then updated
    // for the next comparison.
    if (tempHeight != navigationBarHeight) {
      root.setPadding(0, this.isPaddingStatusBar ? Env.statusBarHeight : 0, 0, tempHeight);
      navigationBarHeight = tempHeight;
    }
    // 页面统计
    MofangUtils.onEvent(BaseFragmentActivity.this, this.getClass(), true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with the true report in onResume.
    MofangUtils.onEvent(BaseFragmentActivity.this, this.getClass(), false);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the presenter once, when the activity is destroyed.
    if(presenter!=null)
      presenter.detachView();
  }

  // ===============================加载<附带交互>====================================//

  /**
   * 异常视图
   */
  private View exceptionView;

  /**
   * 显示 异常视图
   */
  public void showExceptionView() {
    if (exceptionView == null) {
      exceptionView = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.view_app_exception_layout, null);
      exceptionView.setOnClickListener(v -> {
        // 重新加载数据
        reloadDataFromException();
      });
    }
    // The overlay is added only if it has no parent, so a view shown in a container is not moved
    // to root.
    if (exceptionView.getParent() == null) root.addView(exceptionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * 显示 异常视图
   */
  public void showExceptionView(ViewGroup containerLayout) {
    if (exceptionView == null) {
      exceptionView = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.view_app_exception_layout, null);
      exceptionView.setOnClickListener(v -> {
        // 重新加载数据
        reloadDataFromException();
      });
    }
    if (exceptionView.getParent() == null) containerLayout.addView(exceptionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Makes the container visible again after hideExceptionView(container) hid it.
    containerLayout.setVisibility(View.VISIBLE);
  }
  /** 重新获取数据 (需要被重载) */
  protected void reloadDataFromException() {
  }

  /**
   * 隐藏 异常视图
   */
  public void hideExceptionView() {
    if (exceptionView != null) root.removeView(exceptionView);
  }

  /**
   * 隐藏 异常视图
   */
  public void hideExceptionView(ViewGroup containerLayout) {
    // The container is hidden even if no exception view was ever created.
    containerLayout.setVisibility(View.GONE);
    if (exceptionView != null) containerLayout.removeView(exceptionView);
  }

  // 加载视图
  private View loadingView;

  public void showLoadingView() {
    if (loadingView == null) {
      loadingView = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.view_app_loading_layout, null);
      // Tapping the loading view also triggers a reload.
      loadingView.setOnClickListener(v -> {
        reloadDataFromException();
      });
    }
    if (loadingView.getParent() == null) root.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  public void showLoadingView(ViewGroup containerLayout) {
    if (loadingView == null) {
      loadingView = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.view_app_loading_layout, null);
      loadingView.setOnClickListener(v -> {
        reloadDataFromException();
      });
    }
    if (loadingView.getParent() == null) containerLayout.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    containerLayout.setVisibility(View.VISIBLE);
  }

  public void hideLoadingView() {
    if (loadingView != null) root.removeView(loadingView);
  }

  public void hideLoadingView(ViewGroup containerLayout) {
    containerLayout.setVisibility(View.GONE);
    if (loadingView != null) containerLayout.removeView(loadingView);
  }

  public void showToastLoadDataError() {
    Toast.makeText(BaseFragmentActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
  }

  /**
   * 为任何继承了BaseFragmentActivity 的所有activity增加RxBus处理网络状态变化事件
   */
  public void setListener() {
    // 网络状态变化
    RxBus.get().toObservable(NetworkEvent.class).map(e -> { return e; }).observeOn(AndroidSchedulers.mainThread()).
        // 解决Rxbus 内存泄漏问题
        as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY))).
            subscribe(new Consumer<NetworkEvent>() {
              @Override
              public void accept(NetworkEvent networkEvent) throws Exception {
                // Reloads only when the network is available and the exception view is attached.
                if (networkEvent != null && networkEvent.isAvaliable) {
                  // 网络可用时 重新加载数据
                  if (exceptionView != null && exceptionView.getParent() !=null)
                    reloadDataFromException();
                }
              }
            });
  }

  /**
   * 点击输入框以外区域时收起软键盘
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only the down-touch is checked, so a gesture closes the keyboard at most once.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      // getCurrentFocus can be null; isShouldHideKeyboard returns false for null or any
      // non-EditText view.
      if (isShouldHideKeyboard(v, ev)) {
        SoftInputUtils.closedSoftInput(this);
      }
    }
    // The event is still dispatched, so the touched view also gets the tap.
    return super.dispatchTouchEvent(ev);
  }

  private boolean isShouldHideKeyboard(View v, MotionEvent event) {
    if (v instanceof EditText) {
      // The EditText's window position bounds the box; e.g. left 100, top 200, size 300x80 give
      // 100..400 by 200..280, so a tap at (150, 250) keeps the keyboard and one at (150, 300)
      // closes it.
      int[] l = {0, 0};
      v.getLocationInWindow(l);
      int left = l[0],
          top = l[1],
          bottom = top + v.getHeight(),
          right = left + v.getWidth();
      // Bounds are exclusive, so a tap exactly on an edge counts as outside and closes the
      // keyboard.
      if (event.getX() > left && event.getX() < right
          && event.getY() > top && event.getY() < bottom) {
        // 点击EditText的事件，忽略它。
        return false;
      } else {
        return true;
      }
    }
    return false;
  }
}
