/*
 * Lets the user bind a phone number, either to the account already signed in or to a third-party
 * OpenUser login passed in the intent. onCreate reads the intent extras, then looks up the views,
 * then wires the listeners. Requesting a code needs a valid phone number and a slider-captcha
 * token before presenter.sendSMS runs. The presenter answers through the View callbacks: a sent
 * code starts a 60-second countdown, a successful bind closes the screen, and one particular send
 * error opens TipDialog to switch to phone login. Leaving a forced bind with back logs the user
 * out first.
 */
package cn.com.melneria.appcenter.module.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.CheckUtils;
import cn.com.melneria.appcenter.common.view.LoadingView;
import cn.com.melneria.appcenter.common.view.slider.SliderCaptchaDialog;
import cn.com.melneria.appcenter.module.login.LoginActivity;

public class PhoneBindActivity extends BaseFragmentActivity<PhoneBindPresenter> implements PhoneBindContract.View {
    /**
     * Defaults to true when the extra is absent, so back cancels the bind unless the caller passes
     * false.
     */
    private boolean isForce;
    /**
     * Null selects binding to the current session; non-null selects the quick-bind path in the
     * presenter.
     */
    private OpenUser openUser;
    private int type;

    private LoadingView mLoadView;
    private EditText mPhoneEdt;
    private EditText mCaptchaEdt;
    private TextView mGetCaptchaTv;
    private Button mBindBtn;

    /**
     * Builds and attaches the presenter and stores it in the inherited presenter field, which the
     * listeners below use; the returned value is null.
     */
    @Override
    public <T> T getPresenter() {
        presenter = new PhoneBindPresenter();
        presenter.attachView(this);
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initView finds views, and initListener needs
        // those views.
        setContentView(R.layout.activity_phone_bind);
        initIntent();
        initView();
        initListener();
    }

    private void initIntent() {
        this.isForce = getIntent().getBooleanExtra("isForce", true);
        this.openUser = (OpenUser) getIntent().getSerializableExtra("user");
        this.type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        mLoadView = findViewById(R.id.loadingView);
        mPhoneEdt = findViewById(R.id.edt_phone);
        mCaptchaEdt = findViewById(R.id.edt_captcha);
        mBindBtn = findViewById(R.id.btn_bind);
        mGetCaptchaTv = findViewById(R.id.tv_get_captcha);
    }

    private void initListener() {
        findViewById(R.id.iv_top_back).setOnClickListener(v -> onBackPressed());
        mGetCaptchaTv.setOnClickListener(v -> {
            String phone = mPhoneEdt.getText().toString().trim();
            // An invalid number only shows a toast; no captcha dialog opens and no SMS is
            // requested.
            if(!CheckUtils.isPhone(phone)){
                ToastUtils.showShort(getCtx(), "请输入正确的手机号码！");
            }else{
                // The phone captured at click time is sent together with whatever token the dialog
                // passes to this callback.
                SliderCaptchaDialog captchaDialog = new SliderCaptchaDialog(getCtx(), captchaToken ->
                        presenter.sendSMS(phone, captchaToken));
                captchaDialog.show();
            }
        });
        mBindBtn.setOnClickListener(v -> {
            String phone = mPhoneEdt.getText().toString().trim();
            String verifyCode = mCaptchaEdt.getText().toString().trim();
            // The loading view stays up until onBindSuccess or onBindFail hides it.
            mLoadView.show("正在绑定");
            presenter.bind(openUser, type, phone, verifyCode);
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves both fields, so an edit to either re-evaluates the button;
                // for example an 11-character phone with a 6-character code enables it, and 10
                // characters keep it disabled.
                mBindBtn.setEnabled(mPhoneEdt.length() == 11 && mCaptchaEdt.length() == 6);
            }
        };
        mPhoneEdt.addTextChangedListener(textWatcher);
        mCaptchaEdt.addTextChangedListener(textWatcher);
    }

    @Override
    public void onSendSuccess() {
        ToastUtils.showShort(getCtx(), "短信验证码已发送成功");
        // Disabled for the countdown so no repeat request can start until onFinish enables it
        // again.
        mGetCaptchaTv.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 59500 ms left shows "59s".
                mGetCaptchaTv.setText(String.format("%ss", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mGetCaptchaTv.setEnabled(true);
                mGetCaptchaTv.setText("重新获取验证码");
            }
        }.start();
    }

    @Override
    public void onSendFail(String msg) {
        ToastUtils.showShort(getCtx(), msg);
    }

    @Override
    public void onBindSuccess() {
        ToastUtils.showShort(getCtx(), "绑定成功");
        mLoadView.hide();
        finish();
    }

    @Override
    public void onBindFail(String msg) {
        mLoadView.hide();
        ToastUtils.showShort(getCtx(), msg);
    }

    @Override
    public void onShowTip() {
        // Choosing phone login cancels the bind with an empty message (logout plus a failed
        // LoginEvent), opens LoginActivity with index 0 and closes this screen.
        TipDialog tipDialog = new TipDialog(getCtx(), () -> {
            presenter.cancelBind("");
            Intent intent = new Intent(getCtx(),LoginActivity.class);
            intent.putExtra("index",0);
            startActivity(intent);
            finish();
        });
        tipDialog.show();
    }


    private CountDownTimer countDownTimer;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the destroyed view; the timer is null when
        // no code was ever sent.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // cancelBind logs out and posts a failed LoginEvent with this message before the screen
        // closes.
        if (isForce) { // 强制绑定手机号
            presenter.cancelBind("未绑定手机号，登录失败");
        }
        super.onBackPressed();
    }
}
