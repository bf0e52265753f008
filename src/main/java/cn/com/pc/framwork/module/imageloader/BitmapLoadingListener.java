package cn.com.pc.framwork.module.imageloader;

import android.graphics.Bitmap;

/**
 * Result of ImageLoader.getBitmap, called on the main thread.
 */
public interface BitmapLoadingListener {

    void onSuccess(Bitmap bitmap);

    void onError();
}
