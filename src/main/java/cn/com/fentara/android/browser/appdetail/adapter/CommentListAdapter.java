package cn.com.fentara.android.browser.appdetail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the comment list: nickname, time and text of each comment.
 */
public class CommentListAdapter extends BaseAdapter {

	private Activity activity;
	private List<CommentInfo> comments = new ArrayList<CommentInfo>();

	public CommentListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The list is shown as given; call notifyDataSetChanged afterwards.
	 */
	public void setData(List<CommentInfo> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.app_comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.nickNameView = (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.pubDateView = (TextView) convertView.findViewById(R.id.comment_pubdate);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = comments.get(position);
		holder.nickNameView.setText(info.getNickName());
		holder.pubDateView.setText(info.getPubDate());
		holder.contentView.setText(info.getContent());
		return convertView;
	}

	private static class ViewHolder {
		TextView nickNameView;
		TextView pubDateView;
		TextView contentView;
	}
}
