package cn.com.pc.framwork.module.imageloader;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads images into views, on Picasso. The scale type of the view is left to the caller.
 */
public class ImageLoader {

    private static Picasso picasso;

    /** Picasso keeps targets weakly, so the pending ones of getBitmap are held here. */
    private static final Set<Target> targets = Collections.synchronizedSet(new HashSet<Target>());

    public static void init(Application application) {
        if (picasso == null) {
            picasso = new Picasso.Builder(application).build();
        }
    }

    /** An empty url shows the default image of the config. */
    public static void load(String url, ImageView imageView, ImageLoaderConfig config, Callback callback) {
        into(picasso.load(TextUtils.isEmpty(url) ? null : url), imageView, config, callback);
    }

    public static void load(Uri uri, ImageView imageView, ImageLoaderConfig config, Callback callback) {
        into(picasso.load(uri), imageView, config, callback);
    }

    public static void load(int resId, ImageView imageView, ImageLoaderConfig config, Callback callback) {
        into(picasso.load(resId), imageView, config, callback);
    }

    /** The drawable is shown at once, rounded as the config says; null shows the default image. */
    public static void load(Drawable drawable, ImageView imageView, ImageLoaderConfig config, Callback callback) {
        picasso.cancelRequest(imageView);
        RoundedTransformationBuilder rounded = config.getRoundedTransformationBuilder();
        if (drawable == null) {
            if (config.getDefResId() != 0) {
                imageView.setImageResource(config.getDefResId());
            }
            if (callback != null) {
                callback.onError(new IllegalArgumentException("no drawable"));
            }
            return;
        }
        if (rounded != null) {
            imageView.setImageBitmap(rounded.build().transform(toBitmap(drawable)));
        } else {
            imageView.setImageDrawable(drawable);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Loads the bitmap at url; the listener is called on the main thread. Must be called on the
     * main thread.
     */
    public static void getBitmap(Context context, String url, final BitmapLoadingListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onError();
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                listener.onSuccess(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
                listener.onError();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        picasso.load(url).into(target);
    }

    private static void into(RequestCreator creator, ImageView imageView, ImageLoaderConfig config, Callback callback) {
        if (config.getDefResId() != 0) {
            creator.placeholder(config.getDefResId()).error(config.getDefResId());
        }
        if (config.getRoundedTransformationBuilder() != null) {
            creator.transform(config.getRoundedTransformationBuilder().build());
        }
        if (config.getNetworkPolicy() == ImageLoaderConfig.NetworkPolicy.OFFLINE) {
            creator.networkPolicy(com.squareup.picasso.NetworkPolicy.OFFLINE);
        }
        creator.into(imageView, callback);
    }

    /** Draws the drawable into a new bitmap, which the transformation may recycle. */
    private static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}
