/*
 * Resets the password of the logged-in account using an SMS code. The phone number comes from the
 * stored account and is shown masked. Getting a code first requires passing a slider captcha,
 * whose token goes with the SMS request. Confirm sends the phone, code and both password entries
 * to ModifyPasswordPresenter, which calls back onSmsSuccess, onResetSuccess or onFail. Each
 * callback hides the loading view that the triggering tap showed, and a sent SMS starts a
 * 60-second lockout on the get-code label.
 */
package cn.com.melneria.appcenter.module.userInfo.password;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.view.LoadingView;
import cn.com.melneria.appcenter.common.view.slider.SliderCaptchaDialog;

public class ModifyPasswordActivity extends BaseFragmentActivity<ModifyPasswordPresenter> implements ModifyPasswordContract.View {

	private ImageView mTopBackIv;
	private EditText mPhoneEdt;
	private TextView mCaptchaTv;
	private EditText mCaptchaEdt;
	private EditText mPasswordEdt;
	private EditText mConfirmEdt;
	private Button mConfirmBtn;

	private LoadingView mLoadView;

	/**
	 * One watcher is shared by the code, password and confirm fields, so an edit in any of them
	 * re-evaluates the confirm button.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Requires a code of exactly 6 characters and both passwords non-empty. Whether the
			// two passwords match is checked later by the presenter.
			mConfirmBtn.setEnabled(mCaptchaEdt.length() == 6 && mPasswordEdt.length() > 0 && mConfirmEdt.length() > 0);
		}
	};

	private CountDownTimer countDownTimer;

	/**
	 * The unmasked number from the account. Requests use this value, never the masked text shown
	 * in the phone field.
	 */
	private String phone;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
		initListener();
		initData();
	}

	@Override
	public <T> T getPresenter() {
		if (presenter == null) {
			presenter = new ModifyPasswordPresenter();
			presenter.attachView(this);
		}
		return null;
	}

	private void initView() {
		mTopBackIv = findViewById(R.id.iv_top_back);
		mPhoneEdt = findViewById(R.id.edt_phone);
		mCaptchaTv = findViewById(R.id.tv_get_captcha);
		mCaptchaEdt = findViewById(R.id.edt_captcha);
		mPasswordEdt = findViewById(R.id.edt_password);
		mConfirmEdt = findViewById(R.id.edt_confirm_password);
		mConfirmBtn = findViewById(R.id.btn_confirm);
		mLoadView = findViewById(R.id.loadingView);
	}

	private void initListener() {
		mTopBackIv.setOnClickListener(v -> onBackPressed());
		mCaptchaEdt.addTextChangedListener(mTextWatcher);
		mPasswordEdt.addTextChangedListener(mTextWatcher);
		mConfirmEdt.addTextChangedListener(mTextWatcher);
		mCaptchaTv.setOnClickListener(v -> {
			// The SMS is requested only after the slider dialog returns a token.
			SliderCaptchaDialog dialog = new SliderCaptchaDialog(this, token -> {
				mLoadView.show("发送中");
				presenter.sendSms(phone, token);
			});
			dialog.show();
		});
		mConfirmBtn.setOnClickListener(v -> {
			mLoadView.show("正在修改");
			String newPwd = mPasswordEdt.getText().toString().trim();
			String confirmPwd = mConfirmEdt.getText().toString().trim();
			String smsCode = mCaptchaEdt.getText().toString().trim();
			// Passes trimmed values. The loading view stays up until the presenter calls back
			// onResetSuccess or onFail.
			presenter.resetPassword(phone, smsCode, newPwd, confirmPwd);
		});
	}

	private void initData() {
		phone = AccountUtils.getLoginAccount(this).getMobile();
		// Only an 11-character number is shown, masked from its first 3 and last 4 characters:
		// "12345678901" becomes "123****8901". Any other value leaves the field as the layout set
		// it.
		if (phone != null && phone.length() == 11) {
			mPhoneEdt.setText(String.format("%s****%s", phone.substring(0, 3), phone.substring(7)));
		}
	}

	@Override
	public void onFail(String message) {
		mLoadView.hide();
		ToastUtils.showShort(this, message);
	}

	@Override
	public void onSmsSuccess() {
		mLoadView.hide();
		ToastUtils.showShort(this, "短信验证码发送成功");
		startCountDown();
	}

	@Override
	public void onResetSuccess() {
		mLoadView.hide();
		ToastUtils.showShort(this, "重置密码成功");
		setResult(RESULT_OK);
		finish();
	}

	private void startCountDown() {
		// Counts 60 seconds in 1-second ticks. CountDownTimer calls onTick right after start, so
		// the label first reads "60s", then counts down, disabled and grey.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {

			// The number shown in the label comes from this counter, not from millisUntilFinished.
			int count = 60;

			@Override
			public void onTick(long millisUntilFinished) {
				mCaptchaTv.setEnabled(false);
				mCaptchaTv.setText(String.format("%ss", count--));
				mCaptchaTv.setTextColor(Color.parseColor("#ff999999"));
				Log.e("login", "millisUntilFinished:" + millisUntilFinished);
			}

			@Override
			public void onFinish() {
				// Re-enables the label and restores its "get verification code" text and blue
				// color.
				mCaptchaTv.setEnabled(true);
				mCaptchaTv.setText("获取验证码");
				mCaptchaTv.setTextColor(Color.parseColor("#ff3C82F0"));
				Log.e("login", "onFinish");
			}
		}
				.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops its callbacks from touching the views of a destroyed
		// activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
