/*
 * Hosts the app center's main screen: a four-tab pager (recommend, software, game, management)
 * under a left sliding menu, plus a prompt for storage and phone-state permissions. onCreate
 * starts the download manager and builds the views. It then hands the startup checks to
 * MainPresenter, which reports back through toggleMenu and showUpdateRedDot. onDestroy shuts the
 * download machinery down again. The back key first closes an open menu; otherwise it needs two
 * presses within two seconds to finish the activity.
 */
package cn.com.melneria.appcenter.module.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.melneria.appcenter.PCApplication;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;
import cn.com.melneria.appcenter.common.view.ProtocolDialog;
import cn.com.melneria.appcenter.module.download.DownLoadManager;
import cn.com.melneria.appcenter.module.download.core.DownLoadStatusUtil;
import cn.com.melneria.appcenter.module.download.core.DownloadDispatcher;
import cn.com.melneria.appcenter.module.game.GameFragment;
import cn.com.melneria.appcenter.module.management.ManagementFragment;
import cn.com.melneria.appcenter.module.recommend.RecommendFragment;
import cn.com.melneria.appcenter.module.software.SoftwareFragment;
import cn.com.melneria.appcenter.slidingmenu.lib.SlidingMenu;

public class MainActivity extends BaseFragmentActivity<MainPresenter> implements MainContract.View {

