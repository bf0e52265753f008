/*
 * Lets the user bind or unbind a QQ account through the SNS library, using platform code 3.
 * onCreate finds the views, attaches one shared click listener, then shows the unbind button only
 * if platform 3 is already authorized. Binding starts an SSO login whose result arrives through
 * onActivityResult; on success it stores selection flags and returns RESULT_BIND_TENCENT.
 * Unbinding asks for confirmation, logs out of platforms 3 and 2, and returns
 * RESULT_UNBIND_TENCENT when both succeed.
 */
package cn.com.fentara.android.browser.inforcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

/**
 * @ClassName: BindActivity
 * @Description: QQ帐号绑定与注销
 * 
 */
public class BindActivity extends BaseFragmentActivity {
	private View backView;
	private TextView tencentUnbindBtn;
	private LinearLayout tencentBindLayout;
	/**
	 * Kept as a field so onActivityResult can hand the login result back to it; it stays null
	 * until the first bind attempt.
	 */
	private MFSnsSSOLogin ssoAuth;

	/**
	 * Result codes reported to the caller; if both bind and unbind happen in one visit, the one
	 * set last is returned.
	 */
	public static final int RESULT_BIND_TENCENT = 6;
	public static final int RESULT_UNBIND_TENCENT = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inforcenter_bind_activity);
		initView();
		registerListener();
		// Must follow initView, because it changes the visibility of a button that initView looks
		// up.
		initTencentState();
	}

	private void initView() {
		backView = findViewById(R.id.ll_back);
		((TextView) findViewById(R.id.tv_topic_title)).setText("绑定帐号");

		tencentBindLayout = (LinearLayout) findViewById(R.id.qq_bind_layout);
		tencentUnbindBtn = (TextView) findViewById(R.id.qq_unbind_btn);

	}

	private void registerListener() {
		backView.setOnClickListener(clickListener);
		tencentBindLayout.setOnClickListener(clickListener);
		tencentUnbindBtn.setOnClickListener(clickListener);
	}

	/**
	 * @Title: initTencentState
	 * @Description: 初始化QQ登录状态（平台代码3）
	 */
	private void initTencentState() {
		// The unbind button is shown only while platform 3 is authorized; the bind row stays
		// visible either way.
		Boolean isBind = MFSnsUtil.isAuthorized(this, 3);
		if (isBind) {
			tencentUnbindBtn.setVisibility(View.VISIBLE);
		} else {
			tencentUnbindBtn.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(backView)) {
				onBackPressed();
			} else if (v.equals(tencentBindLayout)) {
				bindTencent();
			} else if (v.equals(tencentUnbindBtn)) {
				logout();
			}
		}
	};

	/**
	 * @Title: bindTencent
	 * @Description: 登录 QQ
	 */
	private void bindTencent() {
		Boolean isBind = MFSnsUtil.isAuthorized(this, 3);
		if (isBind) {
			ToastUtils.show(this, "已经绑定", Toast.LENGTH_SHORT);
		} else {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					// Writes "on" under key "to_tencent_state" in the private "to_tencent"
					// preferences, then marks platforms 2 and 3 as selected in the library.
					savePlatformSelected("on");
					MFSnsUtil.savePlatformSelected(BindActivity.this,
							2, "on");
					MFSnsUtil.savePlatformSelected(BindActivity.this,
							3, "on");
					ToastUtils.show(BindActivity.this, "登录成功", Toast.LENGTH_SHORT);
					initTencentState();
					// Refreshed first so the unbind button appears at once, then the bind result
					// code is set for the caller.
					setResult(RESULT_BIND_TENCENT);
				}
			};
			ssoAuth = new MFSnsSSOLogin();
			ssoAuth.SSOLogin(BindActivity.this, 3, listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login results are forwarded only after a bind attempt has created ssoAuth; otherwise the
		// result is only passed to the superclass.
		if (ssoAuth != null) {
			ssoAuth.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * commit writes the preference synchronously on the calling thread.
	 */
	private void savePlatformSelected(String onOrOff) {
		SharedPreferences sharedPreferences = getSharedPreferences("to_tencent",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("to_tencent_state", onOrOff);
		editor.commit();
	}

	private void logout() {
		ManageDelDialog dialog = new ManageDelDialog(this);
		dialog.setTitle("注销帐号");
		dialog.setMessage("是否注销绑定帐号？");
		dialog.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {
			@Override
			public void onSureClick() {
				boolean logoutSuccess;
				// The && means platform 2 is logged out only if platform 3 logs out successfully;
				// both must succeed for the success branch.
				if (MFSnsUtil.loginOut(BindActivity.this, 3)
						&& MFSnsUtil.loginOut(BindActivity.this, 2)) {
					logoutSuccess = true;
				} else {
					logoutSuccess = false;
				}

				if (logoutSuccess) {
					ToastUtils.show(BindActivity.this, "注销成功!", Toast.LENGTH_SHORT);
					setResult(RESULT_UNBIND_TENCENT);
					// Called after the logout, so the unbind button is hidden once platform 3 is
					// no longer authorized.
					initTencentState();
				} else {
					ToastUtils.show(BindActivity.this, "抱歉,注销失败!", Toast.LENGTH_SHORT);
				}
			}
		});
		dialog.show();
	}

}
