package cn.com.fentara.android.bitmap.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Builds ImageFetchers.
 */
public class ImageFetcherUtils {

	/**
	 * The caches are shared by the whole app, so they outlive the fragments and no retained
	 * fragment of the FragmentManager is needed to keep them.
	 *
	 * @param buildParams the image size and fade; null: images keep their size and show without
	 *        fading
	 */
	public static ImageFetcher instanceImageFecher(Context context, FragmentManager fragmentManager,
			BuildParams buildParams) {
		ImageFetcher imageFetcher = new ImageFetcher(context);
		if (buildParams != null) {
			imageFetcher.setImageSize(buildParams.imgWidth, buildParams.imgHeight);
			imageFetcher.setImageFadeIn(buildParams.fadeOut);
		}
		return imageFetcher;
	}

	public static class BuildParams {

		private int imgWidth;
		private int imgHeight;
		private boolean fadeOut;

		public BuildParams() {
		}

		/**
		 * Images are scaled down to fit inside this size.
		 */
		public void setImgSize(int width, int height) {
			imgWidth = width;
			imgHeight = height;
		}

		/**
		 * Whether a loaded image fades in over the loading image.
		 */
		public void setFadeOut(boolean fadeOut) {
			this.fadeOut = fadeOut;
		}
	}
}
