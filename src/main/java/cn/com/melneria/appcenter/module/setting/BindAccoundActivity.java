/*
 * Screen for binding and unbinding a social account through the MFSns classes, using platform ids
 * 3 and 2. onCreate wires the views and shows the unbind button only when platform 3 is
 * authorized. Tapping the bind row starts an SSO login, whose result comes back through
 * onActivityResult to ssoAuth. Tapping unbind asks for confirmation before logging out of both
 * platforms. Each success sets a result code for the screen that opened this one and refreshes the
 * button's visibility.
 */
package cn.com.melneria.appcenter.module.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.view.ManageDelDialog;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

public class BindAccoundActivity extends BaseFragmentActivity {

    private View backView; // 返回

    private LinearLayout tencentBindLayout; // 绑定腾讯账号

    private TextView tencentUnbindBtn; // 解绑腾讯账号

    /**
     * Kept as a field because the login flow finishes in onActivityResult, which must forward to
     * this same instance; it stays null until the first bind attempt.
     */
    private MFSnsSSOLogin ssoAuth;

    /**
     * Returned through setResult so the caller can tell a bind from an unbind; setResult is
     * reached only on success.
     */
    public static final int RESULT_BIND_TENCENT = 6;// 返回绑定腾讯账号
    public static final int RESULT_UNBIND_TENCENT = 7;// 返回解绑腾讯账号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        initView();
        registerListener();
        initTencentState();
    }

    private void initView() {
        backView = findViewById(R.id.featured_back);
        tencentBindLayout = findViewById(R.id.qq_bind_layout);
        tencentUnbindBtn = findViewById(R.id.qq_unbind_btn);
    }

    private void registerListener() {
        backView.setOnClickListener(clickListener);
        tencentBindLayout.setOnClickListener(clickListener);
        tencentUnbindBtn.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all three views and picks the action by which view was clicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.equals(backView)) {
                BindAccoundActivity.this.onBackPressed();
            } else if (v.equals(tencentBindLayout)) {
                bindTencent();
            } else if (v.equals(tencentUnbindBtn)) {
                logout();
            }
        }
    };

    private void initTencentState() {
        // Unbind is offered only while platform 3 is authorized; the same check runs again after a
        // bind or an unbind.
        boolean tencentState = MFSnsUtil.isAuthorized(BindAccoundActivity.this, 3);
        if (tencentState) {
            tencentUnbindBtn.setVisibility(View.VISIBLE);
        } else {
            tencentUnbindBtn.setVisibility(View.GONE);
        }
    }

    private void bindTencent() {
        boolean tencentState = MFSnsUtil.isAuthorized(BindAccoundActivity.this, 3);
        if (tencentState) {
            // 如果已经绑定，只提示
            ToastUtils.show(BindAccoundActivity.this, "已经绑定", Toast.LENGTH_SHORT);
            return;
        }

        MFSnsAuthListener listener = new MFSnsAuthListener() {

            @Override
            public void onSucceeded(Context context, MFSnsUser user) {
                // On success, the selection flag is saved both in this screen's own preferences
                // file and for platforms 2 and 3 through MFSnsUtil.
                savePlatformSelected("on");
                MFSnsUtil.savePlatformSelected(BindAccoundActivity.this, 2, "on");
                MFSnsUtil.savePlatformSelected(BindAccoundActivity.this, 3, "on");
                ToastUtils.show(BindAccoundActivity.this, "绑定成功", Toast.LENGTH_SHORT);
                initTencentState();
                setResult(RESULT_BIND_TENCENT);
            }

        };
        ssoAuth = new MFSnsSSOLogin();
        ssoAuth.SSOLogin(BindAccoundActivity.this, 3, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssoAuth is null when no bind has been attempted, and in that case results are not
        // forwarded.
        if (ssoAuth != null) {
            ssoAuth.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void savePlatformSelected(String state) {
        // commit writes synchronously; "on" is the only value this screen writes.
        SharedPreferences preferences = getSharedPreferences("to_tencent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("to_tencent_state", state);
        editor.commit();
    }

    private void logout() {
        ManageDelDialog delDlg = new ManageDelDialog(BindAccoundActivity.this);
        delDlg.setTitle("注销帐号");
        delDlg.setMessage("是否注销绑定帐号？");
        delDlg.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {

            @Override
            public void onSureClick() {
                // The && short-circuits: if logging out of platform 3 fails, platform 2 is not
                // tried and the failure toast is shown.
                boolean status = MFSnsUtil.loginOut(BindAccoundActivity.this, 3)
                        && MFSnsUtil.loginOut(BindAccoundActivity.this, 2);
                if (status) {
                    ToastUtils.show(BindAccoundActivity.this, "注销成功!", Toast.LENGTH_SHORT);
                    setResult(RESULT_UNBIND_TENCENT);
                    // Hides the unbind button once platform 3 is no longer authorized.
                    initTencentState();
                } else {
                    ToastUtils.show(BindAccoundActivity.this, "抱歉,注销失败!", Toast.LENGTH_SHORT);
                }
            }
        });
        delDlg.show();
    }

    @Override
    public Object getPresenter() {
        // This screen uses no presenter; it calls the SNS classes directly.
        return null;
    }
}
