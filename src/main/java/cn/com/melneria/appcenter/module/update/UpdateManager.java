/*
 * Keeps the latest update-check result for the whole process. init restores a cached result from
 * preferences, announces its count on RxBus, then starts a fresh check. getUpdates sends the
 * installed non-system packages with their version codes to the check endpoint, fills in each
 * result's installed version name, caches the JSON, stores the result and posts an UpdateEvent
 * with its count, or an UpdateExceptionEvent on failure. init must run before getUpdates, because
 * the check reads packages through the stored context.
 */
package cn.com.melneria.appcenter.module.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.Events.UpdateExceptionEvent;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.exception.ModelResolveException;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 升级管理
 */
public class UpdateManager {
    /**
     * Set by init; getUpdates reads installed packages through it.
     */
    private Context context;
    private static UpdateManager instance;
    /**
     * Holds in-flight check subscriptions; each one is removed when it completes or fails.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Latest result, from cache or network; null until one of them supplies it.
     */
    private UpdateCheckBean updateCheckBean;

    private UpdateManager() {
    }

    /**
     * Lazily creates the single instance together with its disposable container.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
            instance.compositeDisposable = new CompositeDisposable();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        String updateJson = PreferencesUtils.getUpdateJson();
        if (!TextUtils.isEmpty(updateJson)) {
            // Restores the previous result, so screens have data before the network answers.
            updateCheckBean = new Gson().fromJson(updateJson, UpdateCheckBean.class);
            UpdateEvent event = new UpdateEvent(updateCheckBean.getData().size());
            RxBus.get().post(event);
        }
        getUpdates();
    }

    public UpdateCheckBean getUpdateCheckBean() {
        return updateCheckBean;
    }

    /**
     * Runs on the single scheduler, so checks made in a burst (one per installed package) run one
     * after another and the last result reflects the last installed state. No observeOn is
     * applied, so the observer callbacks and their bus posts also run there.
     */
    public void getUpdates() {

        Observable.create((ObservableOnSubscribe<UpdateCheckBean>) e -> {
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();
            // Package name to installed version name, used to fill each result's old version.
            Map<String, String> installedVersionNames = new HashMap<>();
            try {
                //获取上需要升级包名上传
                List<PackageInfo> packageInfoList = new ArrayList<>();
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    //过滤掉系统应用
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        packageInfoList.add(packageInfo);
                        JSONObject appJson = new JSONObject();
                        appJson.put("versionCode", "" + packageInfo.versionCode);
                        appJson.put("package", packageInfo.packageName);
                        ja.put(appJson);
                        installedVersionNames.put(packageInfo.packageName, packageInfo.versionName);
                    }
                }
                jo.put("apps", ja);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!TextUtils.isEmpty(jo.toString())) {
                Map<String, String> params = new HashMap<>();
                params.put("apps", jo.toString());
                UpdateCheckBean checkBean = HttpUtils.call(Interface.CHECK_UPDATE_URL, HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.POST, null, null, params, UpdateCheckBean.class);
                // A missing result or a result without data is reported as an error event.
                if (checkBean != null && checkBean.getData() != null) {
                    for (UpdateCheckBean.DataEntity entity : checkBean.getData()) {
                        // Packages the server returns that are not in the map get a null old
                        // version name.
                        entity.setOldVersionName(installedVersionNames.get(entity.getPackageName()));
                    }
                    // Persisted so the next init can restore this result.
                    PreferencesUtils.setUpdateJson(new Gson().toJson(checkBean));
                    e.onNext(checkBean);
                    e.onComplete();
                } else {
                    e.onError(new ModelResolveException());
                }
            } else {
                e.onError(new ModelResolveException());
            }
        })
                .subscribeOn(Schedulers.single())
                .subscribe(new Observer<UpdateCheckBean>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(UpdateCheckBean bean) {
                        updateCheckBean = bean;
                        UpdateEvent event = new UpdateEvent(updateCheckBean.getData().size());
                        RxBus.get().post(event);
                    }

                    @Override
                    public void onError(Throwable e) {
                        compositeDisposable.delete(disposable);
                        UpdateExceptionEvent event = new UpdateExceptionEvent();
                        RxBus.get().post(event);
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.delete(disposable);
                    }
                });
    }
}
