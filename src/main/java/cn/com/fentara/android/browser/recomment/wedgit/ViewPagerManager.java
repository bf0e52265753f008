/*
 * Builds a header banner that pages through focus images in a ViewPager, with a dot indicator and
 * an optional row of label shortcuts. The adapter reports an endless page count and maps each
 * virtual position onto focusInfos by modulo, starting far from zero so both directions can be
 * swiped. A Handler-driven runnable advances currentPosition on a timer; touches pause it and
 * releases restart it, while page changes write the selected position back. refreshFocus fills the
 * list, then shows the pager, indicator and label and restarts the timer.
 */
package cn.com.fentara.android.browser.recomment.wedgit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.recomment.RecommendMainFragment;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.FocuseCircleView;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerManager {
    private Activity activity;
    private View view;
    private ViewPager viewPager;
    private MyPageAdapter adapter;
    private List<FocusInfo> focusInfos = new ArrayList<FocusInfo>();
    /**
     * Delay in milliseconds between automatic page advances, and also the delay used whenever the
     * timer is restarted.
     */
    private int moveDuration = 4000;
    /**
     * Starting virtual page, far from zero so that with the endless count the user can swipe
     * backwards as well as forwards from the first image.
     */
    private int initPosition = 50000;
    /**
     * Virtual page index that the timer advances from; onPageSelected keeps it in step with user
     * swipes and refreshFocus realigns it.
     */
    private int currentPosition = initPosition;
    private Runnable scrollRunnable;
    /**
     * Stored by getHeadView and passed unchanged to ProgressUtil.toAppDetail when a page is
     * tapped.
     */
    private int counId;
    private FocuseCircleView cv;
    private ImageFetcher fetcher;
    private View focusLable;
    private View focusChoiceness;
    private View focusNecessary;
    private View focusNecessaryPlay;
    private boolean isShowLable;
    private Fragment fragment;

    public ViewPagerManager(Activity activity,Fragment fragment,boolean isShowLable) {
        this.activity = activity;
        this.fragment = fragment;
        this.isShowLable = isShowLable;
        // initView must run first, because initTimer's runnable and initSwitchPoint use the pager
        // and indicator it finds.
        initView(activity,fragment);
        initTimer();
        initSwitchPoint();
    }

    private void initView(Activity activity, Fragment fragment) {
        setImageFetcher(activity,fragment);
        view = activity.getLayoutInflater().inflate(R.layout.my_viewpager, null);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        cv = (FocuseCircleView) view.findViewById(R.id.cv);
        focusLable = activity.getLayoutInflater().inflate(R.layout.focus_lable, null);
        adapter = new MyPageAdapter();
        // The height keeps the 750:320 ratio of the default banner image; for a 1080-pixel-wide
        // screen that is 1080*320/750 = 460 after integer division.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Env.screenWidth, Env.screenWidth*320/750);
        viewPager.setLayoutParams(params);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initPosition);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewPager.setOnTouchListener(onTouchListener);
    }

    private void setImageFetcher(Activity activity,Fragment fragment) {
        ImageFetcherUtils.BuildParams buildParam = new ImageFetcherUtils.BuildParams();
        buildParam.setImgSize(Env.screenWidth, Env.screenWidth*320/750);
        buildParam.setFadeOut(true);
        fetcher = ImageFetcherUtils.instanceImageFecher(activity, fragment.getChildFragmentManager(), buildParam);
        fetcher.setLoadingImage(R.drawable.app_thumb_default_750_320);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void initSwitchPoint() {
        cv.setCurrentFocuse(0, R.drawable.focusphoto_point_default, R.drawable.focusphoto_point_current);
    }

    /**
     * The gallery stays hidden until refreshFocus supplies images, so an empty header takes no
     * space; every call returns the same view instance.
     */
    public View getHeadView(int countId) {
        this.counId = countId;
        showOrHideGallery(false);
        return view;
    }

    // Advances the pager to the next page every moveDuration milliseconds.
    private void initTimer() {
        // The runnable reschedules itself through onResumue before each step, which keeps it
        // repeating; the page move itself is handed to the handler as a message.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                onResumue();
                currentPosition++;
                handler.sendMessage(new Message());
            }
        };
        handler.postDelayed(scrollRunnable, moveDuration);
    }

    /**
     * Created without an explicit Looper, so it handles messages on the thread that constructs
     * this manager, moving the pager to currentPosition with a smooth scroll.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentPosition,true);
        }
    };
    View.OnTouchListener onTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press and drag stop the auto-scroll while the finger is down; lifting, or any other
            // action such as cancel, restarts the full delay.
            int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                onPouse();
                break;
            case MotionEvent.ACTION_UP:
                onResumue();
                break;
            default:
                onResumue();
                break;
            }
            // Keeps the enclosing parent from taking over the gesture, so horizontal swipes stay
            // with the pager; returning false still lets the pager handle the event.
            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    public void onPouse() {
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Removing first leaves at most one tick pending, so repeated calls restart the delay instead
     * of stacking timers.
     */
    public void onResumue() {
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, moveDuration);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // The size check avoids a modulo by zero when no images are loaded. Example: with 3
            // images, virtual page 50001 gives dot 50001 % 3 = 0. Storing arg0 makes the next
            // timer step continue from the page the user swiped to.
            if (focusInfos != null && focusInfos.size() > 0) {
                cv.setCurrentFocuse(arg0 % focusInfos.size(), R.drawable.focusphoto_point_default, R.drawable.focusphoto_point_current);
                currentPosition = arg0;
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    public class MyPageAdapter extends PagerAdapter {
        private FrameLayout.LayoutParams params;

        public MyPageAdapter() {
            params = new FrameLayout.LayoutParams(Env.screenWidth, Env.screenWidth*320/750);
        }
        private View view;

        /**
         * Maps the virtual position onto a real item, e.g. position 50000 with 3 items shows item
         * 2, and inflates a new view for every page, tagged with the item id for clickListener;
         * with an empty list nothing is inflated or added.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (focusInfos != null && focusInfos.size() > 0) {
                position %= focusInfos.size();
                view = activity.getLayoutInflater().inflate(R.layout.focus_item, null);
                RecyclingImageView focusPhoto = (RecyclingImageView) view.findViewById(R.id.focus_photo);
                focusPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                focusPhoto.setLayoutParams(params);
                fetcher.loadImage(focusInfos.get(position).getImage(), focusPhoto,Env.isSaveFlow);
                view.setTag(focusInfos.get(position).getId());
                view.setOnClickListener(clickListener);
                container.addView(view);
            }
            return view;
        }
        /**
         * The object passed back is what instantiateItem returned, which is the page view itself.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        // Effectively endless so the pages loop around.
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        /**
         * POSITION_NONE makes every existing page be destroyed and rebuilt on
         * notifyDataSetChanged, so refreshFocus shows the new images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String id = (String) v.getTag();
            ProgressUtil.toAppDetail(id, activity, counId);
        }
    };

    public void showOrHideGallery(boolean show) {
        if (show) {
            viewPager.setVisibility(View.VISIBLE);
            cv.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            cv.setVisibility(View.GONE);
        }
    }
    
    private void hideLable(){
        cv.setVisibility(View.GONE);
        ((LinearLayout)view).removeView(focusLable);
    }
    @SuppressLint("WrongViewCast")
    private void showLable(View view){
        // A view can have only one parent, so the label is detached from wherever an earlier call
        // added it; addView would throw otherwise.
        ViewGroup parent = (ViewGroup)(focusLable.getParent());  
        if (parent != null) {  
            parent.removeView(focusLable);  
        }
        ((LinearLayout)view).addView(focusLable);
        focusChoiceness = view.findViewById(R.id.focus_choiceness);
        focusNecessary = view.findViewById(R.id.focus_necessary);
        focusNecessaryPlay = view.findViewById(R.id.focus_necessary_play);
        focusChoiceness.setOnClickListener(focusLableClickListener);
        focusNecessary.setOnClickListener(focusLableClickListener);
        focusNecessaryPlay.setOnClickListener(focusLableClickListener);
    }

    View.OnClickListener focusLableClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Matches the clicked view against the three label views and asks the parent fragment,
            // which must be a RecommendMainFragment for the cast, to switch to the matching page.
            if(v.equals(focusChoiceness)){
                ((RecommendMainFragment)fragment.getParentFragment()).switchTopicFragment();
            }else if(v.equals(focusNecessary)){
                ((RecommendMainFragment)fragment.getParentFragment()).switchNecessaryFragment();
            }else if(v.equals(focusNecessaryPlay)){
                ((RecommendMainFragment)fragment.getParentFragment()).switchNecessaryPlayFragment();
            }
        }
    };
    public void refreshFocus(ArrayList<FocusInfo> infos) {
        // Pausing first stops any tick from moving the pager while the list and adapter are being
        // replaced.
        onPouse();
        if (this.focusInfos.size() > 0) {
            // The list is emptied and refilled in place, because the adapter and listeners read
            // this same list object.
            this.focusInfos.clear();
        }
        this.focusInfos.addAll(infos);
        cv.setCount(infos.size());
        if (this.focusInfos.size() > 0) {
            showOrHideGallery(true);
        } else {
            showOrHideGallery(false);
        }
        if(isShowLable ){
            showLable(view);
        }else{
            hideLable();
        }
        if (infos.size() > 0) {
            // Rounds down to a multiple of the list size so the pager lands on the first image.
            // Example: 50000 with 3 images becomes 50000 - 2 = 49998, and 49998 % 3 = 0 selects
            // dot 0.
            currentPosition = currentPosition - currentPosition%infos.size();
            cv.setCurrentFocuse(currentPosition%infos.size(), R.drawable.focusphoto_point_default, R.drawable.focusphoto_point_current);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition,false);
        Logs.i("tag", "currentPosition :" + currentPosition + " initPosition: " + initPosition);
        onResumue();
    }

    public MyPageAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(MyPageAdapter adapter) {
        this.adapter = adapter;
    }

    public List<FocusInfo> getFocusInfos() {
        return focusInfos;
    }

    /**
     * Replaces the list reference; the adapter and listeners read the field and then use the new
     * list, but the indicator count changes only in refreshFocus.
     */
    public void setFocusInfos(List<FocusInfo> focusInfos) {
        this.focusInfos = focusInfos;
    }

    public void setViewPager(JazzyViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
