/*
 * Settings screen that toggles five stored preferences through image buttons, opens account
 * binding and three web pages, and logs the user out. initData shows each toggle's saved state
 * through the view's selected flag and wires the logout button. onResume then sets the logout
 * button, the unregister row and its arrow to match whether an account is logged in, so returning
 * from another screen updates them. Each toggle flips its view's selected state first and then
 * saves that new state, which keeps the view and PreferencesUtils in step.
 */
package cn.com.melneria.appcenter.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.terminal.webview.WebViewActivity;

public class SettingActivity extends BaseFragmentActivity {
    private ImageView bindingBtn;
    private ImageView imgBtn;
    private ImageView updateBtn;
    private ImageView installBtn;
    private ImageView deleteBtn;
    private ImageView pushBtn;
    private Button logoutBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before initData, because initData reads and sets the buttons that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        logoutBtn = findViewById(R.id.logout);
        View back = findViewById(R.id.featured_back);
        back.setOnClickListener(v -> {
            finish();
        });
        bindingBtn = findViewById(R.id.setting_binding_icon);
        imgBtn = findViewById(R.id.setting_img_icon);
        updateBtn = findViewById(R.id.setting_update_icon);
        installBtn = findViewById(R.id.setting_install_icon);
        deleteBtn = findViewById(R.id.setting_delete_icon);
        pushBtn = findViewById(R.id.setting_push_icon);

        // The binding row's text and its icon both open the same screen.
        View.OnClickListener bindingClickListener = v->{
            IntentUtils.startActivity(SettingActivity.this, BindAccoundActivity.class);
        };
        findViewById(R.id.setting_binding_tv).setOnClickListener(bindingClickListener);
        bindingBtn.setOnClickListener(bindingClickListener);

        imgBtn.setOnClickListener(v->{
            // Example: an unselected toggle becomes selected and true is saved; a second tap saves
            // false.
            imgBtn.setSelected(!imgBtn.isSelected());
            PreferencesUtils.setSettingLoadImg(imgBtn.isSelected());
        });
        updateBtn.setOnClickListener(v->{
            updateBtn.setSelected(!updateBtn.isSelected());
            PreferencesUtils.setSettingUpdate(updateBtn.isSelected());
        });
        installBtn.setOnClickListener(v->{
            installBtn.setSelected(!installBtn.isSelected());
            PreferencesUtils.setSettingInstall(installBtn.isSelected());
        });
        deleteBtn.setOnClickListener(v->{
            deleteBtn.setSelected(!deleteBtn.isSelected());
            PreferencesUtils.setSettingDelete(deleteBtn.isSelected());
        });
        pushBtn.setOnClickListener(v->{
            pushBtn.setSelected(!pushBtn.isSelected());
            PreferencesUtils.setSettingPush(pushBtn.isSelected());
        });
        findViewById(R.id.setting_private_tv).setOnClickListener(v->{
            // Each web page is opened with a title and a URL under the keys title and uri_url.
            Bundle bundle = new Bundle();
            bundle.putString("title", "隐私政策");
            bundle.putString("uri_url", Interface.PCONLINE_PRIVATE_SERVICE);
            IntentUtils.startActivity(SettingActivity.this, WebViewActivity.class, bundle);
        });
        findViewById(R.id.setting_user_tv).setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("title", "服务条款及使用协议");
            bundle.putString("uri_url", Interface.PCONLINE_SERVICE);
            IntentUtils.startActivity(SettingActivity.this, WebViewActivity.class, bundle);
        });

        // This row is shown or hidden in onResume and after logout, depending on whether an
        // account is logged in.
        findViewById(R.id.setting_unregister_tv).setOnClickListener(v->{
            Bundle bundle = new Bundle();
            bundle.putString("title", "注销账号");
            bundle.putString("uri_url", Interface.PCONLINE_UNREGISTER);
            IntentUtils.startActivity(SettingActivity.this, WebViewActivity.class, bundle);
        });
    }
    private void initData() {
        // Stored booleans are read once here, in onCreate; the toggles change afterwards only
        // through their own taps.
        imgBtn.setSelected(PreferencesUtils.getSettingLoadImg());
        updateBtn.setSelected(PreferencesUtils.getSettingUpdate());
        installBtn.setSelected(PreferencesUtils.getSettingInstall());
        deleteBtn.setSelected(PreferencesUtils.getSettingDelete());
        pushBtn.setSelected(PreferencesUtils.getSettingPush());

        // The logout listener is attached even when logged out at creation time, because onResume
        // shows the logout button once an account exists (e.g. after logging in from a web page).
        if(AccountUtils.getLoginAccount(this)!=null){
            logoutBtn.setVisibility(View.VISIBLE);
        }
        logoutBtn.setOnClickListener(v->{
            // On a successful logout, the button and the unregister row and arrow are hidden right
            // away, because onResume will not run again until the screen returns to the
            // foreground.
            if(AccountUtils.loginOut(SettingActivity.this)){
                logoutBtn.setVisibility(View.GONE);
                findViewById(R.id.setting_unregister_tv).setVisibility(View.GONE);
                findViewById(R.id.setting_unregister_arrow).setVisibility(View.GONE);
                Toast.makeText(this,"退出成功",Toast.LENGTH_LONG).show();
            }else{
                // A failed logout leaves every view as it was.
                Toast.makeText(this,"退出失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a login or logout made on another screen is
        // reflected here.
        if(AccountUtils.getLoginAccount(this)!=null){
            findViewById(R.id.setting_unregister_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_unregister_arrow).setVisibility(View.VISIBLE);
            logoutBtn.setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.setting_unregister_tv).setVisibility(View.GONE);
            findViewById(R.id.setting_unregister_arrow).setVisibility(View.GONE);
            logoutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
