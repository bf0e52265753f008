/*
 * Supplies the management screen with featured apps cached in preferences, the logged-in account
 * and the latest update check, pushing each to the view once at once and again whenever the
 * matching RxBus event arrives. The inherited list is refilled with the featured items before
 * downloadObserveSubscribe is called. Subscriptions observe on the main thread and are disposed at
 * the view's ON_DESTROY; each call to getFeatured or getUpdate adds new subscriptions, so both run
 * once per view after attachView.
 */
package cn.com.melneria.appcenter.module.management;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.FeaturedEvent;
import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BaseDownloadPresenter;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import cn.com.melneria.appcenter.module.update.UpdateManager;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class ManagementPresenter extends BaseDownloadPresenter<StatusBean, ManagementContract.View> implements ManagementContract.Presenter {
    private ManagementModel managementModel;

    public ManagementPresenter() {
        managementModel = new ManagementModel();
    }


    @Override
    public void getFeatured() {
        // A fresh list on each call, filled only from the cached featured data.
        list = new ArrayList<>();
        ArrayList<RecommendHomeBean.FeaturedRecommendBean> featuredJson = PreferencesUtils.getFeaturedJson();
        // refreshStatus runs before the items reach the list and the view, so their status fields
        // are set when buttons are styled. With no cache the list stays empty, no download
        // subscription is made, and refreshFeatured(null) hides all slots.
        if (featuredJson != null) {
            DownLoadManager.getInstance().refreshStatus(featuredJson);
            list.addAll(featuredJson);
            downloadObserveSubscribe();
        }
        mView.refreshFeatured(featuredJson);

        Account account = AccountUtils.getLoginAccount(mView.getCtx());
        // An account counts as logged in only when its session id is non-empty; otherwise the view
        // receives null and shows the logged-out header.
        if(account!=null && !TextUtils.isEmpty(account.getSessionId())){
            mView.onLogin(account);
        } else {
            mView.onLogin(null);
        }

        // Each FeaturedEvent rereads the cache and rebuilds the list; unlike the first load,
        // downloadObserveSubscribe is called here even when the cache is null.
        RxBus.get().toObservable(FeaturedEvent.class).map(observable -> observable).observeOn(AndroidSchedulers.mainThread()).as
                (AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                Lifecycle.Event.ON_DESTROY))).subscribe(Event -> {
            ArrayList<RecommendHomeBean.FeaturedRecommendBean> newFeaturedJson = PreferencesUtils.getFeaturedJson();
            list.clear();
            if (newFeaturedJson != null) {
                DownLoadManager.getInstance().refreshStatus(newFeaturedJson);
                list.addAll(newFeaturedJson);
            }
            downloadObserveSubscribe();
            if (mView != null)
                mView.refreshFeatured(newFeaturedJson);
        });

        // On LoginEvent the account is passed on as returned, without the session id check applied
        // on first load.
        RxBus.get().toObservable(LoginEvent.class).map(observable -> observable).observeOn(AndroidSchedulers.mainThread()).as
                (AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                        Lifecycle.Event.ON_DESTROY))).subscribe(Event -> {
            if (mView != null){
                Account loginAccount = AccountUtils.getLoginAccount(mView.getCtx());
                mView.onLogin(loginAccount);
            }
        });
    }

    @Override
    public void getUpdate(){
        // Shows the update result already held by UpdateManager, then rereads it on every
        // UpdateEvent.
        mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
        RxBus.get().toObservable(UpdateEvent.class).map(observable -> observable).observeOn(AndroidSchedulers.mainThread()).as
                (AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(),
                        Lifecycle.Event.ON_DESTROY))).subscribe(Event -> {
            if (mView != null)
                mView.onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
        });

    }
}
