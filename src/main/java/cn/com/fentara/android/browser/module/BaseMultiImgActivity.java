package cn.com.fentara.android.browser.module;

import android.os.Bundle;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.common.android.utils.BitmapDecoder;

/**
 * Activity that shows many network images. onCreate makes imageFetcher, sized by
 * setLoadedImgSize, which must therefore be called before super.onCreate.
 */
public class BaseMultiImgActivity extends BaseFragmentActivity {

	protected ImageFetcher imageFetcher;
	protected ImageFetcherUtils.BuildParams buildParams;
	private int loadedImgWidth;
	private int loadedImgHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildParams = new ImageFetcherUtils.BuildParams();
		if (loadedImgWidth > 0 && loadedImgHeight > 0) {
			buildParams.setImgSize(loadedImgWidth, loadedImgHeight);
		}
		imageFetcher = ImageFetcherUtils.instanceImageFecher(this, getSupportFragmentManager(), buildParams);
	}

	/**
	 * Size in px the loaded images are scaled to.
	 */
	public void setLoadedImgSize(int width, int height) {
		this.loadedImgWidth = width;
		this.loadedImgHeight = height;
	}

	/**
	 * The picture shown while an image loads: drawable decoded for width x height px. Call after
	 * super.onCreate.
	 */
	public void setLoadingImgSize(int width, int height, int drawable) {
		imageFetcher.setLoadingImage(BitmapDecoder.decodeBitmapFromResource(getResources(), drawable, width, height));
	}
}
