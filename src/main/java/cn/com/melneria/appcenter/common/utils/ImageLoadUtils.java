/*
 * Wraps the framework ImageLoader so screens can show images from a Uri, a URL string, a resource
 * id, a Drawable or a fetched Bitmap under one set of rules. Each display call uses
 * getDefaultConfig when no config is given and maps the config's fix type onto the view's scale
 * type through changeFixType. For network sources it also checks DownLoadManager.isWIFI and
 * PreferencesUtils.getSettingLoadImg before loading. The three config factories build a new
 * ImageLoaderConfig on every call.
 */
package cn.com.melneria.appcenter.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import cn.com.pc.framwork.module.imageloader.BitmapLoadingListener;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.RoundedTransformationBuilder;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.download.DownLoadManager;

public class ImageLoadUtils {

    public static void init(Application application){
        ImageLoader.init(application);
    }
    /**
     * 展示Uri图片
     *
     * @param uri       图片位置
     * @param imageView 展示图片View
     * @param config    图片加载配置
     */
    public static void disPlay(Uri uri, ImageView imageView, ImageLoaderConfig config) {
        // A missing config is replaced by a new default one, so the OFFLINE change below never
        // touches a shared object in that case.
        if (config==null){ config = getDefaultConfig();
    }
        changeFixType(imageView, config);
        // Off WIFI, and with the load-image setting returning true, the load is limited to the
        // OFFLINE network policy. The policy is written onto the passed config object itself, so a
        // caller that reuses that config keeps OFFLINE for later loads.
        if (!DownLoadManager.isWIFI&&PreferencesUtils.getSettingLoadImg()) {
            config.setNetworkPolicies(ImageLoaderConfig.NetworkPolicy.OFFLINE);
        }
        ImageLoader.load(uri, imageView, config, null);
    }
    /**
     * 展示String图片
     *
     * @param url       图片位置
     * @param imageView 展示图片View
     * @param config    图片加载配置
     */

    public static void disPlay(String url, ImageView imageView, ImageLoaderConfig config) {
        ImageLoaderConfig imageLoaderConfig;
        if (config==null) {
            imageLoaderConfig = getDefaultConfig();
        }else {
            imageLoaderConfig = config;
        }
        changeFixType(imageView, imageLoaderConfig);
        // Same rule as the Uri overload, except that a config whose default image is apk_broken
        // (as built by getAppRoundConfig) keeps its own network policy, so those images still load
        // off WIFI.
        if (!DownLoadManager.isWIFI&&PreferencesUtils.getSettingLoadImg()&&imageLoaderConfig.getDefResId()!=R.mipmap.apk_broken) {
            imageLoaderConfig.setNetworkPolicies(ImageLoaderConfig.NetworkPolicy.OFFLINE);
        }
        ImageLoader.load(url, imageView, imageLoaderConfig, null);
    }
    /**
     * 展示Res图片
     *
     * @param resId     图片位置
     * @param imageView 展示图片View
     * @param config    图片加载配置
     */
    public static void disPlay(int resId, ImageView imageView, ImageLoaderConfig config) {
        if (config==null) {
            config = getDefaultConfig();
        }
        changeFixType(imageView, config);
        // Resource and Drawable sources are local, so these overloads skip the WIFI and setting
        // check.
        ImageLoader.load(resId, imageView, config, null);
    }
    /**
     * 展示Drawable图片
     *
     * @param drawable  图片位置
     * @param imageView 展示图片View
     * @param config    图片加载配置
     */
    public static void disPlay(Drawable drawable, ImageView imageView, ImageLoaderConfig config) {
        if (config==null) {
            config = getDefaultConfig();
        }
        changeFixType(imageView, config);
        ImageLoader.load(drawable, imageView, config, null);
    }

    public static void disPlayBitmap(String url, Context context, BitmapLoadingListener bitmapLoadingListener) {
        // The condition is the inverse of the OFFLINE rule: the bitmap is fetched only on WIFI or
        // when the setting returns false. Otherwise nothing loads and the listener is never
        // called.
        if (DownLoadManager.isWIFI||!PreferencesUtils.getSettingLoadImg()) {
            ImageLoader.getBitmap(context, url, bitmapLoadingListener);
        }
    }

