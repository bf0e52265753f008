/*
 * Starts crash collection, the download manager and the push SDK, then binds the push alias to the
 * device id. After a two-second timer it routes to the guide on first launch, to
 * BindingInstallActivity while the binding flag is set, or otherwise to MainActivity, and then
 * finishes the launcher. The timer is tied to the view lifecycle through AutoDispose and disposed
 * on ON_DESTROY, so no routing happens after the splash is destroyed.
 */
package cn.com.melneria.appcenter.module.launcher;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.common.base.BasePresenter;
import cn.com.melneria.appcenter.common.utils.MofangUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.launcher.binding.BindingInstallActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.service.GTPushService;
import cn.com.melneria.appcenter.service.GeTuiIntentService;

import com.igexin.sdk.PushManager;
import com.velrelin.android.basic.Mofang;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LauncherPresenter extends BasePresenter<LauncherContract.View> implements LauncherContract.Presenter {

    /**
     * The delay is in seconds, matching the TimeUnit passed to Observable.timer.
     */
    private final int DELAY = 2;

    public LauncherPresenter() {
        super();
    }

    @Override
    public void waitLauncher() {
        // Needs an attached view, because mView is used here without a null check.
        MofangUtils.enableCrashCollector(mView.getCtx());
        // 初始化下载组件
        DownLoadManager.getInstance().init(PCApplication.app);
        // 初始化个推
        PushManager.getInstance().initialize(PCApplication.app, GTPushService.class);
        // 注册消息透传服务
        PushManager.getInstance().registerPushIntentService(PCApplication.app, GeTuiIntentService.class);
        // 绑定用户
        PushManager.getInstance().bindAlias(PCApplication.app, Mofang.getDevId(PCApplication.app));

        Observable.timer(DELAY, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(tick -> {
                    if(mView != null) {
                        // The first-launch check comes before the binding check. The flag is
                        // cleared before the guide starts so later launches skip the guide, and
                        // the guide itself leads on to BindingInstallActivity.
                        if (PreferencesUtils.isFirstIn()) {
                            PreferencesUtils.setIsFirstIn(false);
                            // 首次进入，进入引导页面
                            Intent intent = new Intent(mView.getCtx(), GuideActivity.class);
                            mView.getCtx().startActivity(intent);
                        } else if (PreferencesUtils.isFirstBinding()){
                            Intent intent = new Intent(mView.getCtx(), BindingInstallActivity.class);
                            mView.getCtx().startActivity(intent);
                        } else {
                            Intent intent = new Intent(mView.getCtx(), MainActivity.class);
                            mView.getCtx().startActivity(intent);
                        }
                        // The launcher finishes whichever screen is opened, so Back does not
                        // return to the splash.
                        mView.getCtx().finish();
                    }
                });
    }
}
