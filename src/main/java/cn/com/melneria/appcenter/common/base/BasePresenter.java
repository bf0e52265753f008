package cn.com.melneria.appcenter.common.base;

/**
 * MVP 框架P层的基类：持有View层对象，detach后置空，异步回调需先判空
 */
public class BasePresenter<V extends BaseView> {
    protected V mView;

    public BasePresenter() {
    }

    public void attachView(V view) {
        this.mView = view;
    }

    /**
     * May be called more than once (a fragment calls it from onDestroy and onDetach).
     */
    public void detachView() {
        this.mView = null;
    }
}
