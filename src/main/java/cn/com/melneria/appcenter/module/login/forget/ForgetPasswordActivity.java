/*
 * Runs a two-page password reset screen held in a ViewSwitcher: page 0 takes a phone number and
 * SMS code, and page 1 takes the new password twice. Button clicks show the loading view and pass
 * input to the presenter. The presenter answers through onSmsSuccess, onNext, onResetSuccess or
 * onFail, and each of these hides the loading view again. currentPage mirrors which page is
 * visible, so the back arrow knows whether to close the screen or return to page 0.
 */
package cn.com.melneria.appcenter.module.login.forget;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.CheckUtils;
import cn.com.melneria.appcenter.common.view.LoadingView;
import cn.com.melneria.appcenter.common.view.slider.SliderCaptchaDialog;

public class ForgetPasswordActivity extends BaseFragmentActivity<ForgetPasswordPresenter> implements ForgetPasswordContract.View {

    private ImageView mTopBackIv;
    private ViewSwitcher mViewSwitcher;
    private EditText mPhoneEdt;
    private EditText mCaptchaEdt;
    private TextView mCaptchaTv;
    private Button mNextBtn;
    private EditText mPasswordEdt;
    private EditText mConfirmEdt;
    private Button mFinishBtn;
    private LoadingView mLoadView;

    /**
     * 0 while the phone/code page is shown and 1 on the password page; onNext sets it to 1 and the
     * back arrow sets it to 0.
     */
    private int currentPage;
    /**
     * Kept so onDestroy can cancel it; stays null until an SMS has been sent successfully.
     */
    private CountDownTimer countDownTimer;


    @Override
    public <T> T getPresenter() {
        if (presenter == null) {
            presenter = new ForgetPasswordPresenter();
            presenter.attachView(this);
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        initListener();
    }

    private void initView() {
        mTopBackIv = findViewById(R.id.iv_top_back);
        mViewSwitcher = findViewById(R.id.forget_view_switcher);

        mPhoneEdt = findViewById(R.id.edt_phone);
        mCaptchaEdt = findViewById(R.id.edt_captcha);
        mCaptchaTv = findViewById(R.id.tv_get_captcha);
        mNextBtn = findViewById(R.id.btn_next_step);

        mPasswordEdt = findViewById(R.id.edt_password);
        mConfirmEdt = findViewById(R.id.edt_confirm_password);
        mFinishBtn = findViewById(R.id.btn_finish);

        mLoadView = findViewById(R.id.loadingView);
    }

    private void initListener() {
        // On page 1 the back arrow slides back to page 0 with animations that mirror onNext,
        // instead of leaving the screen.
        mTopBackIv.setOnClickListener(v -> {
            if (currentPage == 0) {
                ForgetPasswordActivity.this.onBackPressed();
            } else {
                mViewSwitcher.setInAnimation(ForgetPasswordActivity.this, R.anim.left_fade_in);
                mViewSwitcher.setOutAnimation(ForgetPasswordActivity.this, R.anim.right_fade_out);
                mViewSwitcher.showPrevious();
                currentPage = 0;
            }
        });
        mPhoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both this watcher and the code watcher test the same condition, so typing order
                // does not matter. Next is enabled only for exactly 11 phone characters and
                // exactly 6 code characters; for example, 11 digits with a 5-digit code keeps it
                // disabled.
                mNextBtn.setEnabled(mPhoneEdt.length() == 11 && mCaptchaEdt.length() == 6);
            }
        });
        mCaptchaEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNextBtn.setEnabled(mPhoneEdt.length() == 11 && mCaptchaEdt.length() == 6);
            }
        });
        // The number is checked before the slider dialog opens. The SMS request goes out only
        // after the slider is completed, and the slider's result is passed as the token.
        mCaptchaTv.setOnClickListener(v -> {
            String phone = mPhoneEdt.getText().toString().trim();
            if (CheckUtils.isPhone(phone)) {
                new SliderCaptchaDialog(this, sliderCaptcha -> {
                    mLoadView.show("发送中");
                    presenter.sendSms(phone, sliderCaptcha);
                }).show();

            } else {
                ToastUtils.showShort(this, "请输入正确的手机号码");
            }

        });
        mNextBtn.setOnClickListener(v -> {
            // The presenter checks the code against the token it stored from the earlier SMS send,
            // so this step depends on a successful sendSms.
            mLoadView.show("提交中");
            String captcha = mCaptchaEdt.getText().toString();
            presenter.checkCaptcha(captcha);
        });

        mPasswordEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Finish only requires both fields to be non-empty; the presenter checks whether
                // they match.
                mFinishBtn.setEnabled(mPasswordEdt.length() > 0 && mConfirmEdt.length() > 0);
            }
        });
        mConfirmEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFinishBtn.setEnabled(mPasswordEdt.length() > 0 && mConfirmEdt.length() > 0);
            }
        });
        mFinishBtn.setOnClickListener(v -> {
            mLoadView.show("正在修改");
            // Both values are trimmed, so leading or trailing spaces are ignored when the
            // presenter compares them.
            String password = mPasswordEdt.getText().toString().trim();
            String confirm = mConfirmEdt.getText().toString().trim();
            presenter.resetPassword(password, confirm);
        });
    }

    @Override
    public void onSmsSuccess() {
        mLoadView.hide();
        ToastUtils.showShort(getCtx(), "短信验证码已发送成功");
        // The resend label stays disabled for 60 seconds and shows whole seconds left, ticking
        // every 1000 ms. For example, 45500 ms remaining shows "45s". onFinish re-enables the
        // label.
        mCaptchaTv.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCaptchaTv.setText(String.format("%ss", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mCaptchaTv.setEnabled(true);
                mCaptchaTv.setText("重新获取验证码");
            }
        }.start();
    }

    @Override
    public void onFail(String msg) {
        // This shared failure path serves SMS, code check, reset errors and password mismatch.
        // Hiding the loader here keeps the screen usable after any failed step.
        mLoadView.hide();
        ToastUtils.showShort(this, msg);
    }

    @Override
    public void onNext() {
        mLoadView.hide();
        // These animations run in the opposite direction to the back arrow's. Setting currentPage
        // to 1 makes the back arrow return to page 0 rather than close the screen.
        mViewSwitcher.setInAnimation(getApplicationContext(), R.anim.right_fade_in);
        mViewSwitcher.setOutAnimation(getApplicationContext(), R.anim.left_fade_out);
        mViewSwitcher.showNext();
        currentPage = 1;
    }

    @Override
    public void onResetSuccess() {
        mLoadView.hide();
        ToastUtils.showShort(this, "重置密码成功");
        // Reports RESULT_OK to the calling screen before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update this screen's views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
