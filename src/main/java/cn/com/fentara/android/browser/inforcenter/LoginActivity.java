/*
 * Runs the login screen, which offers username/password login and third-party SSO. Both paths end
 * in the shared loginResult callback. On success it sets RESULT_OK and finishes; if the extras
 * named another activity under "class", that activity is opened with the same extras. A loading
 * dialog covers the request and is closed on success, on failure, or when the activity resumes.
 */
package cn.com.fentara.android.browser.inforcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseFragmentActivity {

	private EditText userNameEditText;
	private EditText passwordEditText;
	private View userNameCleanBtn;
	private View passwordCleanBtn;
	private View backView;
	private View loginView;
	private View qqLoginView;
	private LogingDialog logingDialog;
	private Bundle bundle;
	private Intent intent;
	// 使用sso授权登陆器
	private MFSnsSSOLogin ssoAuth;
	private Class aclass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initIntent();
		initView();
		registerListener();
		// 强制弹出键盘
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) LoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(userNameEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);

	}

	private void initIntent() {
		intent = getIntent();
		// Without extras, aclass stays null and a successful login simply returns a result to the
		// caller.
		if (intent.getExtras() != null) {
			aclass = (Class) intent.getExtras().getSerializable("class");
			bundle = intent.getExtras();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "登录页");
		// Returning from the external SSO screen resumes this activity, so the dialog shown before
		// SSOLogin is closed here. logingDialog exists by now because initView runs in onCreate.
		if (logingDialog.isShowing()) {
			logingDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private void initView() {
		backView = findViewById(R.id.ll_back);
		TextView title = (TextView) findViewById(R.id.tv_topic_title);
		title.setText("登录帐号");
		userNameEditText = (EditText) findViewById(R.id.et_username);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		userNameCleanBtn = findViewById(R.id.btn_username_clean);
		passwordCleanBtn = findViewById(R.id.btn_password_clean);
		loginView = findViewById(R.id.btn_login);
		qqLoginView = findViewById(R.id.btn_qq_login);
		logingDialog = new LogingDialog(this);
	}

	private void registerListener() {
		backView.setOnClickListener(onClickListener);
		loginView.setOnClickListener(onClickListener);
		qqLoginView.setOnClickListener(onClickListener);
		userNameCleanBtn.setOnClickListener(onClickListener);
		passwordCleanBtn.setOnClickListener(onClickListener);
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each clear button is visible only while its field has text. Tapping it calls
				// setText(""), which fires this watcher again and hides the button.
				if (s.length() != 0) {
					userNameCleanBtn.setVisibility(View.VISIBLE);
				} else {
					userNameCleanBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					passwordCleanBtn.setVisibility(View.VISIBLE);
				} else {
					passwordCleanBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(backView)) {
				onBackPressed();
			} else if (v.equals(loginView)) {
				login();
			} else if (v.equals(qqLoginView)) {
				qqLogin();
			} else if (v.equals(userNameCleanBtn)) {
				userNameEditText.setText("");
			} else if (v.equals(passwordCleanBtn)) {
				passwordEditText.setText("");
			}

		}
	};

	private void login() {
		String userName = userNameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces, such as "   ", becomes "" and is
		// rejected without a request. Spaces at the ends of a password are also dropped before it
		// is sent.
		if ("".equals(userName) || "".equals(password)) {
			ToastUtils.show(this, "用户名或密码不能为空！", Toast.LENGTH_SHORT);
			return;
		}
		logingDialog.show();
		AccountUtils.login(this, userName, password, loginResult);
	}

	private void qqLogin() {
		// If platform 3 is already authorized, the stored user goes straight to checkBind, without
		// the dialog. Otherwise the dialog is shown and SSO starts; only success is handled, and
		// it leads to the same checkBind.
		if (MFSnsUtil.isAuthorized(this, 3)) {
			// 授权后登陆
			MFSnsUser openUser = MFSnsUtil.getOpenUser(this, 3);
			// 检查绑定
			AccountUtils.checkBind(this, openUser, AccountUtils.TENCENT, loginResult);
		} else {
			// SSO登录授权
			MFSnsAuthListener authListener = new MFSnsAuthListener() {

				@Override
				public void onSucceeded(Context context, MFSnsUser mfSnsUser) {
					AccountUtils.checkBind(LoginActivity.this, mfSnsUser,
							AccountUtils.TENCENT, loginResult);
				}
			};
			logingDialog.show();
			// Kept in a field so onActivityResult can pass the SSO screen's result back to it.
			ssoAuth = new MFSnsSSOLogin();
			ssoAuth.SSOLogin(this, 3, authListener);
		}
	}

	private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {
		@Override
		public void onSuccess(Account account) {
            setResult(Activity.RESULT_OK);
			logingDialog.dismiss();
			// Both account types log the same event id and differ only in the label; other types
			// log nothing.
			if (account.getType() == AccountUtils.PASSPORT) {// 统计太平洋账号登录
				Mofang.onEvent(LoginActivity.this, "login_passport", "太平洋账号登录");
			} else if (account.getType() == AccountUtils.TENCENT) {
				Mofang.onEvent(LoginActivity.this, "login_passport", "腾讯账号登录");
			}
			ToastUtils.show(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT);
			// A target of LoginActivity itself is treated like no target, so login never reopens
			// this screen; the caller gets RESULT_OK together with the intent it sent.
			if (aclass == null || aclass == LoginActivity.class) {
				setResult(Activity.RESULT_OK, intent);
			} else {
				IntentUtils.startActivity(LoginActivity.this, aclass, bundle);
			}
			finish();
		}

		@Override
		public void onFailure(int errorCode, String errorMessage) {
			// The failure message from AccountUtils is shown to the user as it is.
			logingDialog.dismiss();
			ToastUtils.show(LoginActivity.this, errorMessage,
					Toast.LENGTH_SHORT);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoAuth is null until an SSO login has started, so results for any other request are not
		// forwarded.
		if (ssoAuth != null) {
			ssoAuth.onActivityResult(requestCode, resultCode, data);
		}
	}

}
