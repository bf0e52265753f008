package cn.com.fentara.android.browser.module;

import android.os.Bundle;
import android.widget.AbsListView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.common.android.utils.BitmapDecoder;

/**
 * Fragment that shows many network images. onCreate makes imageFetcher, sized by
 * setLoadedImgSize, which must therefore be called before super.onCreate.
 */
public class BaseMultiImgFragment extends BaseFragment {

	protected ImageFetcher imageFetcher;
	protected ImageFetcherUtils.BuildParams buildParams;
	private int loadedImgWidth;
	private int loadedImgHeight;

	/**
	 * For the fragment's lists: image loading pauses while a list is flung.
	 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			imageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buildParams = new ImageFetcherUtils.BuildParams();
		if (loadedImgWidth > 0 && loadedImgHeight > 0) {
			buildParams.setImgSize(loadedImgWidth, loadedImgHeight);
		}
		imageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), buildParams);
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
