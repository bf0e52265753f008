/*
 * Supplies the ViewPager with pages taken from a list of fragments, with tab titles taken from a
 * parallel array of names.
 */
package cn.com.fentara.android.browser.applyAndGame.adatper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * @ClassName: MyPagerAdapter
 * @Description: ViewPager 的适配器
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	/** ViewPager容器 */
	private ViewPager jazzView;
	/** ViewPager Item的名字集合 */
	private String[] fragementsName;
	/** ViewPager Item的Fragment集合 */
	private List<Fragment> fragements;

	public MyPagerAdapter(FragmentManager fm, String[] fragementsName,
			List<Fragment> fragements, ViewPager jazzyView) {
		super(fm);
		this.jazzView = jazzyView;
		this.fragementsName = fragementsName;
		this.fragements = fragements;
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragements.get(arg0);
	}

	@Override
	public int getCount() {
		// The page count comes from the names array, so the fragment list must have at least as
		// many entries, or getItem throws IndexOutOfBoundsException.
		return fragementsName.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragementsName[position];
	}

}
