/*
 * Shows up to six hot words in a two-row grid inside rootViewGroup. Each row is a ViewGroup of
 * cells, and each cell's first child is a TextView. Each batch is drawn at random into
 * showingIndexs and split into two groups of three, balanced by display width. Each group is
 * shuffled, then the left group fills the top row and the right group the bottom row. changeWords
 * slides the grid out, swaps in a new batch while it is off-screen, and slides it back in.
 * showingIndexs persists between batches, so with more than twelve words the next batch shares no
 * word with the current one.
 */
package cn.com.melneria.appcenter.module.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotwordGridManager {
    /**
     * Batch size. setGridText assumes half of it per row.
     */
    private static final int HOT_WORDS_COUNT = 6;
    private List<SearchHotWordBean.ApplicationEntity> words;
    /**
     * Positions in words of the current batch, kept so the next draw can exclude them.
     */
    private ArrayList<Integer> showingIndexs;
    private OnGridItemClickListener itemClickListener;
    private ViewGroup rootViewGroup;
    private int hotwordType;
    /**
     * True from changeWords until the in-animation ends. It blocks overlapping swaps.
     */
    private boolean isAnimationShowing;

    private TranslateAnimation inAnimation;
    private TranslateAnimation outAnimation;
    public interface OnGridItemClickListener {
        void onGridItemClick(int type, SearchHotWordBean.ApplicationEntity words);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are set in setGridText. Cells without a tag, such as those never filled, ignore
            // clicks.
            if (itemClickListener != null && v.getTag() != null) {
                itemClickListener.onGridItemClick(hotwordType, (SearchHotWordBean.ApplicationEntity) v.getTag());
            }
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The end of the out-animation swaps the words while the grid is off-screen, then
            // starts the in-animation. The end of the in-animation clears the busy flag.
            if (animation.equals(outAnimation)) {
                setHotWordsRandom();
                rootViewGroup.startAnimation(inAnimation);
            } else if (animation.equals(inAnimation)) {
                isAnimationShowing = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * The click listeners are attached here to the cells that exist at construction time, so
     * rootLayout's rows and cells must already be inflated.
     */
    public HotwordGridManager(Context mContext, ViewGroup rootLayout, OnGridItemClickListener listener, int type) {
        rootViewGroup = rootLayout;
        itemClickListener = listener;
        hotwordType = type;
        showingIndexs = new ArrayList<>(HOT_WORDS_COUNT);
        initAnimation(mContext);
        registerListener();
    }

    /**
     * The grid is filled at once, with no animation. A null or empty list leaves the shown cells
     * untouched.
     */
    public void setHotwords(List<SearchHotWordBean.ApplicationEntity> words) {
        this.words = words;
        setHotWordsRandom();
    }

    public List<SearchHotWordBean.ApplicationEntity> getHotWords() {
        return this.words;
    }

    public boolean isHotwordEmpty() {
        return words == null || words.size() == 0;
    }

    public void changeWords() {
        if (isAnimationShowing) {
            return;
        }
        // With six or fewer words every batch is the same set, so no swap is run.
        if (words == null || words.size() <= HOT_WORDS_COUNT) {
            return;
        }
        isAnimationShowing = true;
        rootViewGroup.startAnimation(outAnimation);
    }

    private void initAnimation(Context mContext) {
        // The out-animation moves left by one full parent width in 300 ms. The in-animation enters
        // from one width to the right in 600 ms with an anticipate-overshoot curve. fillAfter
        // keeps each final position.
        outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        outAnimation.setDuration(300);
        outAnimation.setFillAfter(true);
        inAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        inAnimation.setDuration(600);
        inAnimation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.anticipate_overshoot_interpolator));
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(animationListener);
        outAnimation.setAnimationListener(animationListener);
    }

    private void registerListener() {
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            // Every direct child must be a ViewGroup, or this cast fails. Each of its children
            // gets the shared click listener.
            ViewGroup child = (ViewGroup) rootViewGroup.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                child.getChildAt(j).setOnClickListener(clickListener);
            }
        }
    }

    /**
     * 设置热词的显示
     */
    private void setHotWordsRandom() {
        if (words == null || words.size() == 0) {
            return;
        }
        createRandomIndexs();
        ArrayList<Integer> gridShowingIndex = createShowingIndexs();
        setGridText(gridShowingIndex);
    }

    /**
     * 生成应用显示的索引
     */
    private void createRandomIndexs() {
        // With six or fewer words, all of them are shown, in list order.
        if (words.size() <= HOT_WORDS_COUNT) {
            showingIndexs.clear();
            for (int index = 0; index < words.size(); index++) {
                showingIndexs.add(index);
            }
        } else {
            ArrayList<Integer> allIndexs = new ArrayList<Integer>();
            for (int index = 0; index < words.size(); index++) {
                allIndexs.add(index);
            }
            // The previous batch is excluded only above twelve words. With 7 to 12 words, words
            // from the previous batch may come back.
            if (words.size() > HOT_WORDS_COUNT * 2) {
                for (int i = 0; i < showingIndexs.size(); i++) {
                    allIndexs.remove(showingIndexs.get(i));
                }
            }
            showingIndexs.clear();
            //生成 6 个不重复的 0-allIndexs.size 之间的随机数
            // 生成后使用 allIndexs 中对应的索引去取值
            for (int i = 0; i < HOT_WORDS_COUNT; i++) {
                // A random slot of the remaining pool is taken and then removed, so the six picks
                // never repeat. They are sorted afterwards.
                int rnum = (int) (Math.random() * allIndexs.size());
                showingIndexs.add(i, allIndexs.get(rnum));
                allIndexs.remove(rnum);
            }
            Collections.sort(showingIndexs);
        }
    }

    /**
     * 生成最终的索引集合
     */
    private ArrayList<Integer> createShowingIndexs() {
        // Greedy balance: each word goes to the group with the smaller total width, with ties
        // going left, until one group holds three and the rest fill the other. Example: "abc" (3)
        // goes left, then a two-CJK-character word (4) goes right, then the next word goes left,
        // because 3 > 4 is false.
        ArrayList<Integer> leftList = new ArrayList<Integer>();
        ArrayList<Integer> rightList = new ArrayList<Integer>();

        int leftWeight = 0;
        int rightWeight = 0;
        for (int i = 0; i < showingIndexs.size(); i++) {
            if (leftList.size() == 3) {
                rightList.add(showingIndexs.get(i));
            } else if (rightList.size() == 3) {
                leftList.add(showingIndexs.get(i));
            } else {
                if (leftWeight > rightWeight) {
                    rightWeight = rightWeight + calculateLength(words.get(showingIndexs.get(i)).getKeys());
                    rightList.add(showingIndexs.get(i));
                } else {
                    leftWeight = leftWeight + calculateLength(words.get(showingIndexs.get(i)).getKeys());
                    leftList.add(showingIndexs.get(i));
                }
            }
        }

        // Shuffling inside each group hides the sorted order. Joining left before right puts the
        // left group in the top row.
        randomPosition(leftList);
        randomPosition(rightList);
        leftList.addAll(rightList);

        return leftList;
    }

    /**
     * 填充热词到热词表格
     */
    private void setGridText(ArrayList<Integer> indexs) {
        ViewGroup topGroup = (ViewGroup) rootViewGroup.getChildAt(0);
        ViewGroup bottomGroup = (ViewGroup) rootViewGroup.getChildAt(1);
        // Each row holds one group of the batch: three cells.
        int row = HOT_WORDS_COUNT / 2;
        // Every row and cell is made visible again first, because an earlier, smaller batch may
        // have hidden some.
        bottomGroup.setVisibility(View.VISIBLE);
        for (int i = 0; i < topGroup.getChildCount(); i++) {
            topGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < bottomGroup.getChildCount(); i++) {
            bottomGroup.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // Unused cells are hidden. With 5 words, the last bottom cell becomes INVISIBLE. With
        // three or fewer words, the whole bottom row is GONE.
        if (indexs.size() < topGroup.getChildCount() + bottomGroup.getChildCount()) {
            if (indexs.size() <= row) {
                bottomGroup.setVisibility(View.GONE);
                for (int i = indexs.size(); i < topGroup.getChildCount(); i++) {
                    topGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else {
                // Cells in the bottom row from index size minus three onward are hidden: with 4
                // words, bottom cells 1 and 2 become INVISIBLE.
                for (int i = indexs.size() - row; i < bottomGroup.getChildCount(); i++) {
                    bottomGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        // The words of the batch picked by indexs fill the top row, then the bottom row from cell
        // 0. Each cell's tag holds the entity for the click listener.
        for (int j = 0; j < indexs.size(); j++) {
            SearchHotWordBean.ApplicationEntity appData = words.get(indexs.get(j));
            if (j < row) {
                topGroup.getChildAt(j).setTag(appData);
                ((TextView) ((ViewGroup) topGroup.getChildAt(j)).getChildAt(0)).setText(appData.getKeys());
            } else {
                // Entries past the third map to bottom cells from 0, so entry 4 lands in bottom
                // cell 1.
                bottomGroup.getChildAt(j - row).setTag(appData);
                ((TextView) ((ViewGroup) bottomGroup.getChildAt(j - row)).getChildAt(0)).setText(appData.getKeys());
            }
        }
    }

    /**
     * Display weight: characters 1 to 126 count 1 and all others count 2, so "ab" plus one CJK
     * character weighs 4. Null weighs 0.
     */
    private int calculateLength(String s) {
        if (s == null) {
            return 0;
        }
        int weight = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0 && c < 127) {
                weight++;
            } else {
                weight = weight + 2;
            }
        }
        return weight;
    }

    /**
     * Shuffles in place by drawing a random element from the shrinking list into tempList, then
     * refilling the list. An empty list is left as it is.
     */
    private void randomPosition(ArrayList<Integer> list) {
        ArrayList<Integer> tempList = new ArrayList<Integer>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int index = (int) (Math.random() * (size - i));
            tempList.add(list.get(index));
            list.remove(index);
        }
        list.addAll(tempList);
    }
}
