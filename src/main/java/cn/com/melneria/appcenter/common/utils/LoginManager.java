/*
 * Runs a one-tap phone-number login through PhoneNumberAuthHelper and falls back to a regular
 * login screen when that cannot complete. showLoginDialog shows a non-cancelable wait dialog,
 * registers the token listener, sets the SDK key and UI, and then requests a login token. The
 * listener dismisses the dialog and either exchanges the token through PassportAPI for an account
 * and user info, or launches the caller's Intent through startLogin. The single instance keeps the
 * latest dialog and authHelper in fields that the listener callbacks read, and a successful login
 * is announced by posting a LoginEvent on RxBus.
 */
package cn.com.melneria.appcenter.common.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.login.PassportAPI;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private static LoginManager mInstance;
    private PhoneNumberAuthHelper authHelper;
    /**
     * Replaced on every showLoginDialog call; the listener reads this field, not a local, when
     * dismissing.
     */
    private Dialog dialog;
    /**
     * Passed to setAuthSDKInfo before the token request.
     */
    private static final String APP_KEY="YOUR_AUTH_SDK_SECRET";

    /**
     * Created on the first call and reused afterwards.
     */
    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    private LoginManager() {
    }

    public void showLoginDialog(FragmentActivity activity) {
        // The default fallback is LoginActivity with request code 0, which startLogin treats as a
        // plain start with no result.
        showLoginDialog(activity, new Intent(activity, LoginActivity.class), 0);
    }

    public void showLoginDialog(FragmentActivity activity, Intent intent, int requestCode) {
        dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(R.layout.dialog_wait_layout);
        dialog.setCancelable(false);
        // The dialog is shown only if the activity is not finishing, but the token request below
        // still goes ahead.
        if (!activity.isFinishing()) dialog.show();
        authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String accessToken) {
                Log.e("LoginManager", "onTokenSuccess");
                // The wait dialog is dismissed before the result is examined, so it closes on
                // every token callback.
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(accessToken);
                    int code = json.optInt("code");
                    String token = json.optString("token");
                    // Only code 600000 goes on to the server login. Code 600001 falls through both
                    // branches and leaves the auth page as it is. Any other code, including a
                    // missing one that optInt reads as 0, closes the auth page and opens the
                    // fallback screen.
                    if (code == 600000) {
                        // The account from oneKeyLogin feeds getUserInfo through flatMap. The
                        // network work runs on the io scheduler, and both subscribe callbacks run
                        // on the main thread, where the toast, event and page calls happen.
                        PassportAPI.oneKeyLogin(activity, token)
                                .flatMap(account -> PassportAPI.getUserInfo(activity, account))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(account -> {
                                    ToastUtils.showShort(activity, "登录成功！");
                                    // Subscribers receive the caller's Intent inside the event,
                                    // with true as its first argument.
                                    RxBus.get().post(new LoginEvent(true, intent));
                                    authHelper.hideLoginLoading();
                                    authHelper.quitLoginPage();
                                }, t -> {
                                    ToastUtils.showShort(activity, t.getMessage());
                                    authHelper.hideLoginLoading();
                                    authHelper.quitLoginPage();
                                    startLogin(activity, intent, requestCode);
                                });
                    } else if (code != 600001) {
                        authHelper.hideLoginLoading();
                        authHelper.quitLoginPage();
                        startLogin(activity, intent, requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e("LoginManager", "onTokenFailed=" + s);
                if (dialog.isShowing()) dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");
                    // Codes 700000 and 700002 are ignored here. Every other code, including a
                    // missing one read as 0, closes the auth page and opens the fallback screen.
                    if (code != 700000 && code != 700002) {
                        authHelper.hideLoginLoading();
                        authHelper.quitLoginPage();
                        startLogin(activity, intent, requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The key, debug mode and UI config are all set on the helper before getLoginToken starts
        // the flow. setUI must come after authHelper is assigned, since it reads that field.
        authHelper.setAuthSDKInfo(APP_KEY);
        authHelper.setDebugMode(true);
        // The availability check's result is only logged; the token is requested whether it is
        // true or false.
        boolean checkAuthEnvEnable = authHelper.checkEnvAvailable();
        setUI();
        Log.e("LoginManager", "checkAuthEnvEnable=" + checkAuthEnvEnable);
        authHelper.getLoginToken(activity, 5000);
    }

    /**
     * The fallback login screen. A non-zero requestCode asks for its result (the web page's
     * callback), so LoginActivity's setResult reaches the caller's onActivityResult.
     */
    private static void startLogin(FragmentActivity activity, Intent intent, int requestCode) {
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    private void setUI() {
        // Image paths are given as resource names, and offsets and sizes as plain numbers for the
        // SDK; the two privacy links come from Interface constants.
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                .setSloganText(" ")
                .setStatusBarColor(Color.WHITE)
                .setLightColor(true)
                .setWebNavColor(Color.WHITE)
                .setWebNavTextColor(Color.BLACK)
                .setSloganTextColor(Color.WHITE)
                .setNavColor(Color.WHITE)
                .setSwitchAccText("其他登录方式 >")
                .setSwitchAccTextColor(Color.rgb(51, 51, 51))
                .setSwitchAccTextSize(14)
                .setSwitchOffsetY_B(75)
                .setSwitchAccHidden(false)
                .setAppPrivacyOne("用户使用协议", Interface.PCONLINE_SERVICE)
                .setAppPrivacyColor(Color.parseColor("#ff555555"), Color.parseColor("#0099ff"))
                .setProtocolGravity(Gravity.LEFT)
                .setAppPrivacyTwo("隐私政策", Interface.PCONLINE_PRIVATE_SERVICE)
                .setPrivacyEnd("，未注册手机号验证后自动登录")
                .setPrivacyOffsetY(335)
                .setNumFieldOffsetY(185)
                .setLogBtnOffsetY(265)
                .setNumberSize(20)
                .setNumberColor(Color.rgb(51, 51, 51))
                .setNavText("")
                .setNavReturnImgPath("top_back")
                .setNavReturnImgWidth(10)
                .setNavReturnImgHeight(18)
                .setLogoImgPath("app_icon")
                .setNavReturnScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLogoOffsetY(100)
                .setCheckedImgPath("red_checkbox_checked")
                .setUncheckedImgPath("red_checkbox_uncheck")
                .setLogoWidth(75)
                .setLogoHeight(75)
                .setLogBtnText("本机号码登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSize(17)
                .create();
        authHelper.setAuthUIConfig(uiConfig);
    }

}
