/*
 * Feeds a BaseScrollViewPager with image pages that loop without end and can advance on a timer.
 * With two or more URLs the count is Integer.MAX_VALUE and every page position is taken modulo the
 * list size, both for the image it shows and for the index reported on click. The timer is an
 * RxJava interval that runs while the pager's window is visible and stops while the user is
 * touching the pager. Each new subscription replaces the previous one, so only one timer ticks at
 * a time.
 */
package cn.com.melneria.appcenter.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CycleScrollViewAdapter extends PagerAdapter implements BaseScrollViewPager.VisibilityInterface {

    private Context mContext;
    private ArrayList<View> imgList = new ArrayList<>();
    private ArrayList<String> imageUrls;
    private BaseScrollViewPager viewPager;
    private CycleScrollInterface cycleScrollInterface;
    private int interval;
    /**
     * A layout resource id; when above zero each page is inflated from it and must contain an
     * ImageView with id image, otherwise a plain full-size ImageView is built.
     */
    private int itemLayout;
    private boolean visible = true;

    public CycleScrollViewAdapter(Context context, BaseScrollViewPager viewPager, ArrayList<String> imageUrls, int interval, int itemLayout, CycleScrollInterface cycleScrollInterface) {
        this(context, viewPager, imageUrls, interval, cycleScrollInterface);
        this.itemLayout = itemLayout;
    }

    public CycleScrollViewAdapter(Context context, BaseScrollViewPager viewPager, ArrayList<String> imageUrls, int interval, CycleScrollInterface cycleScrollInterface) {
        this.mContext = context;
        this.imageUrls = imageUrls;
        this.viewPager = viewPager;
        this.interval = interval;
        this.cycleScrollInterface = cycleScrollInterface;
        // A single image gets no timer, touch handling or visibility hook, so it stays still.
        if (getCount() > 1) {
            viewPager.setVisibilityInterface(this);
            viewPager.setOffscreenPageLimit(imageUrls.size());
            // Pause auto-scrolling while the user touches the pager
            viewPager.setOnTouchListener((v, event) -> {
                // Any action other than up or cancel stops the timer, and lifting the finger
                // restarts it with a fresh full interval. Returning false leaves the swipe to the
                // pager itself.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    setScrollTimer();
                } else if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                return false;
            });
        }
    }

    @Override
    public int getCount() {
        // Example: 3 URLs give a count of Integer.MAX_VALUE, and position 10 shows and reports
        // image 10 % 3 = 1.
        if (imageUrls == null || imageUrls.size() < 1) return 0;
        else if (imageUrls.size() == 1) return 1;
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (itemLayout > 0) {
            // Inflated with a null parent; the view is added to the container two lines below.
            View itemView = LayoutInflater.from(mContext).inflate(itemLayout, null);
            ImageView imageView = itemView.findViewById(R.id.image);
            imageView.setOnClickListener(v -> {
                if (cycleScrollInterface != null)
                    cycleScrollInterface.onItemClick(position % imageUrls.size());
            });
            container.addView(itemView);
            ImageLoadUtils.disPlay(imageUrls.get(position % imageUrls.size()), imageView, ImageLoadUtils.getDefaultConfig());
            return itemView;
        }
        ImageView itemView = new ImageView(mContext);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        itemView.setOnClickListener(v -> {
            if (cycleScrollInterface != null)
                cycleScrollInterface.onItemClick(position % imageUrls.size());
        });
        container.addView(itemView);
        ImageLoadUtils.disPlay(imageUrls.get(position % imageUrls.size()), itemView, ImageLoadUtils.getDefaultConfig());
        return itemView;
    }

    private Disposable disposable;
    private Observable<Long> observable;

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        visible = visibility == View.VISIBLE;
        // interval 0 or less means no timer even while visible.
        if (visible && interval > 0) {
            setScrollTimer();
        } else if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * The observable is built once and reused. Example: interval 3000 first advances the pager 3 s
     * after subscribing, then every 3 s, with ticks on the main thread.
     */
    public void setScrollTimer() {
        if (interval != 0 && observable == null) {
            observable = Observable.interval(interval, interval, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        // Disposing first keeps a second call from leaving two timers running.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Left null when interval is 0, so there is nothing to subscribe to.
        if (observable == null) {
            return;
        }
        // Each tick moves to the next position with smooth scrolling; with the looping count there
        // is always a next page.
        disposable = observable.subscribe(l -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true));
    }

    public interface CycleScrollInterface {
        void onItemClick(int pos);
    }

    /**
     * Page click listener in the form RecommendAdapter uses; it is a CycleScrollInterface, so it
     * goes to the same constructors.
     */
    public interface OnPageClickListener extends CycleScrollInterface {
        void onPageClick(int position);

        @Override
        default void onItemClick(int pos) {
            onPageClick(pos);
        }
    }
}
