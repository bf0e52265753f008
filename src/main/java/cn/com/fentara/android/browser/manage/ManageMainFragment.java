/*
 * Builds the manage screen: a ViewPager holding the download, update and uninstall child
 * fragments, tied to a PagerIndicator, plus a settings button that opens the sliding menu's
 * secondary menu and a badge for new feedback replies. On each resume it may switch tabs based on
 * extras in the launching intent, reports the visible page to Mofang, starts a feedback query and
 * reapplies the static slide-menu state. Feedback results pass from the reply listener through a
 * Handler into setHasFeedBackReplay, which the InforCenter listener also calls. The fragments
 * array caches the pager's children so outside callers can forward APK delete and reload events to
 * them.
 */
package cn.com.fentara.android.browser.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.inforcenter.InforCenterFragment;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.service.NotifyUpdateService;
import cn.com.fentara.android.browser.manage.widget.UpdateGuideDialog;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.PagerIndicator;

import com.example.tuesday.down.DownloadFile;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;

import java.util.List;

public class ManageMainFragment extends BaseFragment {

    /**
     * Static and shared by every instance; onResume switches tabs through it, and each initView
     * call replaces it with that instance's indicator.
     */
    public static PagerIndicator tabIndicator;

    private View view;
    /**
     * Static so onResume can reapply whatever the last page selection chose; it starts as
     * ALL_UNAVAILABLE, which matches tab 0, the initial page.
     */
    public static int SLIDE_MENU_STATE = MainActivity.ALL_UNAVAILABLE;

    private ViewPager viewPager;
    private View settingView;

    private View feedBackMessageView;

    /**
     * Index 0 holds the download tab, 1 the update tab and 2 the uninstall tab; the length of 3 is
     * also the page count returned by getCount.
     */
    private Fragment[] fragments = new Fragment[3];

    private UpdateGuideDialog updateGuideDialog;

    /**
     * Static, so every instance and the static getter read the same flag.
     */
    public static boolean hasFeedBackReplay = false;
// 是否有新的意见反馈回复信息

    private boolean hasUpdateGuideShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so initView runs once per instance; on reuse,
        // the old parent's children are removed so the same view can be returned and attached
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.manage_main_fragment, null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manage counter is only incremented while the secondary menu is hidden.
        if (MainActivity.slidingMenu.isSecondaryMenuShowing() == false) {
            // 统计：管理功能
            CountUtils.incCounterAsyn(10068);
        }

        Intent intent = getActivity().getIntent();
        // A notification extra selects the update tab; clearing the intent consumes the extra so
        // later resumes do not jump again.
        if (intent != null && intent.getBooleanExtra(NotifyUpdateService.NOTIFICATION_KEY, false)) {
            if (viewPager.getCurrentItem() != 1) {
                tabIndicator.setCurrentItem(1);
            }
            getActivity().setIntent(null);
        } else if (intent != null && intent.getBooleanExtra("key", false)) {
            if (viewPager.getCurrentItem() != 0) {
                tabIndicator.setCurrentItem(0);
            }
            getActivity().setIntent(null);
        } else {
            // With no tab extra, only the current page is reported to Mofang.
            switch (viewPager.getCurrentItem()) {
                case 0:
                    Mofang.onResume(getActivity(), "管理-下载");
                    break;
                case 1:
                    Mofang.onResume(getActivity(), "管理-更新");
                    break;
                case 2:
                    Mofang.onResume(getActivity(), "管理-删除");
                    break;
            }
        }

        // The query reports back later through replyListener, so the badge checks below still use
        // the previous flag value.
        MFFeedbackService.getNewMsgNum(getActivity(), replyListener);
        // The bottom-tab badge shows when either a feedback reply or update info is pending.
        if (hasFeedBackReplay == true || UpdateFragment.hasUpdateInfo() == true) {
            ((MainActivity) getActivity()).setTabMessageTagVisiable(View.VISIBLE);
        } else {
            ((MainActivity) getActivity()).setTabMessageTagVisiable(View.GONE);
        }

        if (hasFeedBackReplay == true) {
            feedBackMessageView.setVisibility(View.VISIBLE);
        } else {
            feedBackMessageView.setVisibility(View.GONE);
        }

