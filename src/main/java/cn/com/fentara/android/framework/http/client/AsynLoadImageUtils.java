package cn.com.fentara.android.framework.http.client;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads one image into an ImageView, on Picasso (its memory and disk cache).
 */
public class AsynLoadImageUtils {

	private static AsynLoadImageUtils instance;

	private Picasso picasso;

	public static synchronized AsynLoadImageUtils getInstance() {
		if (instance == null) {
			instance = new AsynLoadImageUtils();
		}
		return instance;
	}

	/**
	 * Shows the image at url in the view; the view keeps what it shows until then and when the
	 * image cannot be had.
	 *
	 * @param callback told when the image is shown; may be null
	 */
	public void loadImage(Context context, final String url, final ImageView imageView, final ImageCallback callback) {
		synchronized (this) {
			if (picasso == null) {
				picasso = new Picasso.Builder(context.getApplicationContext()).build();
			}
		}
		picasso.load(url).noFade().into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.imageLoaded(imageView, url);
				}
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}

	public interface ImageCallback {
		void imageLoaded(ImageView imageView, String url);
	}
}
