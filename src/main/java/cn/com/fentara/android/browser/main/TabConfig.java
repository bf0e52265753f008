package cn.com.fentara.android.browser.main;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.applyAndGame.ApplyMainFragment;
import cn.com.fentara.android.browser.applyAndGame.GameMainFragment;
import cn.com.fentara.android.browser.manage.ManageMainFragment;
import cn.com.fentara.android.browser.ranking.RankingMainFragment;
import cn.com.fentara.android.browser.recomment.RecommendMainFragment;

public class TabConfig {
	// 定义tab使用的fragment类型并保存在一个数组中
		public final static Class<?>[] tab_class = { RecommendMainFragment.class, ApplyMainFragment.class, GameMainFragment.class, RankingMainFragment.class, ManageMainFragment.class};
		// 定义Tab中所用Tag
		public final static String[] tab_tags = new String[5];
		// 定义Tab中图片的资源 id
		public final static int[] tab_images = { R.drawable.app_tab_recommend, R.drawable.app_tab_apply, R.drawable.app_tab_games , R.drawable.app_tab_ranking, R.drawable.app_tab_manage};
}
