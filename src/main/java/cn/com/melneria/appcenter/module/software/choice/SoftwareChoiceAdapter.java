/*
 * Feeds the choice page's RecyclerView from one SoftwareChoiceBean, interleaving fixed sections
 * with recommend apps. Row 0 is the focus carousel, row 1 the label strip, row 2 the editor slots,
 * rows 7, 12 and 17 the three topic banners, and every other row one recommend entry.
 * getItemViewType names the section, onBindViewHolder fills it, and getRecItem and getTopicItem
 * turn a row into a list index. Data comes in only through the two setData overloads: one for a
 * new page, one for a single entry's download status. Clicks go straight to the presenter.
 */
package cn.com.melneria.appcenter.module.software.choice;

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
import java.util.Arrays;
import java.util.List;

public class SoftwareChoiceAdapter extends RecyclerView.Adapter<SoftwareChoiceAdapter.ViewHolder> {
    private SoftwareChoiceContract.View mView;
    private SoftwareChoiceContract.Presenter presenter;

    private CycleScrollViewAdapter cycleScrollViewAdapter;
    /**
     * Pager of the most recently built carousel, taken from the focus holder when row 0 is bound.
     */
    private BaseScrollViewPager baseScrollViewPager;
    private SoftwareChoiceBean softwareChoiceBean;
    /**
     * Set by a full refresh and cleared when row 0 is bound. This means the focus carousel is
     * rebuilt at most once per full refresh, not every time row 0 is rebound.
     */
    private boolean refreshData = false;
    /**
     * Row count the list has been told about, set on the UI thread by setData. Load-more appends
     * to the shown bean's list on a worker thread, so getItemCount reports this count rather than
     * the list's size.
     */
    private int preItemCount;

    /**
     * The view's getPresenter() must return a SoftwareChoiceContract.Presenter, or the cast
     * throws. preItemCount starts at 0, so the list shows no rows until setData is called, even
     * when a bean is passed here.
     */
    public SoftwareChoiceAdapter(SoftwareChoiceContract.View view, SoftwareChoiceBean softwareChoiceBean) {
        this.mView = view;
        this.presenter = (SoftwareChoiceContract.Presenter) view.getPresenter();
        this.softwareChoiceBean = softwareChoiceBean;
    }

    public void setData(SoftwareChoiceBean softwareChoiceBean) {
        this.softwareChoiceBean = softwareChoiceBean;
        // Worked example: a first page with 10 recommend entries gives 16 rows and, being page 1,
        // a full refresh. A second page that brings the list to 20 entries gives 26 rows, so rows
        // 16 to 25 are reported as inserted and preItemCount becomes 26.
        int itemCount = softwareChoiceBean.getData().getRecommend().size() + 6;
        // Page 1, or a list shorter than the last recorded count, triggers a full rebind.
        // refreshData is set so the focus carousel is rebuilt; otherwise rows from the last
        // recorded count onward are inserted.
        if (preItemCount > itemCount || softwareChoiceBean.getPageNo() == 1) {
            refreshData = true;
            preItemCount = itemCount;
            notifyDataSetChanged();
        } else {
            // The inserted range starts at the old count; a page that adds no entries gives a
            // zero-length insert.
            notifyItemRangeInserted(preItemCount, itemCount - preItemCount);
            preItemCount = itemCount;
        }
    }