    ProtocolDialog protocolDialog;
    private SlidingMenu slidingMenu;
    private BaseScrollViewPager viewPager;
    private View[] tabs;
    private ImageView[] tabsImg;
    private TextView[] tabsTv;
    private TextView redDot;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at 0, so the first
     * press always gets the toast rather than closing the activity.
     */
    private long exitTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ProtocolDialog.checkUpdate(this);
        // The download manager is initialized with the application context before initData,
        // because checkIntent and checkInstallBinding may start downloads through it straight
        // away.
        DownLoadManager.getInstance().init(PCApplication.app);
        // Views are built before initData because getUpdate may call showUpdateRedDot at once, and
        // that needs the redDot assigned in initTab.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the download setup from onCreate, stopping the dispatcher, then the global status
        // observer, then the download service.
        DownloadDispatcher.getInstance().stopDispatcher();
        DownLoadStatusUtil.getInstance().stopGlobalObservale();
        DownLoadManager.getInstance().stopDownloadService(this);
    }

    @Override
    public MainPresenter getPresenter() {
        // The presenter is built lazily and attached to this view on the first call. Later calls
        // return the same bound instance.
        if (presenter == null) {
            presenter = new MainPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    private void initData() {
        // The double-back exit in onKeyUp sets this back to false.
        Env.appRunning = true;
        presenter.getUpdate();
        presenter.checkIntent(getIntent());
        presenter.checkInstallBinding();
        presenter.checkMobileBind();
        presenter.checkSession();
    }

    private void initView() {
        initSlidingMenu();
        initTab();
        checkPermission();
    }


    // ===========================================Tab===========================================
    private void initTab() {
        viewPager = findViewById(R.id.main_viewpager);
        // View
        View tab1 = findViewById(R.id.tab1);
        View tab2 = findViewById(R.id.tab2);
        View tab3 = findViewById(R.id.tab3);
        View tab4 = findViewById(R.id.tab4);
        // Only the fourth tab, whose page is ManagementFragment, carries the badge that
        // showUpdateRedDot fills with the update count.
        redDot = tab4.findViewById(R.id.red_dot);
        tabs = new View[]{
                tab1, tab2, tab3, tab4
        };
        // IMG
        tabsImg = new ImageView[]{
                tab1.findViewById(R.id.ivImg),
                tab2.findViewById(R.id.ivImg),
                tab3.findViewById(R.id.ivImg),
                tab4.findViewById(R.id.ivImg)
        };
        // TV
        tabsTv = new TextView[]{
                tab1.findViewById(R.id.tvTab),
                tab2.findViewById(R.id.tvTab),
                tab3.findViewById(R.id.tvTab),
                tab4.findViewById(R.id.tvTab)
        };

        // Index i in tabsTv, tabsImg, tabs and the fragments array all describe the same page, so
        // reordering one means reordering all four.
        tabsTv[0].setText("推荐");
        tabsTv[1].setText("软件");
        tabsTv[2].setText("游戏");
        tabsTv[3].setText("管理");
        tabsImg[0].setBackgroundResource(R.drawable.main_tab_recommend);
        tabsImg[1].setBackgroundResource(R.drawable.main_tab_software);
        tabsImg[2].setBackgroundResource(R.drawable.main_tab_game);
        tabsImg[3].setBackgroundResource(R.drawable.main_tab_manager);
        // fragment
        Fragment f1 = new RecommendFragment();
        Fragment f2 = new SoftwareFragment();
        Fragment f3 = new GameFragment();
        Fragment f4 = new ManagementFragment();
        // The software and game fragments each get a "key" argument, "app" and "game"
        // respectively. The recommend and management fragments get no arguments.
        Bundle data2 = new Bundle();
        data2.putString("key", "app");
        f2.setArguments(data2);
        Bundle data3 = new Bundle();
        data3.putString("key", "game");
        f3.setArguments(data3);
        // Each fragment is created once and kept in this final array. The adapter returns the same
        // instance for a position instead of building new ones.
        final Fragment[] fragments = new Fragment[]{f1, f2, f3, f4};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {

                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.setTabs(tabs);
        viewPager.setNoScrollable(true);
        viewPager.setSmoothScroll(false);
    }

    // ===========================================侧边滑动菜单栏===========================================
    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.isChenjin = true;
        slidingMenu.getmViewBehind().isReverFade = true;
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setSlidingEnabled(true);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.5f);
        slidingMenu.setBehindScrollScale(0.8f);
        slidingMenu.setBehindOffset(Env.lefMenuOffset);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        slidingMenu.setMenu(R.layout.slidingmenuleft);
        // Only the open event is handled here. It hides the status and navigation bars using the
        // immersive fullscreen flags.
        slidingMenu.setOnOpenListener(() -> {
            //抽屉菜单打开时，隐藏状态栏和导航栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        });
    }

    private void checkPermission() {
        // The dialog appears if any one of the three permissions is missing. When all three are
        // granted, nothing is shown.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //弹窗提示
            new AlertDialog.Builder(this)
                    .setTitle("\"示例应用\"需要获取以下权限为您提供更好的体验")
                    .setMessage(
                            "存储权限：缓存图片和视频，降低流量消耗\n" +
                                    "手机/电话权限：校验IMEI&IMSI码，为保证您正常、安全的使用APP，防止信息被盗。"
                    )
                    .setPositiveButton("确认", (dialog, which) -> {
                        // Confirm requests all three permissions at once with request code 200,
                        // including any already granted. Cancel only closes the dialog and
                        // requests nothing.
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_PHONE_STATE}, 200);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    }).create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity goes through the same checkIntent path as
        // the launch intent, so a download request that reaches an existing instance is still
        // handled.
        presenter.checkIntent(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // An open menu takes the back press first: the menu closes and the event is consumed
            // without touching the exit timer.
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
                return true;
            }
            // Example: with exitTime 0, a press at 10,000 ms shows the toast and stores 10,000. A
            // press at 11,500 ms (a gap of 1,500) finishes the activity. A press at 12,500 ms
            // instead (a gap of 2,500) shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Env.appRunning = false;
                finish();
            }
            // Every back key-up is consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void toggleMenu() {
        slidingMenu.toggle();
    }

    @Override
    public void showUpdateRedDot(int size) {
        // The text is set even for a count of zero, but the badge is made visible only for a
        // positive size.
        if (redDot != null) {
            redDot.setText(String.valueOf(size));
            if (size > 0)
                redDot.setVisibility(View.VISIBLE);
            else
                redDot.setVisibility(View.GONE);
        }
    }
}
