/*
 * Shows the item list of one app or game category by placing a RecommedNecessaryPlayFragment in
 * its container. The fragment's arguments carry a paged list URL built from the category id in the
 * intent extras; its count id is passed to the constructor.
 */
package cn.com.fentara.android.browser.applyAndGame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;
import cn.com.fentara.android.browser.recomment.RecommedNecessaryPlayFragment;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.common.android.utils.Logs;

/**
 * 游戏 和 应用 分类 的 列表
 */
public class ApplyOrGameCategorysListActivity extends BaseMultiImgActivity
		implements BaseFragmentProcessListener {
	private String categoryId;
	private int countId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_game_categorys_list_activity);
		// No view is passed because the fragment is placed into R.id.fl, which exists only after
		// setContentView.
		initView(null);
	}

	@Override
	public void initView(View view) {
		// Reads the extras before the count id and URL are used.
		getBundle();
		Logs.i("msg", " 接收到的"+countId);
		RecommedNecessaryPlayFragment npFragment = new RecommedNecessaryPlayFragment(
				countId);
		String url;
		Bundle bundle = new Bundle();
		bundle.putString("tag", "ApplyOrGameCategorysListActivity");
		// The URL ends with "&pageNo=" because the fragment appends the page number. categoryId is
		// inserted as it stands, right after the base URL.
		url = Interface.APPLY_GAME_CATEGORYS_LIST_URL + categoryId + "&pageSize=10"
				+ "&pageNo=";
		bundle.putString("url", url);
		bundle.putString("title", "详情");
		npFragment.setArguments(bundle);
		// The fragment replaces whatever R.id.fl holds. commitAllowingStateLoss lets the commit go
		// through even after the activity state has been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl, npFragment).commitAllowingStateLoss();
	}

	@Override
	public void setListener() {
	}

	@Override
	public void loadData(boolean isLoadMore) {
	}

	@Override
	public void getBundle() {
		// Requires intent extras, since a null bundle throws at getString. A missing "id" leaves
		// categoryId null, which string concatenation inserts as "null".
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		categoryId = b.getString("id");
		countId = b.getInt(Env.COUNT_ID);

	}
}