        MainActivity.changeSlidingMenuState(SLIDE_MENU_STATE);
    }

    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        settingView = view.findViewById(R.id.btn_setting);
        tabIndicator = (PagerIndicator) view.findViewById(R.id.pager_indicator);
        feedBackMessageView = view.findViewById(R.id.feedback_msg_tag);
        // With three pages, a limit of 2 keeps every page alive from any position, so the
        // fragments array stays filled once the pager has laid out.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setCurrentItem(0);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        Mofang.onResume(getActivity(), "管理-下载");
                        SLIDE_MENU_STATE = MainActivity.ALL_UNAVAILABLE;
                        break;
                    case 1:
                        // This relies on the adapter having already created or restored page 1 as
                        // an UpdateFragment. The setup guide is offered only when that list has data.
                        if (((UpdateFragment) fragments[1]).hasData) {
                            showUpdateGuide();
                        }
                        Mofang.onResume(getActivity(), "管理-更新");
                        SLIDE_MENU_STATE = MainActivity.ALL_UNAVAILABLE;
                        break;
                    case 2:
                        Mofang.onResume(getActivity(), "管理-删除");
                        // The uninstall tab uses RIGHT_AVAILABLE and the other tabs use ALL_UNAVAILABLE.
                        // onResume reapplies the static value, so it must match the current page.
                        SLIDE_MENU_STATE = MainActivity.RIGHT_AVAILABLE;
                        break;
                }

                // Applied immediately, and the static value is reapplied again on the next
                // onResume.
                MainActivity.changeSlidingMenuState(SLIDE_MENU_STATE);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.slidingMenu.showSecondaryMenu();
            }
        });

        // The InforCenter feedback state is fed through the same setter, which ignores unchanged
        // values.
        InforCenterFragment.addUserMessageChangeListener(new InforCenterFragment.UserMessageChangeListener() {
            @Override
            public void messageChanged(boolean hasFeedBackMsg) {
                setHasFeedBackReplay(hasFeedBackMsg);
            }
        });

    }

    /**
     * Both callbacks become message codes: 0 means no replies, 1 means at least one. A null or
     * empty list counts as no replies.
     */
    private MFFeedbackReplyListener replyListener = new MFFeedbackReplyListener() {
        @Override
        public void onDetectedNothing() {
            replyMsgHandler.sendEmptyMessage(0);
        }

        @Override
        public void onDetectedNewReplies(List<MFFeedback> list) {
            if (list != null && list.size() > 0) {
                replyMsgHandler.sendEmptyMessage(1);
            } else {
                replyMsgHandler.sendEmptyMessage(0);
            }

        }
    };

    /**
     * The no-argument Handler posts to the looper of the thread that creates this fragment, so the
     * badge updates run there instead of on the listener's calling thread.
     */
    private Handler replyMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setHasFeedBackReplay(false);
                    break;
                case 1:
                    setHasFeedBackReplay(true);
                    break;
            }
        }

    };

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {

            // Pages are created lazily. For example, the first getItem(1) creates an
            // UpdateFragment, and later calls return the cached one.
            if (fragments[arg0] == null) {
                switch (arg0) {
                    case 0:
                        fragments[arg0] = new DownloadFragment();
                        break;
                    case 1:
                        fragments[arg0] = new UpdateFragment();
                        break;
                    case 2:
                        fragments[arg0] = new UninstallFragment();
                        break;
                }
            }

            return fragments[arg0];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager may hand back a restored fragment without calling getItem, so
            // the returned instance is stored to keep the array pointing at the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions outside 0 to 2 yield a null title.
            String title = null;

            switch (position) {
                case 0:
                    title = "下载";
                    break;
                case 1:
                    title = "更新";
                    break;
                case 2:
                    title = "卸载";
                    break;
            }

            return title;
        }
    }

    /**
     * 通知更新列表有应用被删除
     *
     * @param deletePackageName
     */
    public void notifyApkDelete(List<String> deletePackageName) {
        // The deletion is dropped if the update tab has not been created yet.
        if (fragments[1] != null) {
            ((UpdateFragment) fragments[1]).onApkDelete(deletePackageName);
        }
    }

    /**
     * The reload is forwarded only when the download tab exists; otherwise it is dropped.
     */
    public void notifyApkReload(DownloadFile downloadFile) {
        if (fragments[0] != null) {
            ((DownloadFragment) fragments[0]).reloadApk(downloadFile);
        }
    }

    public synchronized void showUpdateGuide() {
        // The guide appears at most once per fragment instance and only while Env.isFirstIn is
        // set. The dialog is created once and then reused.
        if (Env.isFirstIn && hasUpdateGuideShown == false) {
            if (updateGuideDialog == null) {
                updateGuideDialog = new UpdateGuideDialog(getActivity());
            }

            updateGuideDialog.show();

            hasUpdateGuideShown = true;
        }
    }

    public static boolean hasFeedBackReplay() {
        return hasFeedBackReplay;
    }

    private void setHasFeedBackReplay(boolean hasFeedBackReplay) {
        // Only real changes touch the views. For example, two successive true results update the
        // badges on the first call and do nothing on the second.
        if (ManageMainFragment.hasFeedBackReplay != hasFeedBackReplay) {
            ManageMainFragment.hasFeedBackReplay = hasFeedBackReplay;
            // Clearing the feedback flag leaves the tab badge visible while UpdateFragment still
            // reports update info.
            if (hasFeedBackReplay == false && UpdateFragment.hasUpdateInfo() == false) {
                ((MainActivity) getActivity()).setTabMessageTagVisiable(View.GONE);
            } else {
                ((MainActivity) getActivity()).setTabMessageTagVisiable(View.VISIBLE);
            }
            if (hasFeedBackReplay == true) {
                feedBackMessageView.setVisibility(View.VISIBLE);
            } else {
                feedBackMessageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the Mofang.onResume page reports made on resume and on page selection.
        Mofang.onPause(getActivity());
    }

}
