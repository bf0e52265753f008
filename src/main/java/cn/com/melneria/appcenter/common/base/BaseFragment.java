/*
 * Base for MVP fragments: onCreate fetches the presenter and subscribes to network events, and
 * both onDestroy and onDetach detach the presenter. It offers loading and exception overlays, each
 * inflated once and added either to root or to a given container; the container variants also show
 * or hide the container. While the exception view is attached, a network-available event calls
 * reloadDataFromException, which subclasses override. Visibility hints update isVisible and go to
 * an optional ILifecycle listener.
 */
package cn.com.melneria.appcenter.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Events.NetworkEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.utils.MofangUtils;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * MVP Fragment框架需要
 * 
 * @param <T> presenter类型
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {
  /**
   * Not assigned in this class; every detach call null-checks it.
   */
  protected T presenter;

  /** Fragment addview的根视图 */
  protected ViewGroup root;

  /** Fragment 是否 像用户显示 */
  protected boolean isVisible = false;

  /** Fragment 是否初始化 */
  protected boolean isInit = false;

  /**
   * The listener is told only once the view exists, since getViewLifecycleOwner needs a created
   * view.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // 页面统计打点
    MofangUtils.onEvent(getActivity(), getClass(), isVisibleToUser);

    isVisible = isVisibleToUser;

    if (iLifecycle != null && getView() != null)
      iLifecycle.onVisibleChange(isVisible, getViewLifecycleOwner());
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setListener runs here so the network subscription is bound to this fragment's lifecycle and
    // disposed at ON_DESTROY.
    getPresenter();
    setListener();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // detachView runs from both onDestroy and onDetach, so it can be called twice for one
    // fragment.
    if (presenter != null)
      presenter.detachView();
  }


  @Override
  public void onDetach() {
    super.onDetach();
    if (presenter != null)
      presenter.detachView();
  }

  /** 实现BaseView接口需要 获取presenter的方法 */
  @Override
  public <T> T getPresenter() {
    // Subclasses override this to supply their presenter; the base returns null.
    return null;
  }


  // ===============================加载<附带交互>====================================//

  /**
   * 异常视图
   */
  private View exceptionView;

  /** 显示 异常视图 */
  public void showExceptionView() {
    // root is not assigned in this class, so the subclass must set it before the no-argument
    // overlay methods run.
    if (exceptionView == null) {
      // Inflated with no parent; layout params are given when it is added.
      exceptionView = LayoutInflater.from(getActivity())
          .inflate(R.layout.view_app_exception_layout, null);
      exceptionView.setOnClickListener(v -> {
        // 重新加载数据
        reloadDataFromException();
      });
    }
    // One exception view is shared by both show methods, so if it already sits in a container,
    // this call leaves it there instead of adding it to root.
    if (exceptionView.getParent() == null)
      root.addView(exceptionView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /** 显示 异常视图 */
  public void showExceptionView(ViewGroup containerLayout) {
    if (exceptionView == null) {
      exceptionView = LayoutInflater.from(getActivity())
          .inflate(R.layout.view_app_exception_layout, null);
      exceptionView.setOnClickListener(v -> {
        // 重新加载数据
        reloadDataFromException();
      });
    }
    if (exceptionView.getParent() == null)
      containerLayout.addView(exceptionView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);

    // The container may have been hidden by hideExceptionView(container), so showing makes it
    // visible again.
    containerLayout.setVisibility(View.VISIBLE);
  }

  /** 重新获取数据 (需要被重载) */
  protected void reloadDataFromException() {

  }

  /** 隐藏 异常视图 */
  public void hideExceptionView() {
    if (exceptionView != null) root.removeView(exceptionView);
  }

  /** 隐藏 异常视图 */
  public void hideExceptionView(ViewGroup containerLayout) {
    // The container is hidden even when no exception view was ever created.
    containerLayout.setVisibility(View.GONE);
    if (exceptionView != null) containerLayout.removeView(exceptionView);
  }


  // 加载视图
  private View loadingView;

  public void showLoadingView() {
    if (loadingView == null) {
      loadingView =
          LayoutInflater.from(getActivity()).inflate(R.layout.view_app_loading_layout, null);
      // Tapping the loading view also triggers a reload.
      loadingView.setOnClickListener(v -> {
        reloadDataFromException();
      });
    }
    if (loadingView.getParent() == null)
      root.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
  }

  public void showLoadingView(ViewGroup containerLayout) {
    if (loadingView == null) {
      loadingView =
          LayoutInflater.from(getActivity()).inflate(R.layout.view_app_loading_layout, null);
      loadingView.setOnClickListener(v -> {
        reloadDataFromException();
      });
    }
    if (loadingView.getParent() == null)
      containerLayout.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);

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
    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
  }


  /**
   * 为任何继承了BaseFragment 的所有Fragment增加RxBus处理网络状态变化事件
   */
  public void setListener() {
    // 网络状态变化
    RxBus.get().toObservable(NetworkEvent.class).map(e -> {
      return e;
    }).observeOn(AndroidSchedulers.mainThread()).
    // 解决Rxbus 内存泄漏问题
        as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(),
            Lifecycle.Event.ON_DESTROY)))
        .subscribe(new Consumer<NetworkEvent>() {
          @Override
          public void accept(NetworkEvent networkEvent) throws Exception {
            // Reloads only when the network is available and the exception view is on screen, i.e.
            // a failed load is showing.
            if (networkEvent != null && networkEvent.isAvaliable) {
              // 网络可用时 重新加载数据
              if (exceptionView != null && exceptionView.getParent() != null)
                reloadDataFromException();
            }
          }
        });
  }

  /**
   * Optional visibility listener; null means changes are not forwarded.
   */
  private ILifecycle iLifecycle;

  public void setiLifecycle(ILifecycle lifecycle) {
    this.iLifecycle = lifecycle;
  }

}
