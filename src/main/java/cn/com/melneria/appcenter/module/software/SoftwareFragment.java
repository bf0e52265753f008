/*
 * Hosts a three-page swipeable container and the header buttons around it. The pages are either
 * the software set (choice, category, rank) or the game set (choice, category, software rank),
 * chosen by the "key" argument. onCreateView builds the pages, the pager adapter, the tabs and the
 * click handlers once per fragment instance, guarded by isInit, and then calls getUpdate.
 * getUpdate keeps the personal red dot in step with UpdateManager: it applies the current result
 * at once and again on each UpdateEvent until ON_DESTROY.
 */
package cn.com.melneria.appcenter.module.software;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Events.UpdateEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;
import cn.com.melneria.appcenter.module.game.GameCategoryFragment;
import cn.com.melneria.appcenter.module.game.GameChoiceFragment;
import cn.com.melneria.appcenter.module.main.MainActivity;
import cn.com.melneria.appcenter.module.search.SearchActivity;
import cn.com.melneria.appcenter.module.software.choice.SoftwareChoiceFragment;
import cn.com.melneria.appcenter.module.software.classification.SoftwareCategoryFragment;
import cn.com.melneria.appcenter.module.software.rank.SoftwareRankFragment;
import cn.com.melneria.appcenter.module.update.UpdateCheckBean;
import cn.com.melneria.appcenter.module.update.UpdateManager;
import cn.com.melneria.appcenter.module.zxing.CaptureActivity;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class SoftwareFragment extends BaseFragment {
    private RelativeLayout msgLayout;
    private ImageView personalButton;
    private View searchLayou;
    private TextView personalRedDot;
    private BaseScrollViewPager customScrollViewPager;
    /**
     * Child page fragments in tab order. The list is filled once, on the first onCreateView, and
     * stays filled across later view creations because it is a field. The pager adapter reads
     * pages from it by index.
     */
    private ArrayList<Fragment> list = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent on every call, so root is replaced each time the view is
        // created.
        root = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_software, null);
        customScrollViewPager = root.findViewById(R.id.soft_viewpager);
        // On the first call the list is still empty and this loop does nothing; on later calls it
        // marks each existing page as visible to the user.
        for (Fragment fragment : list) {
            fragment.setUserVisibleHint(true);
        }
        // Everything inside runs only the first time this instance creates its view; later calls
        // return the new root without repeating this setup.
        if (!isInit) {
            isInit = true;
            Bundle bundle = getArguments();
            // getArguments() must be non-null and carry a non-null "key" string, otherwise this
            // line throws. "app" selects the software pages, and any other value selects the game
            // pages. Every page receives this same bundle.
            if (bundle.getString("key").equals("app")) {
                SoftwareChoiceFragment softwareChoiceFragment = new SoftwareChoiceFragment();
                softwareChoiceFragment.setArguments(bundle);

                SoftwareCategoryFragment softwareCategoryFragment = new SoftwareCategoryFragment();
                softwareCategoryFragment.setArguments(bundle);

                SoftwareRankFragment softwareRankFragment = new SoftwareRankFragment();
                softwareRankFragment.setArguments(bundle);

                list.add(softwareChoiceFragment);
                list.add(softwareCategoryFragment);
                list.add(softwareRankFragment);
            } else {
                GameChoiceFragment gameChoiceFragment = new GameChoiceFragment();
                gameChoiceFragment.setArguments(bundle);

                GameCategoryFragment gameCategoryFragment = new GameCategoryFragment();
                gameCategoryFragment.setArguments(bundle);

                SoftwareRankFragment softwareRankFragment = new SoftwareRankFragment();
                softwareRankFragment.setArguments(bundle);

                list.add(gameChoiceFragment);
                list.add(gameCategoryFragment);
                list.add(softwareRankFragment);
            }
            //设置内容器
            customScrollViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                //获取每个Item
                @Override
                public Fragment getItem(int i) {
                    return list.get(i);
                }

                @Override
                public int getCount() {
                    return list.size();
                }
            });
            // The three tab views are listed in the same order as the pages were added to list.
            customScrollViewPager.setTabs(new View[]{root.findViewById(R.id.soft_tab1_layout), root.findViewById(R.id.soft_tab2_layout), root.findViewById(R.id.soft_tab3_layout)});
            searchLayou = root.findViewById(R.id.recommend_search_layout);
            personalButton =  root.findViewById(R.id.recommend_personal);
            personalRedDot = root.findViewById(R.id.personal_red_dot);

            searchLayou.setOnClickListener(v -> IntentUtils.startActivity(getActivity(), SearchActivity.class));
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException on click.
            personalButton.setOnClickListener(v -> ((MainActivity) getActivity()).toggleMenu());

            msgLayout = root.findViewById(R.id.recommend_msg_layout);

            root.findViewById(R.id.search_scan).setOnClickListener(v -> IntentUtils.startActivity(getActivity(), CaptureActivity.class));
            root.findViewById(R.id.recommend_download).setOnClickListener(v -> IntentUtils.startActivity(getActivity(), DownloadManagerActivity.class));

            // Runs after personalRedDot has been looked up, because getUpdate writes its
            // visibility immediately.
            getUpdate();
        }
        return root;
    }

    /**
     * Applies the current UpdateManager result straight away, so the dot is right before any event
     * arrives. The event payload itself is ignored: each UpdateEvent only triggers a fresh read of
     * UpdateManager's bean. Results are delivered on the main thread because they touch a view,
     * and the subscription is disposed at this fragment's ON_DESTROY.
     */
    private void getUpdate() {
        onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
        RxBus.get().toObservable(UpdateEvent.class)
                .map(update -> update)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(update -> {
                    // Events that arrive while detached, or while the activity is finishing, are
                    // dropped without touching the view.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    onUpdateEvent(UpdateManager.getInstance().getUpdateCheckBean());
                });
    }

    /**
     * Shows the red dot when the check result lists at least one update and hides it otherwise.
     * For example, three pending updates give VISIBLE, while a null bean or an empty list gives
     * GONE. A non-null bean must return a non-null data list.
     */
    private void onUpdateEvent(UpdateCheckBean o) {
        boolean isUpdate = false;
        if (o != null && o.getData().size() > 0) {
            isUpdate = true;
        }
        if (isUpdate) {
            personalRedDot.setVisibility(View.VISIBLE);
        } else {
            personalRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }


    /**
     * This fragment has no presenter, so it returns null for BaseFragment.
     */
    @Override
    public Object getPresenter() {
        return null;
    }
}
