/*
 * Shows the personal menu: the account header, an update badge, a new-version tip, a memory gauge
 * with a spinning speed button, and shortcuts to other screens and cleaning scopes. initView binds
 * the views, wires the clicks and asks the presenter to load the account, show pending updates and
 * run a quiet version check; the presenter then answers through the contract's View methods. The
 * speed button starts an endless rotation and a presenter speed-up whose completion calls
 * setSpeed(true), which pauses the rotation and recomputes the gauge; onResume does the same with
 * increase false. isLogin decides whether the header tap opens login or user info.
 */
package cn.com.melneria.appcenter.module.personal;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.LoginManager;
import cn.com.melneria.appcenter.common.view.CustomDialog;
import cn.com.melneria.appcenter.module.about.AboutActivity;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanActivity;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanBean;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.feedback.FeedbackActivity;
import cn.com.melneria.appcenter.module.setting.SettingActivity;
import cn.com.melneria.appcenter.module.update.UpdateActivity;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;
import cn.com.melneria.appcenter.module.userInfo.UserInfoActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PersonalMenuFragment extends BaseFragment<PersonalMenuPresenter> implements PersonalMenuContract.View, View.OnClickListener {

    private TextView newVersion;
    private ImageView personIcon;
    private TextView personName;
    private TextView redDot;
    private ImageView speedBtn;
    private TextView speedTv;
    /**
     * Set only by onLogin; false until a logged-in account is reported.
     */
    private boolean isLogin;
    /**
     * Built once in initView; started by the speed button and paused by every setSpeed call.
     */
    private ObjectAnimator objectAnimator;

    public PersonalMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_personal_menu, container);
        initView();
        return root;
    }

    @Override
    public PersonalMenuPresenter getPresenter() {
        // Created lazily and attached to this view on first request, so later calls return the
        // same presenter.
        if (presenter == null) {
            presenter = new PersonalMenuPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    private void initView() {

        newVersion = root.findViewById(R.id.personal_new_version_tip);
        personIcon = root.findViewById(R.id.personal_icon);
        personName = root.findViewById(R.id.personal_name);
        redDot = root.findViewById(R.id.red_dot);
        root.findViewById(R.id.percent_login_layout).setOnClickListener(this);
        root.findViewById(R.id.percent_update_layout).setOnClickListener(this);
        root.findViewById(R.id.percent_feedback_layout).setOnClickListener(this);
        root.findViewById(R.id.percent_about_layout).setOnClickListener(this);
        root.findViewById(R.id.percent_check_layout).setOnClickListener(this);
        root.findViewById(R.id.percent_setting_layout).setOnClickListener(this);

        root.findViewById(R.id.speed_btn).setOnClickListener(this);
        root.findViewById(R.id.clean_btn).setOnClickListener(this);
        root.findViewById(R.id.weixin_layout).setOnClickListener(this);
        root.findViewById(R.id.qq_layout).setOnClickListener(this);

        // loadData shows the stored account and subscribes to login events, getUpdate shows the
        // current update count and subscribes to update events, and checkUpdate(true) runs a quiet
        // version check without toasts or dialog.
        presenter.loadData();
        presenter.getUpdate();

        //检查更新
        presenter.checkUpdate(true);

        speedBtn = root.findViewById(R.id.speed_btn);
        speedTv = root.findViewById(R.id.speed_tv);
        // The null check keeps a second initView from replacing an animator that may be running.
        if (objectAnimator == null) {
            // With one value the rotation runs from its current angle to 360 degrees, taking 2
            // seconds per turn, repeating forever at constant speed.
            objectAnimator = ObjectAnimator.ofFloat(speedBtn, "rotation", 360);
            objectAnimator.setDuration(2000);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setInterpolator(new LinearInterpolator());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //登录
            case R.id.percent_login_layout:
                // Without a login the tap opens the login dialog; once logged in it opens the user
                // info screen.
                if (!isLogin) {
                    LoginManager.getInstance().showLoginDialog(getActivity());
                } else {
                    IntentUtils.startActivity(getCtx(), UserInfoActivity.class);
                }
                break;
            //推荐升级功能
            case R.id.percent_update_layout:
                IntentUtils.startActivity(getActivity(), UpdateActivity.class);
                break;
            //反馈
            case R.id.percent_feedback_layout:
                IntentUtils.startActivity(getActivity(), FeedbackActivity.class);
                break;
            //关于
            case R.id.percent_about_layout:
                IntentUtils.startActivity(getActivity(), AboutActivity.class);
                break;
            //设置
            case R.id.percent_setting_layout:
                IntentUtils.startActivity(getActivity(), SettingActivity.class);
                break;
            //检查更新
            case R.id.percent_check_layout:
                // false marks a user-started check, so a missing update or a failed check is
                // reported by toast.
                presenter.checkUpdate(false);
                break;
            case R.id.speed_btn:
                // The rotation starts on every tap, while the presenter ignores a tap made during
                // a running speed-up.
                if (objectAnimator != null) {
                    objectAnimator.start();
                }
                presenter.speed();
                break;
            case R.id.clean_btn:
                Bundle bundle = new Bundle();
                // The three cleaning buttons differ only in the TYPE name passed under "type",
                // which picks the cleaning scope.
                bundle.putString("type", RubbishCleanBean.TYPE.PUBLIC.name);
                IntentUtils.startActivity(getActivity(), RubbishCleanActivity.class, bundle);
                break;
            case R.id.qq_layout:
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", RubbishCleanBean.TYPE.QQ.name);
                IntentUtils.startActivity(getActivity(), RubbishCleanActivity.class, bundle2);
                break;
            case R.id.weixin_layout:
                Bundle bundle3 = new Bundle();
                bundle3.putString("type", RubbishCleanBean.TYPE.WECHAT.name);
                IntentUtils.startActivity(getActivity(), RubbishCleanActivity.class, bundle3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the gauge with increase false, so the label always shows the current figure.
        setSpeed();
    }

    /**
     * 加速
     */
    public void setSpeed() {
        setSpeed(false);
    }

    @Override
    public void setSpeed(boolean increase) {
        // Stops the rotation started by the speed button; the icon and label below are then set
        // from the new figure.
        if (objectAnimator != null)
            objectAnimator.pause();
        ActivityManager am = (ActivityManager) getCtx().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Gauge value is the available memory share rounded half down to 2 places, times 120; for
        // example 1.5 GB free of 4 GB gives 0.375, which rounds to 0.37, times 120 is 44.40, so
        // 44.
        int memory = new BigDecimal(memoryInfo.availMem).divide(new BigDecimal(memoryInfo.totalMem), 2, RoundingMode.HALF_DOWN).multiply(new BigDecimal(120)).intValue();
        // The label must hold a plain integer, or Integer.valueOf throws; it holds the last figure
        // shown.
        int oldMemory = Integer.valueOf(speedTv.getText().toString());
        // Caps the figure at 100; a free share of 0.90 would give 108.
        memory = memory > 100 ? 100 : memory;
        // After a speed-up a figure that is not higher is dropped, so the label and the icon keep
        // the old value; in every other case the label shows the new figure.
        if (increase && (memory <= oldMemory)) {
            memory = oldMemory;
        } else {
            speedTv.setText(String.valueOf(memory));
        }

        // Picks the icon by band: 80 and above, 50 to 79, or below 50, so 44 shows clean1_icon.
        if (memory >= 80) {
            speedBtn.setImageResource(R.mipmap.clean3_icon);
        } else if (memory >= 50) {
            speedBtn.setImageResource(R.mipmap.clean2_icon);
        } else {
            speedBtn.setImageResource(R.mipmap.clean1_icon);
        }


    }

    @Override
    public void onLogin(Account account) {
        // A null account means logged out; the header falls back to an empty image and the login
        // prompt.
        if (account != null) {
            isLogin = true;
            ImageLoadUtils.disPlay(account.getPhotoUrl(), personIcon, ImageLoadUtils.getCircleConfig(getContext()));

            personName.setText(account.getDisplayName());
        } else {
            isLogin = false;
            ImageLoadUtils.disPlay("", personIcon, ImageLoadUtils.getCircleConfig(getContext()));
            personName.setText("点击登录");
        }
    }

    @Override
    public void onUpdateEvent(UpdateCheckBean bean) {
        // The badge shows how many entries the update result holds; a null result or an empty list
        // hides it.
        if (bean != null && bean.getData().size() > 0) {
            redDot.setVisibility(View.VISIBLE);
            redDot.setText(String.valueOf(bean.getData().size()));
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void hasNewVersion(AppInfoBean appInfoBean) {
        newVersion.setVisibility(View.VISIBLE);
        // A user-started check found a newer version that is not downloading yet; confirming the
        // dialog starts its download.
        CustomDialog.showUpdateDialog(getContext(), new CustomDialog.CustomDialogClickListener() {
            @Override
            public void onPositiveClick() {
                DownLoadManager.getInstance().doAction(PersonalMenuFragment.this.getContext(), DownloadDispatcher.ACTION.START, appInfoBean);
            }
        });

    }

    @Override
    public void hasNewVersionAuto(AppInfoBean appInfoBean) {
        // A quiet check only shows the tip, with no dialog.
        newVersion.setVisibility(View.VISIBLE);
    }

    @Override
    public void noNewVersion() {
        Toast.makeText(getContext(), "亲，已是最新版~", Toast.LENGTH_LONG).show();
    }

    @Override
    public void checkVersionError() {
        Toast.makeText(getContext(), "网络异常", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNewVersionDowning() {
        Toast.makeText(getContext(), "请在下载管理页继续操作", Toast.LENGTH_LONG).show();
    }

}
