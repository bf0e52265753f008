/*
 * Shows two ranking lists, "new" and "hot", as pages of a scrolling pager whose two tab views
 * switch between them. Each page is a SoftwareRankSubFragment that gets its "type" and this
 * fragment's own "key" argument in a Bundle. The child fragments, the pager adapter and the tabs
 * are set up only while isInit is false, and isInit is then set to true.
 */
package cn.com.melneria.appcenter.module.software.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;

import java.util.ArrayList;

public class SoftwareRankFragment extends BaseFragment{

    private BaseScrollViewPager customScrollViewPager;
    /**
     * Child pages in tab order: index 0 is "new" and index 1 is "hot". The pager adapter reads its
     * pages and its count from this list.
     */
    private ArrayList<Fragment> list = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_software_rank, null);
        customScrollViewPager = root.findViewById(R.id.soft_viewpager);

        if(!isInit) {
            isInit = true;

            SoftwareRankSubFragment newRankFragment = new SoftwareRankSubFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "new");
            // This needs the fragment to have been given arguments; getArguments() returning null
            // would throw here.
            bundle.putString("key", getArguments().getString("key"));
            newRankFragment.setArguments(bundle);
            list.add(newRankFragment);

            SoftwareRankSubFragment hotRankFragment = new SoftwareRankSubFragment();
            Bundle hotBundle = new Bundle();
            hotBundle.putString("type", "hot");
            hotBundle.putString("key", getArguments().getString("key"));
            hotRankFragment.setArguments(hotBundle);
            list.add(hotRankFragment);

            // Uses the child fragment manager so the ranking pages are nested under this fragment.
            customScrollViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    return list.get(i);
                }

                @Override
                public int getCount() {
                    return list.size();
                }
            });

            // The tab order must match the list: rank_new selects page 0 and rank_hot selects page
            // 1.
            customScrollViewPager.setTabs(new View[]{root.findViewById(R.id.rank_new), root.findViewById(R.id.rank_hot)});
        }

        return root;
    }
}