    /**
     * Status positions number the editor entries 0 to 3 and then the recommend entries from 4, so
     * the recommend index is position minus 4. The row to refresh adds back the fixed rows above
     * it: positions 4 to 7 land on rows 3 to 6, 8 to 11 on rows 8 to 11, 12 to 15 on rows 13 to
     * 16, and 16 onward skip all three topics. For example, position 17 (recommend 13) refreshes
     * row 19, matching getRecItem(19).
     */
    public void setData(StatusBean statusBean) {
        int position = statusBean.position;
        if (position < 4) {
            //editor
            softwareChoiceBean.getData().getEditor_recommend().get(position).update(statusBean);
            // All editor entries share row 2, so the whole editor row is rebound.
            notifyItemChanged(2);
        } else if (position < 8) {
            softwareChoiceBean.getData().getRecommend().get(position - 4).update(statusBean);
            notifyItemChanged(position - 1);
        } else if (position < 12) {
            softwareChoiceBean.getData().getRecommend().get(position - 4).update(statusBean);
            notifyItemChanged(position);
        } else if (position < 16) {
            softwareChoiceBean.getData().getRecommend().get(position - 4).update(statusBean);
            notifyItemChanged(position + 1);
        } else {
            softwareChoiceBean.getData().getRecommend().get(position - 4).update(statusBean);
            notifyItemChanged(position + 2);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Fixed rows are matched by position alone. These numbers must stay in step with
        // getRecItem, getTopicItem, the +6 in setData and the row offsets in setData(StatusBean).
        if (position == 0) {
            return ITEM_TYPE.FOCUS.ordinal();
        } else if (position == 1) {
            return ITEM_TYPE.LABEL.ordinal();
        } else if (position == 2) {
            return ITEM_TYPE.EDITOR.ordinal();
        } else if (position == 7 || position == 12 || position == 17) {
            return ITEM_TYPE.TOPIC.ordinal();
        } else {
            return ITEM_TYPE.RECOMMOD.ordinal();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        ViewHolder viewHolder;
        //0 1 2 7 12 17
        if (i == ITEM_TYPE.FOCUS.ordinal()) {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_focus1, viewGroup, false);
            viewHolder = new FocusViewHolder(view);
        } else if (i == ITEM_TYPE.EDITOR.ordinal()) {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_editor1, viewGroup, false);
            viewHolder = new EditorViewHolder(view);
        } else if (i == ITEM_TYPE.TOPIC.ordinal()) {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_topic, viewGroup, false);
            viewHolder = new TopicViewHolder(view);
        } else if (i == ITEM_TYPE.LABEL.ordinal()) {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_label, viewGroup, false);
            viewHolder = new LabelViewHolder(view);
        } else {
            View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_software_common1, viewGroup, false);
            viewHolder = new RecommendViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == ITEM_TYPE.FOCUS.ordinal()) {
            // When row 0 is rebound after scrolling back into view, the existing carousel is kept.
            // It is only rebuilt after setData has flagged a full refresh.
            if (!refreshData) return;
            refreshData = false;
            FocusViewHolder holder = (FocusViewHolder) viewHolder;
            baseScrollViewPager = holder.baseScrollViewPager;
            ArrayList<String> images = new ArrayList<>();
            // Old dots are removed first so that a rebuild does not append a second set. One dot
            // is inflated per focus entry, and its click passes that entry's index, which is
            // copied into index because j keeps changing.
            holder.tabLayout.removeAllViews();
            TextView[] dots = new TextView[softwareChoiceBean.getData().getFocus().size()];
            int j = 0;
            for (SoftwareChoiceBean.DataEntity.FocusEntity entity : softwareChoiceBean.getData().getFocus()) {
                images.add(entity.getImage());
                View view = LayoutInflater.from(mView.getCtx()).inflate(R.layout.item_rec_focus_dot, null);
                dots[j] = view.findViewById(R.id.rec_focus_dot);
                holder.tabLayout.addView(view);
                int index = j;
                dots[j].setOnClickListener(view1 -> presenter.onFocusItemClick(index));
                j++;
            }
            // Carousel page clicks report the position given by CycleScrollViewAdapter to the same
            // focus handler that the dots use.
            cycleScrollViewAdapter = new CycleScrollViewAdapter(mView.getCtx(), baseScrollViewPager, images, 5000, R.layout.item_recommend_focus, position -> presenter.onFocusItemClick(position));
            baseScrollViewPager.setAdapter(cycleScrollViewAdapter);
            baseScrollViewPager.setTabs(dots);
            baseScrollViewPager.setPageTransformer(false, new CustPagerTransformer(mView.getCtx()));
            baseScrollViewPager.setCurrentItem(200);

            //设置ViewPager滚动一个Item所需要消耗的时间,单位毫秒
            baseScrollViewPager.setScrollerDuration(500);
        } else if (getItemViewType(i) == ITEM_TYPE.EDITOR.ordinal()) {
            EditorViewHolder holder = (EditorViewHolder) viewHolder;
            // Fills one slot per editor entry, in list order. The holder has four slots, so the
            // list must hold at most four entries.
            for (int j = 0; j < softwareChoiceBean.getData().getEditor_recommend().size(); j++) {
                SoftwareChoiceBean.DataEntity.EditorRecommendEntity item = softwareChoiceBean.getData().getEditor_recommend().get(j);
                holder.buttons[j].setText(item.statusString);
                holder.buttons[j].setTextColor(item.buttonTextColor);
                holder.buttons[j].setBackgroundResource(item.buttonBg);
                ImageLoadUtils.disPlay(item.getLogo(), holder.icons[j], ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
                holder.titles[j].setText(item.getAppName());
                holder.sizes[j].setText(item.getSize());
                // Each lambda captures this entry, so both the button and the slot pass the entry
                // bound here to the presenter.
                holder.buttons[j].setOnClickListener(v -> presenter.onItemDownloadClick(item));
                holder.appItems[j].setOnClickListener(v -> presenter.onListItemClick(item));
            }
        } else if (getItemViewType(i) == ITEM_TYPE.LABEL.ordinal()) {
            LabelViewHolder holder = (LabelViewHolder) viewHolder;
            for (int j = 0; j < softwareChoiceBean.getData().getLabel_recommend().size(); j++) {
                // Only the first five labels fit the five slots, and later entries are skipped.
                // The index passed on click is the entry's position in the label list.
                if (j<5){
                    ImageLoadUtils.disPlay(softwareChoiceBean.getData().getLabel_recommend().get(j).getIcon(), holder.imageViews.get(j), null);
                    holder.textViews.get(j).setText(softwareChoiceBean.getData().getLabel_recommend().get(j).getLabelName());
                    int index = j;
                    holder.layouts.get(j).setOnClickListener(v -> presenter.onItemLabelClick(index));
                }
            }
        } else if (getItemViewType(i) == ITEM_TYPE.TOPIC.ordinal()) {
            TopicViewHolder holder = (TopicViewHolder) viewHolder;
            SoftwareChoiceBean.DataEntity.TopicRecommendEntity entity = getTopicItem(i);
            ImageLoadUtils.disPlay(entity.getImage(), holder.imageView, null);
            // The click reports the entry's index in the topic list as found by indexOf. For rows
            // 7, 12 and 17 this is 0, 1 and 2 when the entries are distinct.
            holder.imageView.setOnClickListener(v -> presenter.onItemSpecialTopicClick(softwareChoiceBean.getData().getTopic_recommend().indexOf(entity)));
        } else {
            RecommendViewHolder holder = (RecommendViewHolder) viewHolder;
            SoftwareChoiceBean.DataEntity.RecommendEntity entity = getRecItem(i);
            ImageLoadUtils.disPlay(entity.getLogo(), holder.logo, ImageLoadUtils.getAppRoundConfig(mView.getCtx()));
            holder.title.setText(entity.getAppName());
            // Each recommend entry must have a non-null channel, because its name is read
            // directly.
            holder.detail.setText(entity.getChannel().getName());
            holder.downloadCount.setText(StringUtils.getNumsByInt(getRecItem(i).getTotalDown()));
            holder.size.setText(entity.getSize());
            holder.button.setText(entity.statusString);
            holder.button.setTextColor(entity.buttonTextColor);
            holder.button.setBackgroundResource(entity.buttonBg);
            holder.button.setOnClickListener(v -> presenter.onItemDownloadClick(entity));
            holder.itemView.setOnClickListener(v -> presenter.onListItemClick(entity));
        }
    }

    /**
     * Maps a topic row to its entry: row 7 to index 0, row 12 to 1 and any other row to 2. It only
     * gives a meaningful result for rows that getItemViewType reports as TOPIC, and the topic list
     * needs three entries once row 17 exists.
     */
    public SoftwareChoiceBean.DataEntity.TopicRecommendEntity getTopicItem(int position) {
        if (position == 7) {
            return softwareChoiceBean.getData().getTopic_recommend().get(0);
        } else if (position == 12) {
            return softwareChoiceBean.getData().getTopic_recommend().get(1);
        } else {
            return softwareChoiceBean.getData().getTopic_recommend().get(2);
        }
    }

    /**
     * Subtracts the number of fixed rows above the position: three before row 7, four before row
     * 12, five before row 17, and six after. Example: row 3 gives recommend 0, row 8 gives 4, row
     * 13 gives 8 and row 25 gives 19. Rows 0, 1, 2, 7, 12 and 17 are not recommend rows and must
     * not be passed in.
     */
    public SoftwareChoiceBean.DataEntity.RecommendEntity getRecItem(int position) {
        if (position > 2 && position < 7) {
            return softwareChoiceBean.getData().getRecommend().get(position - 3);
        } else if (position > 7 && position < 12) {
            return softwareChoiceBean.getData().getRecommend().get(position - 4);
        } else if (position > 12 && position < 17) {
            return softwareChoiceBean.getData().getRecommend().get(position - 5);
        } else {
            return softwareChoiceBean.getData().getRecommend().get(position - 6);
        }
    }

    @Override
    public int getItemCount() {
        // Six fixed rows (focus, label, editor and three topics) plus one per recommend entry, as
        // counted by setData, or 0 with no bean. Twenty recommend entries give 26 rows.
        return softwareChoiceBean == null ? 0 : preItemCount;
    }

    /**
     * 普通应用布局
     */
    public class RecommendViewHolder extends ViewHolder {
        private ImageView logo;
        private TextView title;
        private TextView detail;
        private TextView downloadCount;
        private TextView size;
        private Button button;

        public RecommendViewHolder(@NonNull View itemView) {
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
     * 应用专题布局
     */
    public class TopicViewHolder extends ViewHolder {
        private ImageView imageView;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    /***
     * 标签布局
     */
    public class LabelViewHolder extends ViewHolder {
        /**
         * Five fixed slots, index-aligned across the three lists, so slot j's icon, text and click
         * area belong together.
         */
        List<ImageView> imageViews;
        List<TextView> textViews;
        List<View> layouts;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViews = Arrays.asList((ImageView) itemView.findViewById(R.id.icon1),
                    (ImageView) itemView.findViewById(R.id.icon2),
                    (ImageView) itemView.findViewById(R.id.icon3),
                    (ImageView) itemView.findViewById(R.id.icon4),
                    (ImageView) itemView.findViewById(R.id.icon5));
            textViews = Arrays.asList((TextView) itemView.findViewById(R.id.label1),
                    (TextView) itemView.findViewById(R.id.label2),
                    (TextView) itemView.findViewById(R.id.label3),
                    (TextView) itemView.findViewById(R.id.label4),
                    (TextView) itemView.findViewById(R.id.label5));
            layouts = Arrays.asList(itemView.findViewById(R.id.label_layout1),
                    itemView.findViewById(R.id.label_layout2),
                    itemView.findViewById(R.id.label_layout3),
                    itemView.findViewById(R.id.label_layout4),
                    itemView.findViewById(R.id.label_layout5));
        }
    }

    /***
     * 小编推荐布局
     */
    public class EditorViewHolder extends ViewHolder {
        private LinearLayout[] appItems = new LinearLayout[4];
        private ImageView icons[] = new ImageView[4];
        private TextView titles[] = new TextView[4];
        private TextView sizes[] = new TextView[4];
        private Button buttons[] = new Button[4];

        public EditorViewHolder(@NonNull View itemView) {
            super(itemView);
            appItems[0] = itemView.findViewById(R.id.recommend_app1);
            appItems[1] = itemView.findViewById(R.id.recommend_app2);
            appItems[2] = itemView.findViewById(R.id.recommend_app3);
            appItems[3] = itemView.findViewById(R.id.recommend_app4);
            // Every app item uses the same child ids. Each child is therefore looked up inside its
            // own item, because searching itemView would return the first match every time.
            for (int i = 0; i < appItems.length; i++) {
                icons[i] = appItems[i].findViewById(R.id.recommend_app_icon);
                titles[i] = appItems[i].findViewById(R.id.recommend_app_title);
                sizes[i] = appItems[i].findViewById(R.id.recommend_app_size);
                buttons[i] = appItems[i].findViewById(R.id.recommend_app_btn);
            }
        }
    }

    /**
     * viewpager布局
     */
    public class FocusViewHolder extends ViewHolder {
        private BaseScrollViewPager baseScrollViewPager;
        private LinearLayout tabLayout;

        public FocusViewHolder(@NonNull View itemView) {
            super(itemView);
            baseScrollViewPager = itemView.findViewById(R.id.recommend_viewpager);
            tabLayout = itemView.findViewById(R.id.recommend_viewpager_tab);
        }
    }

    /**
     * Common base class, so the adapter can be typed on one holder class while each section
     * subclass is cast back in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * View types are the ordinals of these values; they are produced and consumed only inside this
     * adapter.
     */
    private enum ITEM_TYPE {FOCUS, LABEL, EDITOR, RECOMMOD, TOPIC}
}
