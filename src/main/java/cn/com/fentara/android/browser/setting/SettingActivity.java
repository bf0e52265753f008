/*
 * Shows the app's settings screen and keeps each toggle in step with its stored preference.
 * initView finds the views, sends every click to one shared listener, and sets each switch's
 * starting state from DownloadSettingUtil, SettingSaveUtil, the root check, the login state and
 * the QQ authorization check. The listener flips a switch's selected flag and then writes that new
 * flag back as the preference, so the view and the stored value move together. Logout goes through
 * a confirmation dialog. The QQ binding screen reports back through onActivityResult, which swaps
 * the binding icon.
 */
package cn.com.fentara.android.browser.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.inforcenter.BindActivity;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SettingSaveUtil;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;
import cn.jpush.android.api.JPushInterface;

import com.example.tuesday.down.InstallUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SettingActivity extends BaseFragmentActivity {

	private View backView;
	private LinearLayout qqBindLayout;
	private TextView titleTextView;
	/**
	 * These ImageViews act as on/off switches: their selected state is the on/off value shown and
	 * saved.
	 */
	private ImageView wifiModeSwitcher, delAfterSetupSwitcher, pushStatusSwitcher,
					  noPicModeSwitcher, autoInstallSwitcher, qqBindImageView;
	private View logoutView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Mofang.onPause in onPause, so each visible session of this screen is
		// bracketed by one resume call and one pause call.
		Mofang.onResume(this, "设置");
	}

	private void initView() {
		backView = findViewById(R.id.ll_back);
		titleTextView = (TextView) findViewById(R.id.tv_topic_title);
		qqBindLayout = (LinearLayout) findViewById(R.id.qq_bind_layout);
		qqBindImageView = (ImageView) findViewById(R.id.qq_share_icon);
		wifiModeSwitcher = (ImageView) findViewById(R.id.switch_wifi_mode);
		delAfterSetupSwitcher = (ImageView) findViewById(R.id.switch_del_after_setup);
		pushStatusSwitcher = (ImageView) findViewById(R.id.switch_push_status);
		noPicModeSwitcher = (ImageView) findViewById(R.id.switch_no_pic_mode);
		autoInstallSwitcher = (ImageView) findViewById(R.id.switch_auto_install);
		logoutView = findViewById(R.id.btn_logout);
		
		titleTextView.setText("设置");
		
		// One listener serves every clickable view and tells them apart by identity in onClick, so
		// a new control needs both a listener here and a branch there.
		backView.setOnClickListener(clickListener);
		wifiModeSwitcher.setOnClickListener(clickListener);
		delAfterSetupSwitcher.setOnClickListener(clickListener);
		pushStatusSwitcher.setOnClickListener(clickListener);
		noPicModeSwitcher.setOnClickListener(clickListener);
		autoInstallSwitcher.setOnClickListener(clickListener);
		logoutView.setOnClickListener(clickListener);
		qqBindLayout.setOnClickListener(clickListener);
		
		wifiModeSwitcher.setSelected(DownloadSettingUtil.isOnlyWifiDownload(this));
		delAfterSetupSwitcher.setSelected(DownloadSettingUtil.isDelApkAfterSetup(this));
		pushStatusSwitcher.setSelected(SettingSaveUtil.getPushStatus(this));
		noPicModeSwitcher.setSelected(SettingSaveUtil.isNoPicMode(this));
		// Without root the switch is shown off whatever is stored. The saved auto-install value
		// itself is left unchanged.
		if (InstallUtils.isRoot()) {
			autoInstallSwitcher.setSelected(SettingSaveUtil.isAutoInstallApk(this));
		} else {
			autoInstallSwitcher.setSelected(false);
		}
		// The logout button appears only for a logged-in account. It is hidden again after a
		// successful logout in logout().
		if (AccountUtils.isLogin(this)) {
			logoutView.setVisibility(View.VISIBLE);
		} else {
			logoutView.setVisibility(View.GONE);
		}
		// 3 is the QQ platform
		Boolean isBind = MFSnsUtil.isAuthorized(this, 3);
		if (isBind) {
			qqBindImageView.setImageResource(R.drawable.setting_qq_authed);
		} else {
			qqBindImageView.setImageResource(R.drawable.setting_qq_default);
		}
		
	}

	private void logout() {
		ManageDelDialog dialog = new ManageDelDialog(this);
		dialog.setTitle("注销帐号");
		dialog.setMessage("是否注销帐号？");
		// AccountUtils.loginOut runs only after the user confirms in the dialog. Dismissing the
		// dialog changes nothing.
		dialog.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {
			@Override
			public void onSureClick() {
				boolean logoutSuccess = AccountUtils.loginOut(SettingActivity.this);
				if (logoutSuccess) {
					ToastUtils.show(SettingActivity.this, "注销成功!", Toast.LENGTH_SHORT);
					// RESULT_OK tells the activity that opened this screen that the account was
					// logged out. Hiding the button stops a second logout from being offered.
					SettingActivity.this.setResult(RESULT_OK);
					logoutView.setVisibility(View.GONE);
				} else {	
					ToastUtils.show(SettingActivity.this, "抱歉,注销失败!", Toast.LENGTH_SHORT);
				}
			}
		});
		dialog.show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(wifiModeSwitcher)) {
				// The flag is flipped first and then read back, so the saved value is the new
				// state. For example, a switch showing off becomes selected, and true is stored.
				v.setSelected(!v.isSelected() ? true : false);
				DownloadSettingUtil.setOnlyWifiDownload(SettingActivity.this, v.isSelected());
			} else if (v.equals(delAfterSetupSwitcher)) {
				v.setSelected(!v.isSelected() ? true : false);
				DownloadSettingUtil.setDelApkAfterSetup(SettingActivity.this, v.isSelected());
			} else if (v.equals(pushStatusSwitcher)) {
				v.setSelected(!v.isSelected() ? true : false);
				SettingSaveUtil.setPushStatus(SettingActivity.this, v.isSelected());
				// Both push services are resumed or paused together, matching the single saved
				// push status.
				if (v.isSelected()) {
					JPushInterface.resumePush(SettingActivity.this);
					MiPushClient.resumePush(SettingActivity.this, null);
				} else {
					JPushInterface.stopPush(SettingActivity.this);
					MiPushClient.pausePush(SettingActivity.this, null);
				}
			} else if (v.equals(noPicModeSwitcher)) {
				v.setSelected(!v.isSelected() ? true : false);
				SettingSaveUtil.setNoPicMode(SettingActivity.this, v.isSelected());
			} else if (v.equals(backView)) {
				onBackPressed();
			} else if (v.equals(autoInstallSwitcher)) {
				// Root is checked again on each click. Without it the switch stays as it is and
				// only a toast is shown.
				if (!InstallUtils.isRoot()) {
					ToastUtils.show(SettingActivity.this, "root权限申请失败", Toast.LENGTH_SHORT);
				} else {
					v.setSelected(!v.isSelected() ? true : false);
					SettingSaveUtil.setAutoInstallApk(SettingActivity.this, v.isSelected());					
				}
			} else if (v.equals(logoutView)) {
				logout();
			} else if (v.equals(qqBindLayout)) {
				// Opens the binding screen with request code 0 and no extras. Its outcome arrives
				// in onActivityResult.
				IntentUtils.startActivityForResult(SettingActivity.this, BindActivity.class, null, 0);
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked and requestCode is ignored. Any result code other than the
		// two binding codes leaves the icon as it was.
		switch (resultCode) {
		case BindActivity.RESULT_BIND_TENCENT:
			qqBindImageView.setImageResource(R.drawable.setting_qq_authed);
			break;
		case BindActivity.RESULT_UNBIND_TENCENT:
			qqBindImageView.setImageResource(R.drawable.setting_qq_default);
			break;
		}
	}
	
	
}