    /**
     *
     * @param width 显示宽度
     * @param height 显示高度
     * @param isReverse 由于横屏和竖屏图片类型之分。为true时始终按width等比缩放
     */
    public static void disPlayBitmap(final String url, final ImageView imageView, ImageLoaderConfig config, final int width, final int height, boolean isReverse) {
        if (DownLoadManager.isWIFI||!PreferencesUtils.getSettingLoadImg()) {
            // Only the scale type is taken from the config. The config is not passed to
            // ImageLoader here, so its default image and transformation are not applied.
            changeFixType(imageView,config==null?getDefaultConfig():config);
            ImageLoader.getBitmap(imageView.getContext(), url, new BitmapLoadingListener() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    ((Activity)imageView.getContext()).runOnUiThread(() -> {
                        if (isReverse) {
                            // With isReverse, the width is fixed and the height follows the
                            // bitmap's ratio: a 600 wide by 400 high bitmap with width 300 gives
                            // 400/600*300 = 200. Double.valueOf avoids integer division, which
                            // would give 0 here.
                            imageView.getLayoutParams().height = (int) (Double.valueOf(bitmap.getHeight()) / bitmap.getWidth() * width);
                            imageView.getLayoutParams().width = width;
                        } else{
                            // Without isReverse, a portrait bitmap fixes the height and scales the
                            // width: 400 wide by 800 high with height 500 gives width 250. A
                            // landscape or square bitmap fixes the width, as in the isReverse
                            // case.
                            if (bitmap.getHeight() > bitmap.getWidth()) {
                                imageView.getLayoutParams().height = height;
                                imageView.getLayoutParams().width = (int) (Double.valueOf(bitmap.getWidth()) / (bitmap.getHeight()) * height);
                            } else if (bitmap.getHeight() <= bitmap.getWidth()) {
                                imageView.getLayoutParams().width = width;
                                imageView.getLayoutParams().height = (int) (Double.valueOf(bitmap.getHeight()) / (bitmap.getWidth()) * width);
                            }
                        }
                        // The layout params are edited in place rather than replaced, and
                        // invalidate is called only when the view has a parent.
                        imageView.setImageBitmap(bitmap);
                        if (imageView.getParent()!=null) {
                            imageView.invalidate();
                        }
                    });
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Fix type 1 maps to CENTER_CROP and 2 to CENTER_INSIDE. Any other value, or a null config,
     * leaves the view's scale type unchanged.
     */
    private static void changeFixType(ImageView imageView, ImageLoaderConfig config) {
        if (config!=null){
            switch (config.getFixType()) {
                case 1:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
            }
        }
    }

    /**
     * Callback contract for start, failure and completion; each callback reports the image address
     * and the target view.
     */
    public interface ImageLoadingListener {

        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view);

        void onLoadingComplete(String imageUri, View view);
    }

    /**
     * Rounded app-icon style: crop fill, 13dp corners and a border of width 1. Its apk_broken
     * default image is what lets disPlay(String) keep its network policy off WIFI.
     */
    public static ImageLoaderConfig getAppRoundConfig(Context context) {
        return new ImageLoaderConfig.Builder()
            .setImageDefault(R.mipmap.apk_broken)
            .setFixType(1)
            .setRoundedTransformationBuilder(new RoundedTransformationBuilder(context)
                .borderColor(Color.parseColor("#DFDFDF"))
                .borderWidth(1f)
                .cornerRadiusDp(13f)
           )
            .build();
    }

    /**
     * Circular crop with personal_icon as the default image.
     */
    public static ImageLoaderConfig getCircleConfig(Context context) {
        return new ImageLoaderConfig.Builder()
                .setImageDefault(R.mipmap.personal_icon)
                .setFixType(1)
                .setRoundedTransformationBuilder(new RoundedTransformationBuilder(context)
                        .circle(true)
                )
                .build();
    }

    /**
     * Built new on each call, so an OFFLINE policy set by a display method stays on that one
     * load's config.
     */
    public static ImageLoaderConfig getDefaultConfig() {
        return new ImageLoaderConfig.Builder()
                .setImageDefault(R.mipmap.app_thumb_default_750_320)
                .setFixType(1)
                .build();
    }

}
