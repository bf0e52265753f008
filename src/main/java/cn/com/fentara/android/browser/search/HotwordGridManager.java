/*
 * Shows up to six hot search words in two rows of three text views under rootViewGroup, choosing a
 * random subset and spreading it over the rows by estimated text width. setHotwords shows a first
 * set at once; changeWords slides the grid out, swaps in a new set when that animation ends and
 * slides it back in, with isAnimationShowing blocking overlapping runs. Each cell keeps its word
 * as a tag, which the click listener passes with hotwordType to the caller's listener. Every child
 * of the root must be a row group, and the first two rows hold the text views.
 */
package cn.com.fentara.android.browser.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.com.fentara.android.browser.model.SearchHotWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotwordGridManager {
    public interface OnGridItemClickListener {

        public void onGridItemClick(int hotwordType, SearchHotWord searchHotWord);
    }



    /**
     * Cells in the grid, split as HOT_WORDS_COUNT / 2 = 3 per row.
     */
    private static final int HOT_WORDS_COUNT = 6;
    private ViewGroup rootViewGroup;
    private List<SearchHotWord> words;


    private TranslateAnimation outAnimation;
    private TranslateAnimation inAnimation;

    /**
     * True from the start of the out animation until the in animation ends.
     */
    private boolean isAnimationShowing = false;

    /**
     * Sorted indexes into words for the set on screen; createRandomIndexs also reads them to avoid
     * repeating that set.
     */
    private ArrayList<Integer> showingIndexs;
    private OnGridItemClickListener itemClickListener;
    private int hotwordType;



    public HotwordGridManager(Context context, ViewGroup rootViewGroup, OnGridItemClickListener itemListener, int hotwordType) {
        this.rootViewGroup = rootViewGroup;
        this.itemClickListener = itemListener;
        this.hotwordType = hotwordType;
        showingIndexs = new ArrayList<Integer>(HOT_WORDS_COUNT);

        initAnimation(context);
        registerListener();
    }

    /**
     * Keeps the caller's list by reference and shows a new set straight away, without animation.
     */
    public void setHotwords(List<SearchHotWord> searchHotwords) {
        this.words = searchHotwords;
        setHotWordsRandom();
    }

    public List<SearchHotWord> getHotWords() {
        return words;
    }

    public boolean isHotwordEmpty()
    {
        return (words == null || words.size() == 0);
    }

    public void changeWords() {
        // With six words or fewer every change would show the same set, so nothing is animated.
        if (!isAnimationShowing && words != null && words.size() > HOT_WORDS_COUNT) {
            isAnimationShowing = true;
            rootViewGroup.startAnimation(outAnimation);
        }
    }


    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The new words are set while the grid is off screen, then it slides back in; only the
            // end of the in animation clears the busy flag.
            if (animation.equals(outAnimation)) {
                setHotWordsRandom();
                rootViewGroup.startAnimation(inAnimation);
            } else if (animation.equals(inAnimation)) {
                isAnimationShowing = false;
            }
        }
    };

    private void initAnimation(Context context) {
        // Slides left by a full parent width in 300 ms; fill-after keeps the grid off screen until
        // the in animation begins.
        outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outAnimation.setDuration(300);
        outAnimation.setFillAfter(true);

        // Starts one parent width to the right and settles at rest over 600 ms, overshooting
        // slightly before stopping.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnimation.setDuration(600);
        inAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.anticipate_overshoot_interpolator));
        inAnimation.setFillAfter(true);

        inAnimation.setAnimationListener(animationListener);
        outAnimation.setAnimationListener(animationListener);
    }

    private void registerListener() {
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            // Every direct child of the root is cast to ViewGroup, and each of its children gets
            // the same click listener.
            ViewGroup vg = (ViewGroup) rootViewGroup.getChildAt(i);
            for (int j = 0; j < vg.getChildCount(); j++) {
                vg.getChildAt(j).setOnClickListener(clickListener);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Cells that have not yet received a word have no tag and are ignored.
            if (itemClickListener != null && v.getTag() != null) {
                itemClickListener.onGridItemClick(hotwordType, (SearchHotWord) v.getTag());
            }
        }
    };

    private void setHotWordsRandom() {
        if (words != null && words.size() != 0)
        {
            createRandomIndexs();

            ArrayList<Integer> gridIndexList = createShowingIndexs();
            setGridText(gridIndexList);
        }
    }

    // Picks the word indexes to show; with enough words, avoids repeating the ones currently shown.
    private void createRandomIndexs()
    {
        // Six or fewer words: all are shown, in their list order.
        if (words.size() <= HOT_WORDS_COUNT)
        {
            showingIndexs.clear();
            for (int i = 0; i < words.size(); i++)
            {
                showingIndexs.add(i);
            }
            return;
        }

        ArrayList<Integer> currentCanShowIndexs = new ArrayList<Integer>();

        for (int i = 0; i < words.size(); i++) {
            currentCanShowIndexs.add(i);
        }

        // Only with more than twelve words are the current ones excluded, which still leaves at
        // least seven to pick six from; remove is given an Integer here, so it removes by value,
        // not by index. Example: 8 words keep all 8 candidates, so shown words may repeat.
        if(words.size() > HOT_WORDS_COUNT*2) {
            for (int i = 0; i < showingIndexs.size(); i++) {
                currentCanShowIndexs.remove(showingIndexs.get(i));
            }
        }
        showingIndexs.clear();

        // Each pick removes its candidate, so the six indexes are distinct.
        for (int i = 0; i < HOT_WORDS_COUNT; i++) {
            int position = (int) (Math.random() * currentCanShowIndexs.size());
            showingIndexs.add(i, currentCanShowIndexs.get(position));
            currentCanShowIndexs.remove(position);
        }
        Collections.sort(showingIndexs);
    }

    // Splits the indexes into two rows, balancing the text length of each row.
    private ArrayList<Integer> createShowingIndexs()
    {
        ArrayList<Integer> showingIndexArrays1 = new ArrayList<Integer>();
        ArrayList<Integer> showingIndexArrays2 = new ArrayList<Integer>();

        int length1 = 0;
        int length2 = 0;

        for (int i=0; i< showingIndexs.size(); i++)
        {
            // Once a row has three entries, the rest go to the other row.
            if (showingIndexArrays1.size() == HOT_WORDS_COUNT / 2)
            {
                showingIndexArrays2.add(showingIndexs.get(i));
            }
            else if (showingIndexArrays2.size() == HOT_WORDS_COUNT / 2) {
                showingIndexArrays1.add(showingIndexs.get(i));
            }
            else
            {
                // Otherwise each word goes to the row with the smaller running length, and ties go
                // to the first row. Example: lengths 4, 6, 2 go to row 1 (4), row 2 (6), then row
                // 1 (now 6).
                if (length1 > length2)
                {
                    int len = calculateLength(words.get(showingIndexs.get(i)).getContent());
                    length2 += len;
                    showingIndexArrays2.add(showingIndexs.get(i));
                }
                else {
                    int len = calculateLength(words.get(showingIndexs.get(i)).getContent());
                    length1 += len;
                    showingIndexArrays1.add(showingIndexs.get(i));
                }
            }

        }

        // Each row is shuffled in place, then row 1 and row 2 are joined; setGridText puts the
        // first three entries in the first row by position.
        randomPosition(showingIndexArrays1);
        randomPosition(showingIndexArrays2);

        showingIndexArrays1.addAll(showingIndexArrays2);

        return showingIndexArrays1;

    }

    private void setGridText(ArrayList<Integer> showingIndexLists)
    {
        ViewGroup vg1 = (ViewGroup)rootViewGroup.getChildAt(0);
        ViewGroup vg2 = (ViewGroup)rootViewGroup.getChildAt(1);

        // All cells are made visible first, undoing any hiding left from an earlier, smaller set.
        vg2.setVisibility(View.VISIBLE);
        for (int i = 0; i < vg1.getChildCount(); i++)
        {
            vg1.getChildAt(i).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < vg2.getChildCount(); i++)
        {
            vg2.getChildAt(i).setVisibility(View.VISIBLE);
        }

        if (showingIndexLists.size() < ( vg1.getChildCount() + vg2.getChildCount() ))
        {
            // Three or fewer words: the second row is removed from layout, and unused first-row
            // cells become INVISIBLE so they keep their space. Example: 2 words leave cell 2
            // invisible.
            if(showingIndexLists.size() <= HOT_WORDS_COUNT / 2)
            {
                vg2.setVisibility(View.GONE);
                for(int i = showingIndexLists.size(); i < vg1.getChildCount(); i++)
                {
                    vg1.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
            else {
                // More than three words: e.g. 5 words give diff = 2, so second-row cells from
                // index 2 onward are hidden.
                int diff = showingIndexLists.size() - HOT_WORDS_COUNT / 2;
                for(int i = diff; i < vg2.getChildCount();i++)
                {
                    vg2.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        for (int i = 0; i < showingIndexLists.size(); i++) {
            int position = showingIndexLists.get(i);
            SearchHotWord gridEntity = words.get(position);
            // The first three entries fill the first row and the rest fill the second row from
            // cell 0; the word is also stored as the tag that clickListener reads.
            if (i < HOT_WORDS_COUNT/2)
            {
                vg1.getChildAt(i).setTag(gridEntity);
                ((TextView) vg1.getChildAt(i)).setText(gridEntity.getContent());
            }
            else {
                vg2.getChildAt(i-HOT_WORDS_COUNT/2).setTag(gridEntity);
                ((TextView) vg2.getChildAt(i-HOT_WORDS_COUNT/2)).setText(gridEntity.getContent());
            }

        }

    }

    // ASCII characters count as 1, all others as 2.
    private int calculateLength(String src) {
        int length = 0;
        if(src == null){
            return length;
        }
        int num = 0;
        for (int i = 0; i < src.length(); i++) {
            num = (int) src.charAt(i);
            // Example: "ab" followed by one Chinese character gives 1 + 1 + 2 = 4; codes 0 and 127
            // also count as 2.
            if (num > 0 && num < 127) {
                length = length + 1;
            } else {
                length = length + 2;
            }
        }
        return length;
    }

    private void randomPosition(ArrayList<Integer> oldArrayList)
    {
        ArrayList<Integer> result = new ArrayList<Integer>();
        int oldSize = oldArrayList.size();
        for (int i=0; i<oldSize; i++) {
            // Picks from the oldSize - i entries still left, so each element is taken once in
            // random order; the result is written back into the same list, reordering the caller's
            // list in place.
            int position = (int) (Math.random()*(oldSize-i));
            int element = oldArrayList.get(position);
            result.add(element);
            oldArrayList.remove(position);
        }
        oldArrayList.addAll(result);
    }

}
