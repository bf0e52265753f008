/*
 * Binds a list of MFFeedback entries to feed_back_item rows. User type 0 is drawn on the left with
 * the user avatar, black text and the user bubble. Type 1 is drawn on the right with the developer
 * avatar, white text and the developer bubble. The adapter keeps the caller's list by reference,
 * so FeedBackActivity can insert into it and call notifyDataSetChanged. A null list gives zero
 * rows. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package cn.com.fentara.android.browser.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import com.velrelin.android.basic.feedback.MFFeedback;

import java.util.List;

/**
 * 意见反馈列表的适配器，区分用户与开发者的消息样式。
 */

public class FeedBackAdapter extends BaseAdapter {

    private List<MFFeedback> feedbacks;
    private Context context;
    /**
     * Shared field reassigned on every getView call; it only holds the row currently being bound.
     */
    ViewHolder holder = null;

    public FeedBackAdapter(Context context, List<MFFeedback> feedbacks){
        this.context = context;
        this.feedbacks = feedbacks;
    }

    /**
     * Swaps the list without notifying; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setFeedbacks(List<MFFeedback> feedbacks){
        this.feedbacks = feedbacks;
    }

    @Override
    public int getCount() {
        return feedbacks == null ? 0 : feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbacks == null ? null : feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids change when entries are inserted, as
        // FeedBackActivity does at index 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made every call but is replaced by the tagged one when convertView is
        // recycled.
        holder = new ViewHolder();
        if(convertView == null){
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.feed_back_item, parent, false);
            holder.leftHead = (ImageView) convertView.findViewById(R.id.feedback_left_avatar);
            holder.rightHead = (ImageView) convertView.findViewById(R.id.feedback_right_avtar);
            holder.text = (TextView) convertView.findViewById(R.id.feedback_text);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Entries with null text return the view untouched, so a recycled row keeps what it showed
        // before.
        if(feedbacks == null || feedbacks.get(position).getFeedback() == null) return convertView;
        feedbacks.get(position);
        // 用户类型0为用户，1为开发者回复
        if(feedbacks.get(position).getUserType() == 0){
            // Both avatar visibilities are set on every bind because a recycled row may last have
            // shown the other side.
            holder.leftHead.setImageResource(R.drawable.feedback_user_avatar);
            holder.leftHead.setVisibility(View.VISIBLE);
            holder.rightHead.setVisibility(View.GONE);
            holder.text.setText(feedbacks.get(position).getFeedback());
            holder.text.setTextColor(Color.BLACK);
            holder.text.setBackgroundResource(R.drawable.feedback_user_dialog);
        }else {
            feedbacks.get(position);
            // Types other than 0 and 1 leave the row unchanged, like the null-text case.
            if (feedbacks.get(position).getUserType() == 1) {
                holder.rightHead.setImageResource(R.drawable.feedback_developer_avatar);
                holder.leftHead.setVisibility(View.GONE);
                holder.rightHead.setVisibility(View.VISIBLE);
                holder.text.setText(feedbacks.get(position).getFeedback());
                holder.text.setTextColor(Color.WHITE);
                holder.text.setBackgroundResource(R.drawable.feedback_developer_dialog);
            }
        }
        return convertView;
    }

    /**
     * Caches the two avatars and the text view so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView leftHead;
        ImageView rightHead;
        TextView text;
    }
}
