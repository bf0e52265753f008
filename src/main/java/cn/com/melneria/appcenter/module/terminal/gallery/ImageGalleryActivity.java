/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the "images" intent extra,
 * opening at the "position" extra. onCreate builds one page view and one indicator dot per URL up
 * front, then hands the dots and a PagerAdapter to the pager. The adapter reattaches the prebuilt
 * pages and loads each bitmap when its page is instantiated. Tapping an image or going back closes
 * the gallery with a fade animation.
 */
package cn.com.melneria.appcenter.module.terminal.gallery;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.view.BaseScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseFragmentActivity {
    private List<String> imageUrls;
    private List<FrameLayout> imageViews;
    private BaseScrollViewPager baseScrollViewPager;
    private int position;
    private LinearLayout galleryTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        isPaddingStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        overridePendingTransition(R.anim.centre_fade_in, R.anim.centre_fade_out);
        galleryTab = findViewById(R.id.gallery_viewpager_tab);
        if (getIntent() != null) {
            imageUrls = getIntent().getStringArrayListExtra("images");
            // Falls back to the first page when the caller gives no position.
            position = getIntent().getIntExtra("position", 0);
            // Without an "images" list, no pages, dots or adapter are set up, and the screen stays
            // empty.
            if (imageUrls != null) {
                imageViews = new ArrayList<>();
                // Holds one dot per image, in the same index order as the pages, so dot i belongs
                // to page i.
                TextView[] textViews = new TextView[imageUrls.size()];
                for (int index = 0; index < imageUrls.size(); index++) {
                    // Each ImageView is wrapped in a FrameLayout. The adapter adds and removes the
                    // frame and reaches the image as child 0, so that child order must hold.
                    FrameLayout layout = new FrameLayout(this);
                    ImageView imageView = new ImageView(this);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layout.addView(imageView);
                    imageViews.add(layout);
                    View inflate = getLayoutInflater().inflate(R.layout.item_rec_focus_dot, null);
                    textViews[index] = inflate.findViewById(R.id.rec_focus_dot);
                    // Tapping any image closes the gallery the same way the back key does.
                    imageView.setOnClickListener(v -> onBackPressed());
                    galleryTab.addView(inflate);
                }
                baseScrollViewPager = findViewById(R.id.gallery_viewpager);
                baseScrollViewPager.setTabs(textViews);
                baseScrollViewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // The null check mirrors the guard above, so the count matches the number
                        // of prebuilt frames.
                        return imageUrls == null ? 0 : imageUrls.size();
                    }

                    @Override
                    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                        // Pages are their own keys: instantiateItem returns the frame view itself.
                        return view.equals(o);
                    }

                    @NonNull
                    @Override
                    public Object instantiateItem(@NonNull ViewGroup container, int position) {
                        // Frames are built once and reused. Scrolling away detaches a frame, and
                        // coming back reattaches the same one and loads its bitmap again at screen
                        // size.
                        container.addView(imageViews.get(position));
                        ImageLoadUtils.disPlayBitmap(imageUrls.get(position), (ImageView) imageViews.get(position).getChildAt(0), null, Env.screenWidthPx, Env.screenHeight, true);
                        return imageViews.get(position);
                    }

                    @Override
                    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                        // Only detaches the frame; it stays in imageViews for reuse.
                        container.removeView(imageViews.get(position));
                    }
                });
                // ViewPager clamps the index, so a position of 5 with 3 images opens the last
                // image.
                baseScrollViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same fade on exit as on entry.
        overridePendingTransition(R.anim.centre_fade_in, R.anim.centre_fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object getPresenter() {
        // This screen uses no presenter.
        return null;
    }
}
