/*
 * Builds the management screen: it inflates the layout, wires taps on shortcut areas to start
 * activities, then asks the presenter for featured apps and update data. The presenter answers
 * through refreshFeatured, onLogin and onUpdateEvent, which fill four fixed recommendation slots,
 * the account header and the update badge, and refreshItem restyles one slot's button from a
 * StatusBean. Every callback reads view fields bound in iniView, so iniView has to run before the
 * presenter is asked for anything.
 */
package cn.com.melneria.appcenter.module.management;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.LoginManager;
import cn.com.melneria.appcenter.module.clean.pkgclean.PkgCleanActivity;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanActivity;
import cn.com.melneria.appcenter.module.clean.rubbishclean.RubbishCleanBean;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.featured.FeaturedActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import cn.com.melneria.appcenter.module.setting.SettingActivity;
import cn.com.melneria.appcenter.module.uninstall.UninstallActivity;
import cn.com.melneria.appcenter.module.update.UpdateActivity;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;
import cn.com.melneria.appcenter.module.userInfo.UserInfoActivity;

import java.util.List;

public class ManagementFragment extends BaseFragment<ManagementPresenter> implements ManagementContract
        .View, View
        .OnClickListener {


    /**
     * Parallel arrays indexed by slot 0-3, holding slot i's container, icon, title, size label and
     * action button; the length 4 must match the four recommend_app views bound in iniView and the
     * exact list size refreshFeatured accepts.
     */
    private LinearLayout[] appItems = new LinearLayout[4];
    private ImageView[] icons = new ImageView[4];
    private TextView[] titles = new TextView[4];
    private TextView[] sizes = new TextView[4];
    private Button[] buttons = new Button[4];
    private LinearLayout updateIconLayout;


    /**
     * redDot shows the number of pending updates; personalRedDot is shown and hidden together with
     * it in onUpdateEvent.
     */
    private TextView redDot;
    private TextView personalRedDot;

    private ImageView icon;
    private TextView name;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the inherited root field, which iniView and all later view lookups read.
        root = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_management, null);
        // Views are bound before the presenter calls, because getFeatured and getUpdate call
        // refreshFeatured, onLogin and onUpdateEvent straight away, and those methods dereference
        // the fields set here.
        iniView();
        presenter.getFeatured();
        presenter.getUpdate();
        return root;
    }

    private View iniView() {
        updateIconLayout = root.findViewById(R.id.management_update_layout);
        redDot = root.findViewById(R.id.red_dot);
        personalRedDot = root.findViewById(R.id.personal_red_dot);

        root.findViewById(R.id.management_clean_layout).setOnClickListener(this);

        // The cast only works while the host activity is a MainActivity; any other host throws
        // ClassCastException on tap.
        root.findViewById(R.id.management_person).setOnClickListener(v -> ((MainActivity) getActivity
                ()).toggleMenu());

        root.findViewById(R.id.management_setting).setOnClickListener(v -> IntentUtils.startActivity
                (getActivity(), SettingActivity.class));

        icon = root.findViewById(R.id.management_icon);
        name = root.findViewById(R.id.management_name);
        // Shared by avatar and name: it reads isLogin, which onLogin sets, to choose between the
        // login dialog and the user info screen.
        View.OnClickListener listener = v -> {
            if (!isLogin) {
                LoginManager.getInstance().showLoginDialog(getActivity());
            } else {
                IntentUtils.startActivity(getCtx(), UserInfoActivity.class);
            }
        };
        icon.setOnClickListener(listener);
        name.setOnClickListener(listener);


        appItems[0] = root.findViewById(R.id.management_recommend_app1);
        appItems[1] = root.findViewById(R.id.management_recommend_app2);
        appItems[2] = root.findViewById(R.id.management_recommend_app3);
        appItems[3] = root.findViewById(R.id.management_recommend_app4);


        // Every slot layout reuses the same child ids, so each lookup is scoped to appItems[i]
        // rather than to root.
        for (int i = 0; i < appItems.length; i++) {
            icons[i] = appItems[i].findViewById(R.id.recommend_app_icon);
            titles[i] = appItems[i].findViewById(R.id.recommend_app_title);
            sizes[i] = appItems[i].findViewById(R.id.recommend_app_size);
            buttons[i] = appItems[i].findViewById(R.id.recommend_app_btn);
        }

        root.findViewById(R.id.management_download_layout).setOnClickListener(v -> IntentUtils
                .startActivity(getActivity(), DownloadManagerActivity.class));

        root.findViewById(R.id.management_recommend_all).setOnClickListener(v -> {
            IntentUtils.startActivity(getActivity(), FeaturedActivity.class);
        });

        root.findViewById(R.id.management_uninstall_layout).setOnClickListener(v -> IntentUtils
                .startActivity(getActivity(), UninstallActivity.class));

        root.findViewById(R.id.app_update_layout).setOnClickListener(v -> IntentUtils
                .startActivity(getActivity(), UpdateActivity.class));

        // The three cleaning entries differ only in the "type" extra, which carries the name of a
        // RubbishCleanBean.TYPE constant to RubbishCleanActivity.
        root.findViewById(R.id.clean_layout).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("type", RubbishCleanBean.TYPE.PUBLIC.name);
            IntentUtils.startActivity(getActivity(), RubbishCleanActivity.class, bundle);
        });
        root.findViewById(R.id.wechat_layout).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("type", RubbishCleanBean.TYPE.WECHAT.name);
            IntentUtils.startActivity(getActivity(), RubbishCleanActivity.class, bundle);
        });
        root.findViewById(R.id.qq_layout).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("type", RubbishCleanBean.TYPE.QQ.name);
            IntentUtils.startActivity(getActivity(), RubbishCleanActivity.class, bundle);
        });
        return root;
    }

    @Override
    public ManagementPresenter getPresenter() {
        // Created lazily and attached once, so later calls return the same attached instance.
        if (presenter == null) {
            presenter = new ManagementPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        // Only management_clean_layout registers this fragment as its listener; every other
        // clickable view uses its own lambda.
        if (view.getId() == R.id.management_clean_layout) {
            IntentUtils.startActivity(getActivity(), PkgCleanActivity.class);
        }
    }


    @Override
    public void refreshFeatured(List<RecommendHomeBean.FeaturedRecommendBean> list) {
        // All-or-nothing: unless exactly four items arrive, every slot is hidden, so a list of 3
        // hides all four slots rather than showing three.
        if (list == null || list.size() != 4) {
            for (int i = 0; i < appItems.length; i++) {
                appItems[i].setVisibility(View.GONE);
            }
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // The loop index is copied to a final local so the lambda can capture it;
            // list.get(index) runs at tap time against the list passed in here.
            final int index = i;
            appItems[i].setVisibility(View.VISIBLE);
            appItems[i].setOnClickListener(v -> {
                IntentUtils.startMasterActivity(getActivity(), list.get(index).getId());
            });
            final RecommendHomeBean.FeaturedRecommendBean featuredRecommendBean = list.get(i);
            // The button look comes from status fields on the bean, which the presenter fills
            // through DownLoadManager.refreshStatus before calling this method.
            buttons[i].setText(featuredRecommendBean.statusString);
            buttons[i].setTextColor(featuredRecommendBean.buttonTextColor);
            buttons[i].setBackgroundResource(featuredRecommendBean.buttonBg);
            ImageLoadUtils.disPlay(featuredRecommendBean.getLogo(), icons[i], ImageLoadUtils
                    .getAppRoundConfig(getContext()));
            titles[i].setText(featuredRecommendBean.getAppName());
            sizes[i].setText(featuredRecommendBean.getSize());
            // Captures this slot's bean so the tap hands that exact item to
            // DownLoadManager.onItemDownloadClick.
            buttons[i].setOnClickListener(v -> DownLoadManager.getInstance().onItemDownloadClick
                    (getContext(), featuredRecommendBean));
        }
    }

    /**
     * True after onLogin received a non-null account; read by the avatar and name tap listener.
     */
    private boolean isLogin;

    @Override
    public void onLogin(Account account) {
        // A null account means logged out: the avatar is reset and the name shows the login prompt
        // text.
        if (account != null) {
            isLogin = true;
            ImageLoadUtils.disPlay(account.getPhotoUrl(), icon, ImageLoadUtils
                    .getCircleConfig(getContext()));
            name.setText(account.getDisplayName());
        } else {
            isLogin = false;
            ImageLoadUtils.disPlay("", icon, ImageLoadUtils.getCircleConfig(getContext()));
            name.setText("点击登录");
        }
    }


    @Override
    public void onUpdateEvent(UpdateCheckBean updateCheckBean) {
        // Assumes getData() is non-null whenever the bean is; an empty list is handled like a null
        // bean and hides the badge, icons and personal dot.
        if (updateCheckBean != null && updateCheckBean.getData().size() > 0) {
            redDot.setVisibility(View.VISIBLE);
            updateIconLayout.setVisibility(View.VISIBLE);
            personalRedDot.setVisibility(View.VISIBLE);
            redDot.setText(String.valueOf(updateCheckBean.getData().size()));

            // updateIconLayout must hold at least four ImageView children; the first min(n, 4) are
            // shown, so 2 updates show children 0 and 1 and the badge reads 2, while 7 updates
            // show all four with the badge reading 7.
            for (int i = 0; i < 4; i++) {
                ImageView child = (ImageView) updateIconLayout.getChildAt(i);
                if (i < updateCheckBean.getData().size()) {
                    child.setVisibility(View.VISIBLE);
                    ImageLoadUtils.disPlay(updateCheckBean.getData().get(i).getLogo(), child, null);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        } else {
            redDot.setVisibility(View.GONE);
            updateIconLayout.setVisibility(View.GONE);
            personalRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshItem(StatusBean statusBean) {
        // Positions of 4 or more are ignored because only four buttons exist; position follows the
        // same slot order as the featured list.
        if (statusBean.position < buttons.length) {
            buttons[statusBean.position].setText(statusBean.statusString);
            buttons[statusBean.position].setTextColor(statusBean.buttonTextColor);
            buttons[statusBean.position].setBackgroundResource(statusBean.buttonBg);
        }
    }
}
