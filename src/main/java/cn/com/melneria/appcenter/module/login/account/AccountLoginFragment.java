/*
 * Shows the account-and-password login screen and hands the typed credentials to
 * AccountLoginPresenter. The login button stays disabled until both fields hold text, and a click
 * goes ahead only when the terms box is ticked; it then turns on the activity's loading state and
 * calls the presenter with no captcha token. When the presenter asks for a captcha through
 * onShowCaptchaDialog, the fragment shows a slider dialog and retries with its token. The consent
 * line carries two tappable spans that open the service terms and the privacy policy in
 * WebViewActivity.
 */
package cn.com.melneria.appcenter.module.login.account;

import android.graphics.Color;
import android.os.Bundle;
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
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.view.BlueClickableSpan;
import cn.com.melneria.appcenter.common.view.slider.SliderCaptchaDialog;
import cn.com.melneria.appcenter.module.login.LoginActivity;
import cn.com.melneria.appcenter.module.login.OnProtocolListener;
import cn.com.melneria.appcenter.module.login.forget.ForgetPasswordActivity;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;

public class AccountLoginFragment extends BaseFragment<AccountLoginPresenter> implements AccountLoginContract.View, OnProtocolListener {


    private Button mLoginBtn;
    private CheckBox mProtocolCb;
    private EditText mAccountEdt;
    private EditText mPasswordEdt;
    private TextView mProtocolTv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root goes into the inherited field because initView and initListener find every
        // child through it, so it must be set before they run.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_account_login, null);
        initView();
        initListener();
        return root;
    }

    /**
     * initProtocol runs last because it needs mProtocolTv to be bound already.
     */
    private void initView() {
        mAccountEdt = root.findViewById(R.id.edt_account);
        mPasswordEdt = root.findViewById(R.id.edt_password);
        mProtocolCb = root.findViewById(R.id.cb_protocol);
        mProtocolTv = root.findViewById(R.id.tv_protocol);
        mLoginBtn = root.findViewById(R.id.btn_login);

        initProtocol();
    }

    private void initListener() {
        mAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule, so typing in either field re-checks the
                // button; for example, a 3-character account with an empty password leaves it
                // disabled.
                mLoginBtn.setEnabled(mAccountEdt.length() > 0 && mPasswordEdt.length() > 0);
            }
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
                mLoginBtn.setEnabled(mAccountEdt.length() > 0 && mPasswordEdt.length() > 0);
            }
        });
        mLoginBtn.setOnClickListener(v -> {
            // An unticked terms box ends the click with a toast, before any loading state or
            // request starts.
            if (!mProtocolCb.isChecked()) {
                ToastUtils.showShort(getCtx(), "请勾选服务条款");
                return;
            }
            ((LoginActivity)getActivity()).showLoading(true);
            String account = mAccountEdt.getText().toString().trim();
            String password = mPasswordEdt.getText().toString().trim();
            // The first attempt sends a null token; a token is only supplied by the captcha retry
            // in onShowCaptchaDialog.
            presenter.login(account, password, null);
        });
        root.findViewById(R.id.tv_forget_password).setOnClickListener(v -> IntentUtils.startActivity(getActivity(), ForgetPasswordActivity.class));
    }


    /**
     * Builds the consent line from plain text plus two SpannableStrings, each with one clickable
     * span covering the whole string, from 0 to its length.
     */
    private void initProtocol() {
        SpannableString text1 = new SpannableString("用户使用协议");
        text1.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务条款及使用协议");
                // The page title and address reach WebViewActivity through the bundle keys title
                // and uri_url.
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
        // A transparent highlight keeps the text from being tinted while a span is pressed.
        mProtocolTv.setHighlightColor(Color.parseColor("#00000000"));
        // Clearing first means the line holds only what is appended here, whatever text the layout
        // gave it.
        mProtocolTv.setText("");
        mProtocolTv.append("我阅读并同意");
        mProtocolTv.append(text1);
        mProtocolTv.append("和");
        mProtocolTv.append(text2);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // neither link would open.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called by the presenter when login fails with the captcha error; loading is switched off so
     * the dialog can be used, then switched back on once the slider yields a token.
     */
    @Override
    public void onShowCaptchaDialog() {
        ((LoginActivity)getActivity()).showLoading(false);
        new SliderCaptchaDialog(getCtx(), token -> {
            // The fields are read again when the slider finishes, so edits made while the dialog
            // was open are what gets sent with the token.
            String account = mAccountEdt.getText().toString().trim();
            String password = mPasswordEdt.getText().toString().trim();
            ((LoginActivity)getActivity()).showLoading(true);
            presenter.login(account, password, token);
        }).show();
    }

    @Override
    public boolean isAgree() {
        // The null check covers calls before onCreateView has bound the checkbox; the answer is
        // then false.
        return mProtocolCb != null && mProtocolCb.isChecked();
    }

    /**
     * Creates and attaches the presenter on the first call only; later calls skip creation.
     */
    @Override
    public <T> T getPresenter() {
        if (presenter == null) {
            presenter = new AccountLoginPresenter();
            presenter.attachView(this);
        }
        return super.getPresenter();
    }
}
