/*
 * Feeds the recommend screen's RecyclerView from one RecommendHomeBean laid out as fixed rows. Row
 * 0 is the focus banner, row 1 the four editor picks, row 6 the four featured picks and rows 11
 * and 16 the two topics. Every other row is one entry of the recommend list. getItemViewType,
 * getRecItem, getTopicItem and setData(StatusBean) all hard-code this same map, so a change to one
 * must be made in the others too. setData(RecommendHomeBean) takes each loaded page and chooses
 * between a full redraw and an insert at the tail, while setData(StatusBean) patches one app's
 * download state and redraws its row. Clicks are passed back to the contract's View.
 */
package cn.com.melneria.appcenter.module.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;
import cn.com.melneria.appcenter.common.view.CustPagerTransformer;
import cn.com.melneria.appcenter.common.view.CycleScrollViewAdapter;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.util.ArrayList;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder>
{
    /**
     * Current data; while it is null, getItemCount reports zero rows.
     */
    private RecommendHomeBean recommendHomeBean;
    private RecommendContract.View mView;
    /**
     * Taken by cast from the view's presenter; the constructor throws ClassCastException if that
     * object does not implement the contract's Presenter.
     */
    private RecommendContract.Presenter presenter;
    /**
     * Banner adapter built by the last full rebuild of row 0.
     */
    private CycleScrollViewAdapter cycleScrollViewAdapter;
    /**
     * Set by a full redraw in setData and cleared by the next bind of row 0. The banner is
     * therefore rebuilt once per replacement of the data, and a rebind caused by scrolling or by
     * an insert leaves the running banner as it is.
     */
    private boolean refreshData = false;
    /**
     * Row count the list has been told about, set on the UI thread by setData. Load-more appends
     * to the shown bean's list on a worker thread, so getItemCount reports this count rather than
     * the list's size; rows past it are inserted by the next setData.
     */
    private int preItemCount;
    /**
     * Pager of the banner row, kept from the last rebuild.
     */
    private BaseScrollViewPager baseScrollViewPager;

    /**
     * preItemCount starts at zero, so even a non-null bean passed here shows no rows until setData
     * is called.
     */
    public RecommendAdapter(RecommendContract.View view, RecommendHomeBean recommendHomeBean)
    {
        this.mView = view;
        this.presenter = (RecommendContract.Presenter) view.getPresenter();
        this.recommendHomeBean = recommendHomeBean;
    }

    /**
     * A smaller list or page 1 means the data was replaced, so everything is redrawn and the
     * banner is rebuilt. Otherwise the rows from the previous count onward are inserted.
     */
    public void setData(RecommendHomeBean recommendHomeBean)
    {
        this.recommendHomeBean = recommendHomeBean;
        // Five fixed rows (banner, editor, featured, two topics) plus one per recommend entry; for
        // example 12 entries give 17 rows, and a page that adds 10 more gives 27.
        int itemCount = 5 + recommendHomeBean.getRecommend().size();
        // With 17 rows shown, a page-2 bean of 27 rows inserts rows 17 to 26; a bean of 10 rows,
        // or any page-1 bean, redraws everything.
        if (preItemCount > itemCount || recommendHomeBean.getPageNo() == 1)
        {
            // Must be set before notifyDataSetChanged so that the rebind of row 0 rebuilds the
            // banner from the new focus list.
            refreshData = true;
            preItemCount = itemCount;
            notifyDataSetChanged();
        }
        else
        {
            // The old count is the start of the range, so it is read before it is updated; an
            // unchanged count inserts an empty range.
            notifyItemRangeInserted(preItemCount, itemCount - preItemCount);
            preItemCount = itemCount;
        }
    }

    /**
     * StatusBean positions number apps across the sections: 0-3 are the editor picks, 4-7 the
     * featured picks, and 8 onward the recommend list at index position - 8. The row offset grows
     * by one for each fixed row the recommend list has passed: position 13 is recommend index 5,
     * which getRecItem places at row 8, hence 13 - 5.
     */
    public void setData(StatusBean statusBean)
    {
        int position = statusBean.position;
        if (position < 4)
        {
            recommendHomeBean.getEditor_recommend().get(position).update(statusBean);
            // The four editor picks share row 1, so the whole card is redrawn.
            notifyItemChanged(1);
        }
        else if (position < 8)
        {
            recommendHomeBean.getFeatured_recommend().get(position - 4).update(statusBean);
            notifyItemChanged(6);
        }
        else if (position < 12)
        {
            recommendHomeBean.getRecommend().get(position - 8).update(statusBean);
            // Recommend indexes 0-3 sit at rows 2-5, below banner and editor: position 8 goes to
            // row 2.
            notifyItemChanged(position-6);
        }
        else if (position < 16)
        {
            recommendHomeBean.getRecommend().get(position - 8).update(statusBean);
            // Indexes 4-7 sit below the featured row, at rows 7-10.
            notifyItemChanged(position-5);
        }
        else if (position < 20)
        {
            recommendHomeBean.getRecommend().get(position - 8).update(statusBean);
            // Indexes 8-11 sit below the first topic, at rows 12-15.
            notifyItemChanged(position-4);
        }
        else
        {
            recommendHomeBean.getRecommend().get(position - 8).update(statusBean);
            // Index 12 onward sits below the second topic, from row 17: position 20 goes to row
            // 17.
            notifyItemChanged(position-3);
        }

    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return ITEM_TYPE.FOCUS.ordinal();
        }
        else if (position == 1)
        {
            return ITEM_TYPE.EDITOR.ordinal();
        }
        else if (position == 6)
        {
            return ITEM_TYPE.FEATURED.ordinal();
        }
        else if (position == 11 || position == 16)
        {
            return ITEM_TYPE.TOPIC.ordinal();
        }
        else
        {
            return ITEM_TYPE.RECOMMOD.ordinal();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == ITEM_TYPE.FOCUS.ordinal())
        {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_focus, parent, false);
            return new FocusViewHolder(view);
        }
        else if (viewType == ITEM_TYPE.EDITOR.ordinal())
        {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_editor, parent, false);
            return new EditorViewHolder(view);
        }
        else if (viewType == ITEM_TYPE.FEATURED.ordinal())
        {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_fetrued, parent, false);
            return new FeturedViewHolder(view);
        }
        else if (viewType == ITEM_TYPE.TOPIC.ordinal())
        {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_topic, parent, false);
            return new TopicViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common1, parent, false);
            return new RecommendViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        if (getItemViewType(position) == ITEM_TYPE.FOCUS.ordinal())
        {
            // Skipped unless setData has just replaced the data, so inserts and scrolling keep the
            // banner's current page and state.
            if (refreshData == false)
            {
                return;
            }
            refreshData = false;
            FocusViewHolder focusHolder = (FocusViewHolder) holder;
            baseScrollViewPager = focusHolder.baseScrollViewPager;
            ArrayList<String> urlList = new ArrayList<>();
            // Old dots are removed first; otherwise each rebuild would add another set.
            focusHolder.tabLayout.removeAllViews();
            // One dot per focus entry, in focus order, handed to the pager as its tabs.
            TextView[] textViews = new TextView[recommendHomeBean.getFocus().size()];
            int count = 0;
            for ( RecommendHomeBean.FocusBean bean : recommendHomeBean.getFocus())
            {
                urlList.add(bean.getImage());
                View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_focus_dot, null);
                textViews[count] = view.findViewById(R.id.rec_focus_dot);
                focusHolder.tabLayout.addView(view);
                textViews[count].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The dot keeps the entry it was built for, while a page click looks its
                        // entry up by position in the current bean.
                        mView.onFocusItemClick(bean);
                    }
                });
                count++;
            }
            // Cycling adapter over the image URLs gathered above; a page click maps its position
            // back into the focus list.
            cycleScrollViewAdapter = new CycleScrollViewAdapter(mView.getCtx(),
                    baseScrollViewPager,
                    urlList,
                    5000,
                    R.layout.item_recommend_focus, new CycleScrollViewAdapter.OnPageClickListener()
            {
                @Override
                public void onPageClick(int position)
                {
                    mView.onFocusItemClick(recommendHomeBean.getFocus().get(position));
                }
            });
            baseScrollViewPager.setAdapter(cycleScrollViewAdapter);
            baseScrollViewPager.setTabs(textViews);
            baseScrollViewPager.setPageTransformer(false, new CustPagerTransformer(mView.getCtx()));
            baseScrollViewPager.setCurrentItem(200);
            baseScrollViewPager.setScrollerDuration(500);
        }
        else if (getItemViewType(position) == ITEM_TYPE.EDITOR.ordinal())
        {
            EditorViewHolder editorViewHolder = (EditorViewHolder) holder;
            int count = 0;
            // Slot i of the card shows editor entry i, the same entry setData(StatusBean)
            // addresses as position i. The button look comes from the entry's status fields, which
            // that method refreshes through update.
            for (RecommendHomeBean.EditorRecommendBean bean : recommendHomeBean.getEditor_recommend())
            {
                editorViewHolder.buttons[count].setText(bean.statusString);
                editorViewHolder.buttons[count].setTextColor(bean.buttonTextColor);
                editorViewHolder.buttons[count].setBackgroundResource(bean.buttonBg);
                ImageLoadUtils.disPlay(bean.getLogo(), editorViewHolder.icons[count], ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
                editorViewHolder.titles[count].setText(bean.getAppName());
                editorViewHolder.sizes[count].setText(bean.getSize());
                editorViewHolder.buttons[count].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mView.onItemDownloadClick(bean);
                    }
                });
                editorViewHolder.appItems[count].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mView.onListItemClick(bean);
                    }
                });
                count++;
            }

        }
        else if (getItemViewType(position) == ITEM_TYPE.FEATURED.ordinal())
        {
            FeturedViewHolder fetuedViewHolder = (FeturedViewHolder) holder;

            // The all link opens the full featured list through the view.
            fetuedViewHolder.all.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mView.onFeaturedAllClick();
                }
            });
            int count = 0;
            // Slot i shows featured entry i, which setData(StatusBean) addresses as position 4 +
            // i.
            for (RecommendHomeBean.FeaturedRecommendBean bean : recommendHomeBean.getFeatured_recommend())
            {
                fetuedViewHolder.buttons[count].setText(bean.statusString);
                fetuedViewHolder.buttons[count].setTextColor(bean.buttonTextColor);
                fetuedViewHolder.buttons[count].setBackgroundResource(bean.buttonBg);
                ImageLoadUtils.disPlay(bean.getLogo(), fetuedViewHolder.icons[count], ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
                fetuedViewHolder.titles[count].setText(bean.getAppName());
                fetuedViewHolder.sizes[count].setText(bean.getSize());
                fetuedViewHolder.buttons[count].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mView.onItemDownloadClick(bean);
                    }
                });
                fetuedViewHolder.appItems[count].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mView.onListItemClick(bean);
                    }
                });
                count++;
            }
        }
        else if (getItemViewType(position) == ITEM_TYPE.TOPIC.ordinal())
        {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            // Row 11 takes topic 0 and row 16 takes topic 1.
            RecommendHomeBean.TopicRecommendBean topicRecommendBean = getTopicItem(position);
            ImageLoadUtils.disPlay(topicRecommendBean.getImage(), topicViewHolder.imageView, null);
            topicViewHolder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The index is looked up at click time: 0 or 1 while the list is unchanged,
                    // and -1 if the current list no longer contains this entry.
                    mView.onItemSpecialTopicClick(recommendHomeBean.getTopic_recommend().indexOf(topicRecommendBean));
                }
            });
        }
        else
        {
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            // Row 7, for example, shows recommend entry 4 through getRecItem.
            RecommendHomeBean.RecommendBean recommendBean = getRecItem(position);
            ImageLoadUtils.disPlay(recommendBean.getLogo(), recommendHolder.logo, ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
            recommendHolder.title.setText(recommendBean.getAppName());
            recommendHolder.detail.setText(recommendBean.getChannel().getName());
            recommendHolder.downloadCount.setText(StringUtils.getNumsByInt(getRecItem(position).getTotalDown()));
            recommendHolder.size.setText(recommendBean.getSize());
            // Button text, colour and background come from the entry's download status fields,
            // which setData(StatusBean) updates before redrawing this row.
            recommendHolder.button.setText(recommendBean.statusString);
            recommendHolder.button.setTextColor(recommendBean.buttonTextColor);
            recommendHolder.button.setBackgroundResource(recommendBean.buttonBg);
            recommendHolder.button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mView.onItemDownloadClick(recommendBean);
                }
            });
            recommendHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    mView.onListItemClick(recommendBean);

                }
            });
        }
    }


    /**
     * Any row other than 11 gets the second topic; getItemViewType types only rows 11 and 16 as
     * topics.
     */
    public RecommendHomeBean.TopicRecommendBean getTopicItem(int position)
    {
        if (position == 11)
        {
            return recommendHomeBean.getTopic_recommend().get(0);
        }
        else
        {
            return recommendHomeBean.getTopic_recommend().get(1);
        }
    }

    /**
     * Subtracts the number of fixed rows above the position: 2 before row 6, 3 before 11, 4 before
     * 16 and 5 after, so row 17 maps to index 12. onBindViewHolder never passes rows 0, 1, 6, 11
     * or 16 here.
     */
    public RecommendHomeBean.RecommendBean getRecItem(int position)
    {
        if (position > 1 && position < 6)
        {
            return recommendHomeBean.getRecommend().get(position - 2);
        }
        else if (position > 6 && position < 11)
        {
            return recommendHomeBean.getRecommend().get(position - 3);
        }
        else if (position > 11 && position < 16)
        {
            return recommendHomeBean.getRecommend().get(position - 4);
        }
        else
        {
            return recommendHomeBean.getRecommend().get(position - 5);
        }
    }


    @Override
    public int getItemCount()
    {
        // The fragment builds the adapter with a null bean, so the list stays empty until the
        // first setData.
        if (recommendHomeBean == null)
        {
            return 0;
        }
        else
        {
            // Five fixed rows plus one row per recommend entry, as counted by setData. Every row
            // resolves to an entry only with at least twelve recommend entries; 12 gives rows
            // 0-16, ending on the second topic.
            return preItemCount;
        }

    }

    /**
     * Common base so that one adapter type can hold every row holder; onBindViewHolder casts to
     * the concrete holder that matches the view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Banner row: the pager, and the layout that holds one dot per focus entry.
     */
    public class FocusViewHolder extends ViewHolder
    {

        private BaseScrollViewPager baseScrollViewPager;
        private LinearLayout tabLayout;

        public FocusViewHolder(@NonNull View itemView)
        {
            super(itemView);
            baseScrollViewPager = itemView.findViewById(R.id.recommend_viewpager);
            tabLayout = itemView.findViewById(R.id.recommend_viewpager_tab);
        }
    }

    /**
     * Single recommend app row; detail shows the entry's channel name and the button shows its
     * download state.
     */
    public class RecommendViewHolder extends ViewHolder
    {
        private ImageView logo;
        private TextView title;
        private TextView detail;
        private TextView downloadCount;
        private TextView size;
        private Button button;

        public RecommendViewHolder(@NonNull View itemView)
        {
            super(itemView);
            logo = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            detail = itemView.findViewById(R.id.rb);
            downloadCount = itemView.findViewById(R.id.downLoad);
            size = itemView.findViewById(R.id.size);
            button = itemView.findViewById(R.id.iv_right);
        }
    }

    /**
     * Looks up four app slots by container id, then the same child ids inside each container, so
     * all four slots share one sub-layout.
     */
    public class EditorViewHolder extends ViewHolder
    {
        private LinearLayout[] appItems = new LinearLayout[4];
        private ImageView[] icons = new ImageView[4];
        private TextView[] titles = new TextView[4];
        private TextView[] sizes = new TextView[4];
        private Button[] buttons = new Button[4];

        public EditorViewHolder(@NonNull View itemView)
        {
            super(itemView);
            appItems[0] = itemView.findViewById(R.id.recommend_app1);
            appItems[1] = itemView.findViewById(R.id.recommend_app2);
            appItems[2] = itemView.findViewById(R.id.recommend_app3);
            appItems[3] = itemView.findViewById(R.id.recommend_app4);
            for (int i = 0; i < appItems.length; i++)
            {
                icons[i] = appItems[i].findViewById(R.id.recommend_app_icon);
                titles[i] = appItems[i].findViewById(R.id.recommend_app_title);
                sizes[i] = appItems[i].findViewById(R.id.recommend_app_size);
                buttons[i] = appItems[i].findViewById(R.id.recommend_app_btn);
            }
        }
    }

    /**
     * Same four-slot lookup as the editor card, plus the link to the full featured list.
     */
    public class FeturedViewHolder extends ViewHolder
    {
        private LinearLayout[] appItems = new LinearLayout[4];
        private ImageView[] icons = new ImageView[4];
        private TextView[] titles = new TextView[4];
        private TextView[] sizes = new TextView[4];
        private Button[] buttons = new Button[4];
        private TextView all;

        public FeturedViewHolder(@NonNull View itemView)
        {
            super(itemView);
            appItems[0] = itemView.findViewById(R.id.recommend_app1);
            appItems[1] = itemView.findViewById(R.id.recommend_app2);
            appItems[2] = itemView.findViewById(R.id.recommend_app3);
            appItems[3] = itemView.findViewById(R.id.recommend_app4);
            for (int i = 0; i < appItems.length; i++)
            {
                icons[i] = appItems[i].findViewById(R.id.recommend_app_icon);
                titles[i] = appItems[i].findViewById(R.id.recommend_app_title);
                sizes[i] = appItems[i].findViewById(R.id.recommend_app_size);
                buttons[i] = appItems[i].findViewById(R.id.recommend_app_btn);
            }
            all = itemView.findViewById(R.id.fetured_all);
        }
    }

    public class TopicViewHolder extends ViewHolder
    {
        private ImageView imageView;

        public TopicViewHolder(@NonNull View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }


    /**
     * View types are the constants' ordinals; reordering the constants changes the numbers but
     * stays consistent, because every comparison goes through ordinal().
     */
    private enum ITEM_TYPE
    {
        FOCUS,
        FEATURED,
        EDITOR,
        RECOMMOD,
        TOPIC,
    }
}
