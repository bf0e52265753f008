package cn.com.fentara.android.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.fentara.common.android.utils.Logs;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Loads images from the network into ImageViews, on Picasso: decoded images are kept in a memory
 * cache and downloaded ones in a disk cache (the app cache folder, images/), both shared by every
 * ImageFetcher. While work is paused (e.g. during a fling) new images wait.
 * Build it with ImageFetcherUtils.instanceImageFecher.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024;

	private static Picasso picasso;
	private static LruCache memoryCache;
	private static Cache diskCache;

	private final Context context;
	private int imageWidth;
	private int imageHeight;
	private boolean fadeIn;
	private Drawable loadingDrawable;
	private int loadingResId;

	ImageFetcher(Context context) {
		this.context = context.getApplicationContext();
		initPicasso(this.context);
	}

	private static synchronized void initPicasso(Context context) {
		if (picasso == null) {
			memoryCache = new LruCache(context);
			diskCache = new Cache(new File(context.getCacheDir(), "images"), DISK_CACHE_SIZE);
			OkHttpClient client = new OkHttpClient.Builder().cache(diskCache).build();
			picasso = new Picasso.Builder(context).memoryCache(memoryCache)
					.downloader(new OkHttp3Downloader(client)).build();
		}
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, false);
	}

	/**
	 * Shows the loading image until the image at url is there.
	 *
	 * @param saveFlow 省流量: take the image only from the caches, never from the network
	 */
	public void loadImage(String url, ImageView imageView, boolean saveFlow) {
		if (TextUtils.isEmpty(url)) {
			picasso.cancelRequest(imageView);
			if (loadingDrawable != null) {
				imageView.setImageDrawable(loadingDrawable);
			} else if (loadingResId != 0) {
				imageView.setImageResource(loadingResId);
			}
			return;
		}
		RequestCreator creator = picasso.load(url).tag(this);
		if (loadingDrawable != null) {
			creator.placeholder(loadingDrawable).error(loadingDrawable);
		} else if (loadingResId != 0) {
			creator.placeholder(loadingResId).error(loadingResId);
		}
		if (imageWidth > 0 && imageHeight > 0) {
			creator.resize(imageWidth, imageHeight).centerInside().onlyScaleDown();
		}
		if (!fadeIn) {
			creator.noFade();
		}
		if (saveFlow) {
			creator.networkPolicy(NetworkPolicy.OFFLINE);
		}
		creator.into(imageView);
	}

	public void setLoadingImage(int resId) {
		loadingResId = resId;
		loadingDrawable = null;
	}

	public void setLoadingImage(Bitmap bitmap) {
		loadingDrawable = new BitmapDrawable(context.getResources(), bitmap);
		loadingResId = 0;
	}

	/**
	 * Images are scaled down to fit inside this size; 0 keeps their size.
	 */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * While paused, this fetcher's images wait; resuming loads them.
	 */
	public void setPauseWork(boolean pauseWork) {
		if (pauseWork) {
			picasso.pauseTag(this);
		} else {
			picasso.resumeTag(this);
		}
	}

	/**
	 * Empties the memory and the disk cache.
	 */
	public void clearImgCache() {
		memoryCache.clear();
		try {
			diskCache.evictAll();
		} catch (IOException e) {
			Logs.e(TAG, "cannot clear the disk cache: " + e);
		}
	}
}
