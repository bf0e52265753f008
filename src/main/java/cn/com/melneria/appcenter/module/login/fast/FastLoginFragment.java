/*
 * Shows the phone-and-SMS-code login screen. Requesting a code first validates the phone, then
 * shows a slider captcha whose token goes to FastLoginPresenter.send; a successful send locks the
 * request link behind a 60-second countdown. Login needs an 11-character phone and a 6-character
 * code to enable the button and a ticked terms box to proceed, then turns on the activity's
 * loading state before calling the presenter.
 */
package cn.com.melneria.appcenter.module.login.fast;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.utils.CheckUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.view.BlueClickableSpan;
import cn.com.melneria.appcenter.common.view.slider.SliderCaptchaDialog;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.login.OnProtocolListener;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;

public class FastLoginFragment extends BaseFragment<FastLoginPresenter> implements FastLoginContract.View, OnProtocolListener {

    private Button mLoginBtn;
    private TextView mGetCaptchaTv;
    private TextView mProtocolTv;
    private CheckBox mProtocolCb;
    private EditText mPhoneEdt;
    private EditText mCaptchaEdt;
    /**
     * Null until the first successful send; cancelled in onDestroy.
     */
    private CountDownTimer timer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root must be set before initView and initListener, which find every child through it.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_fast_login, null);
        initView();
        initListener();
        return root;
    }

    /**
     * Creates and attaches the presenter on the first call only and returns that same instance
     * afterwards.
     */
    @Override
    public FastLoginPresenter getPresenter() {
        if (presenter == null) {
            presenter = new FastLoginPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    private void initView() {
        mPhoneEdt = root.findViewById(R.id.edt_phone);
        mCaptchaEdt = root.findViewById(R.id.edt_captcha);
        mLoginBtn = root.findViewById(R.id.btn_login);
        mProtocolCb = root.findViewById(R.id.cb_protocol);
        mGetCaptchaTv = root.findViewById(R.id.tv_get_captcha);
        mProtocolTv = root.findViewById(R.id.tv_protocol);
        initProtocol();
    }

    /**
     * Same consent line as the password screen, plus a trailing note that an unregistered phone
     * number is logged in automatically after verification.
     */
    private void initProtocol() {
        SpannableString text1 = new SpannableString("用户使用协议");
        text1.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务条款及使用协议");
                bundle.putString("uri_url",Interface.PCONLINE_SERVICE);
                IntentUtils.startActivity(getActivity(), WebViewActivity.class, bundle);
            }
        }, 0, text1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString text2 = new SpannableString("隐私政策");
        text2.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                bundle.putString("uri_url",Interface.PCONLINE_PRIVATE_SERVICE);
                IntentUtils.startActivity(getActivity(), WebViewActivity.class, bundle);
            }
        }, 0, text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The transparent highlight avoids a tint while a span is pressed.
        mProtocolTv.setHighlightColor(Color.parseColor("#00000000"));
        mProtocolTv.setText("");
        mProtocolTv.append("我阅读并同意");
        mProtocolTv.append(text1);
        mProtocolTv.append("和");
        mProtocolTv.append(text2);
        mProtocolTv.append("，未注册手机号验证后自动登录");
        // LinkMovementMethod is what routes taps to the two ClickableSpans.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {

        // One watcher is shared by both fields, so a change in either re-checks both lengths.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths must match exactly: a 10-character phone or a 7-character code keeps the
                // button disabled.
                mLoginBtn.setEnabled(mPhoneEdt.length() == 11 && mCaptchaEdt.length() == 6);
            }
        };
        mPhoneEdt.addTextChangedListener(textWatcher);
        mCaptchaEdt.addTextChangedListener(textWatcher);


        mLoginBtn.setOnClickListener(v -> {
            // An unticked terms box ends the click with a toast, before any loading state or
            // request starts.
            if (!mProtocolCb.isChecked()) {
                ToastUtils.showShort(getCtx(), "请勾选服务条款");
                return;
            }
            ((LoginActivity) getActivity()).showLoading(true);
            presenter.login(mPhoneEdt.getText().toString(), mCaptchaEdt.getText().toString());
        });

        mGetCaptchaTv.setOnClickListener(v -> {
            String phone = mPhoneEdt.getText().toString().trim();
            // The phone is trimmed and checked with CheckUtils.isPhone before any captcha appears;
            // an invalid number only gets a toast.
            if (CheckUtils.isPhone(phone)) {
                new SliderCaptchaDialog(getCtx(), token -> {
                    // The slider's token goes with the send request, using the trimmed phone
                    // captured before the dialog opened.
                    presenter.send(phone, token);
                }).show();
            } else {
                ToastUtils.showShort(getCtx(), "请输入正确的手机号码");
            }
        });
    }

    @Override
    public void onSendSuccess() {
        ToastUtils.showShort(getCtx(), "短信验证码已发送成功");
        // The request link stays disabled for the countdown, so no new code can be requested until
        // onFinish re-enables it.
        mGetCaptchaTv.setEnabled(false);
        // 60000 ms in total, with a tick every 1000 ms; each tick shows the whole seconds left,
        // for example 42300 ms becomes 42 by integer division and is shown as 42s.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        // Only a toast with the error message; the request link is left as it was.
        ToastUtils.showShort(getCtx(), msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any later tick or finish callback from touching the views after the
        // fragment is destroyed.
        if (timer != null){
            timer.cancel();
        }
    }

    @Override
    public boolean isAgree() {
        // The null check covers calls before onCreateView has bound the checkbox; the answer is
        // then false.
        return mProtocolCb != null && mProtocolCb.isChecked();
    }
}
