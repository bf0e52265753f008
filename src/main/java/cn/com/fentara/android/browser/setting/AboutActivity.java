/*
 * Shows the about screen with the installed version, and follows an account through the SNS
 * library when the follow button is tapped. If the user already has authorization for id 1 the
 * stored access token is used at once; otherwise an SSO login runs first and its success callback
 * fetches the token. The follow request runs on a worker thread, which puts the outcome into
 * Message.arg1 (0 success, 1 already followed, 2 failure) and passes it to addAttentionHandler to
 * show a toast. onCreate binds the views before calling getVersion, which writes into
 * versionTextView.
 */
package cn.com.fentara.android.browser.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private ImageView aboutback;
	private TextView addAttentionBtn;
	private TextView versionTextView;
	private MFSnsSSOLogin ssoLogin ;
	/**
	 * Built at field initialisation, so it binds to the looper of the thread creating the
	 * activity, which lets the worker thread in addAttention raise toasts there; any arg1 other
	 * than 0 or 1 shows the failure text.
	 */
	Handler addAttentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){

			String response = "";
			if (msg.arg1==0)response="关注成功";
			else if (msg.arg1==1)response="已经添加过关注";
			else response="关注失败";
			ToastUtils.show(AboutActivity.this, response, Toast.LENGTH_SHORT);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);
		aboutback = (ImageView) findViewById(R.id.iv_back);
		addAttentionBtn = (TextView) findViewById(R.id.add_attention_btn);
		versionTextView = (TextView) findViewById(R.id.version);
		aboutback.setOnClickListener(this);
		addAttentionBtn.setOnClickListener(this);
		getVersion();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(aboutback)) {
			onBackPressed();
		} else if (v.equals(addAttentionBtn)) {
			attentionMe();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(this, "关于我们");
	}

	private void attentionMe() {
		// The authorization check and both token lookups use the same id 1.
		if (MFSnsUtil.isAuthorized(this, 1)) {
			String token = MFSnsUtil.getOpenUser(this,
					1).getAccessToken();
			addAttention(token);
		} else {
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					String token = MFSnsUtil.getOpenUser(
							AboutActivity.this, 1).getAccessToken();
					addAttention(token);
				}
			};
			// Each unauthorized tap replaces ssoLogin with a new login object.
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, 1, listener);
		}
	}
	
	private void addAttention(final String access_token) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = MFSnsUtil.addAttentionSina(
						access_token, "示例账号");
				// Only arg1 is read by the handler, so what stays at its default.
				Message msg = new Message();
				try {
					// A non-empty id means success. Otherwise error_code 400 maps to 1. Any other
					// code, or no code at all (optInt gives 0), maps to 2, and so does text that
					// is not valid JSON.
					JSONObject obj = new JSONObject(result);
					String id = obj.optString("id");
					if (id != null && !"".equals(id)) {
						msg.arg1=0;
					} else {
						int error = obj.optInt("error_code");
						if (error == 400) {
							msg.arg1=1;
						} else {
							msg.arg1=2;
						}
					}

				} catch (JSONException e) {
					msg.arg1=2;
					e.printStackTrace();
				}
				addAttentionHandler.sendMessage(msg);
			}
		}).start();
	}
	
	public void getVersion() {  
        PackageManager manager;  
        PackageInfo info = null;  
        manager = this.getPackageManager();  
        try {  
            // Flag 0 requests no extra package data; a versionName of 1.2 is shown as v1.2, and if
            // the lookup throws, the text keeps its layout value.
            info = manager.getPackageInfo(this.getPackageName(), 0);  
            String version = info.versionName;
            versionTextView.setText( "v"+version);
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
    }  
}
