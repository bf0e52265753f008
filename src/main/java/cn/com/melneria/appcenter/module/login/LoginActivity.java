/*
 * Login screen built from two pages in a pager that cannot be swiped: the fast-login fragment at
 * index 0 and the account fragment at index 1. The page is chosen by a text toggle or by the
 * "index" extra of the launching or a new intent. The tv_qq_login button first checks the current
 * page's agreement, then shows the loading view and hands off to the presenter. The presenter
 * answers through onLoginSuccess or onLoginFail, and both hide the loading view. SSO screen
 * results come back through onActivityResult and are passed on to the presenter.
 */
package cn.com.melneria.appcenter.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;
import cn.com.melneria.appcenter.common.view.LoadingView;
import cn.com.melneria.appcenter.module.login.account.AccountLoginFragment;
import cn.com.melneria.appcenter.module.login.fast.FastLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseFragmentActivity<LoginPresenter> implements LoginContract.View {

    /**
     * Either 0 or 1. It is both the pager page and the fragmentList index that isAgree reads.
     */
    private int currentIndex;
    private List<BaseFragment> fragmentList;
    private TextView mSwitchTv;
    private BaseScrollViewPager mViewPager;
    private LoadingView mLoadView;
    /**
     * The launching intent, which is sent back as the result on success.
     */
    private Intent intent;

    @Override
    public LoginPresenter getPresenter() {
        if (presenter == null) {
            presenter = new LoginPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        // initIntent must precede initView, which reads currentIndex to set the toggle and the
        // starting page.
        initIntent();
        initFragment();
        initView();
        initListener();
    }

    private void initIntent() {
        intent = getIntent();
        currentIndex = intent.getIntExtra("index", 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing "index" extra falls back to page 0, and the page change is animated.
        currentIndex = intent.getIntExtra("index", 0);
        mSwitchTv.setSelected(currentIndex == 1);
        mSwitchTv.setText(currentIndex == 0 ? "太平洋帐号" : "手机号");
        mViewPager.setCurrentItem(currentIndex, true);
    }

    private void initFragment() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new FastLoginFragment());
        fragmentList.add(new AccountLoginFragment());
    }

    private void initView() {
        mLoadView = findViewById(R.id.loadingView);
        mViewPager = findViewById(R.id.login_view_pager);
        // Pages change only from code, through the toggle or a new intent.
        mViewPager.setNoScrollable(true);
        mViewPager.setSmoothScroll(false);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        mSwitchTv = findViewById(R.id.tv_switch);
        // currentIndex comes from the "index" extra of the launching intent (initIntent).
        mSwitchTv.setSelected(currentIndex == 1);
        mSwitchTv.setText(currentIndex == 0 ? "太平洋帐号" : "手机号");
        // The first page is shown without animation, unlike the toggle and onNewIntent.
        mViewPager.setCurrentItem(currentIndex, false);
    }

    private void initListener() {
        mSwitchTv.setOnClickListener(v -> {
            // The selected state means page 1. Tapping while on page 0 selects the toggle, shows
            // the 手机号 label and moves to page 1.
            boolean select = !v.isSelected();
            mSwitchTv.setSelected(select);
            mSwitchTv.setText(select ? "手机号" : "太平洋帐号");
            currentIndex = select ? 1 : 0;
            mViewPager.setCurrentItem(currentIndex, true);
        });
        findViewById(R.id.tv_qq_login).setOnClickListener(v -> {
            if (!isAgree()) {
                ToastUtils.showShort(getCtx(), "请勾选服务条款");
                return;
            }
            showLoading(true);
            presenter.qqLogin();
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    public void showLoading(boolean isShow) {
        if (isShow) {
            mLoadView.show("正在登录");
        } else {
            mLoadView.hide();
        }
    }

    private boolean isAgree() {
        // Every fragment in fragmentList must implement OnProtocolListener, or this cast throws.
        return ((OnProtocolListener) fragmentList.get(currentIndex)).isAgree();
    }

    @Override
    public void onLoginSuccess() {
        showLoading(false);
        ToastUtils.showShort(this, "登录成功！");
        // The launching intent goes back to the caller with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoginFail(String message) {
        showLoading(false);
        // A null or empty message hides the loading view without any toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(this, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result other than OK hides the loading view here. The result is still forwarded, and
        // the presenter hands it to the SSO helper if one was started.
        if (resultCode != RESULT_OK) {
            showLoading(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
