/*
 * Keeps a view's list of download items in step with two streams: install/removal events from
 * RxBus, matched by package name, and status changes from DownLoadStatusUtil's global observable,
 * matched by id. For each match it refreshes the item through DownLoadManager, stores its index in
 * position and posts refreshItem to the UI thread. The two Disposable fields record the live
 * subscriptions so repeated calls don't subscribe twice. detachView, or a call with no view,
 * disposes both.
 */
package cn.com.melneria.appcenter.common.base;

import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Events.InstallEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownLoadStatusUtil;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BaseDownloadPresenter<T extends StatusBean, V extends BaseView>
    extends BasePresenter<V> {
  /**
   * Read at event time rather than copied, so items assigned after subscribing are still matched.
   */
  public List<T> list;
  /**
   * Non-null and not disposed means the status stream is already subscribed and the guard skips
   * resubscribing.
   */
  public Disposable connectDisposable;
  public Disposable rxbusDisposable;

  /**
   * Disposing after the base detach stops events from reaching a view that is gone.
   */
  @Override
  public void detachView() {
    super.detachView();
    if (connectDisposable != null && !connectDisposable.isDisposed())
      connectDisposable.dispose();
    if (rxbusDisposable != null && !rxbusDisposable.isDisposed())
      rxbusDisposable.dispose();
  }

  /**
   * Per-item mode: status events refresh only the list items whose id matches.
   */
  public void downloadObserveSubscribe() {
    downloadObserveSubscribe(false);
  }

  /**
   * 处理下载事件
   * 
   * @param isGetAllEvent 此isGetAllEvent 决定了V view层的回调刷新方法是选择局部刷新还是全体刷新
   */
  public void downloadObserveSubscribe(boolean isGetAllEvent) {
    // Both streams need a view to report to, and per-item mode also needs a list; e.g. list null
    // with isGetAllEvent false goes to the else branch and disposes any old subscriptions.
    if ((list != null || isGetAllEvent) && mView != null) {
      // One install subscription serves every later call, since it reads list when an event comes.
      if (rxbusDisposable == null || rxbusDisposable.isDisposed())
      RxBus.get().toObservable(InstallEvent.class).subscribe(new Observer<InstallEvent>() {
        @Override
        public void onSubscribe(Disposable d) {
          // Stored here so the next call's guard sees a live subscription.
          rxbusDisposable = d;
        }

        @Override
        public void onNext(InstallEvent installEvent) {

          // View层已解绑时取消监听
          if (mView == null) {
            // The subscription is dropped at the first event after the view detaches, not at
            // detach time.
            rxbusDisposable.dispose();
            return;
          }
          // i starts at -1 and is incremented before use, so the first bean is index 0 and
          // list.get(i) is always the bean being looped over.
          int i = -1;
          if (list == null || TextUtils.isEmpty(installEvent.packageName)) return;

          for (StatusBean bean : list) {
            i++;
            if (bean.getPackageName() == null) continue;
            // Every item with this package name is refreshed, not only the first.
            if (bean.getPackageName().equals(installEvent.packageName)) {
              DownLoadManager.getInstance().refreshStatus(list.get(i));
              StatusBean finalbean = list.get(i);
              // position tells the view which row to redraw; the third item gets 2.
              finalbean.position = i;
              if (mView != null) {
                // mView is checked again inside the posted task because the view may detach before
                // it runs.
                mView.getCtx().runOnUiThread(() -> {
                  if (mView != null)
                    mView.refreshItem(finalbean);
                });
              }
            }
          }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
      });

      // Status events are handled on the io scheduler, so list access here runs off the UI thread
      // and view work is posted back.
      if (DownLoadStatusUtil.getInstance().getGlobalObservale() != null
          && (connectDisposable == null || connectDisposable.isDisposed()))
        DownLoadStatusUtil.getInstance().getGlobalObservale().observeOn(Schedulers.io())
            .subscribe(new Observer<StatusBean>() {
              @Override
              public void onSubscribe(Disposable d) {
                connectDisposable = d;
              }

              @Override
              public void onNext(StatusBean downloadRequest) {
                // View层已解绑时取消监听
                if (mView == null) {
                  // Once the view is gone, the stream is disposed and the shared list is emptied.
                  if (connectDisposable != null && !connectDisposable.isDisposed())
                    connectDisposable.dispose();
                  list.clear();
                  return;
                }

                int i = -1;

                // The mode is fixed by the call that created this subscription; later calls with
                // another isGetAllEvent don't resubscribe, so the old mode holds. This mode sends
                // a new StatusBean built from only the id, whatever the list holds.
                if (isGetAllEvent && mView != null) {
                  mView.getCtx().runOnUiThread(() -> {
                    if (mView != null)
                      mView.refreshItem(new StatusBean(downloadRequest.getId()));
                  });
                } else {
                  if (list == null)
                    return;
                  for (StatusBean bean : list) {
                    i++;
                    // Items match by download id; every matching item is refreshed.
                    if (bean.getId() == downloadRequest.getId()) {

                      DownLoadManager.getInstance().refreshStatus(list.get(i));
                      StatusBean finalbean = list.get(i);
                      finalbean.position = i;
                      if (mView != null && finalbean != null) {
                        mView.getCtx().runOnUiThread(() -> {
                          if (mView != null)
                            mView.refreshItem(finalbean);
                        });
                      }
                    }
                  }
                }
              }

              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onComplete() {

              }
            });
    } else {
      // detach后不用了，非空要取消消息监听
      if (connectDisposable != null && !connectDisposable.isDisposed())
        connectDisposable.dispose();
      if (rxbusDisposable != null && !rxbusDisposable.isDisposed())
        rxbusDisposable.dispose();
    }
  }
}
