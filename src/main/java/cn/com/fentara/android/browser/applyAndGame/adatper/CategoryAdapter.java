/*
 * Binds a list of category entries to rows that each show a title and a description trimmed to two
 * lines with a trailing ellipsis.
 */
package cn.com.fentara.android.browser.applyAndGame.adatper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ApplyGameCategorysData;
import cn.com.fentara.android.common.widget.EllipsizeText;

import java.util.List;

/**
 * @ClassName: CategoryAdapter
 * @Description: 分类列表适配器
 * 
 */
public class CategoryAdapter extends BaseAdapter {
	/** 数据 */
	List<ApplyGameCategorysData> datas;
	/** 上下文 */
	private Activity activity;
	/** 描述（副标题） */
	private TextView dataTv;

	public CategoryAdapter(List<ApplyGameCategorysData> datas, Activity activity) {
		this.datas = datas;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so getView is never called for a list that is
		// not there.
		return (datas != null && datas.size() > 0) ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyGameCategorysData data = datas.get(position);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.apply_game_category_item, null);
			// The two child views are cached as tags keyed by their own ids, so a recycled row
			// skips findViewById on later binds.
			convertView.setTag(R.id.tv_dcrp, convertView
					.findViewById(R.id.tv_dcrp));
			convertView.setTag(R.id.tv_title, convertView
					.findViewById(R.id.tv_title));
		}

		TextView tvTitle = (TextView) convertView.getTag(R.id.tv_title);
		EllipsizeText tvDcrp = (EllipsizeText) convertView.getTag(R.id.tv_dcrp);
		// Set on every bind, whether the row is new or recycled.
		tvDcrp.setEllipsize(TextUtils.TruncateAt.END);
		tvDcrp.setMaxLines(2);
		// The text is updated only for a non-null entry.
		if (data != null) {
			String tittle = data.getTittle();
			tvTitle.setText(tittle);
			tvDcrp.setText(data.getDcrp());
		}
		return convertView;
	}
}
