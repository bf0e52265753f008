package cn.com.fentara.android.common.photo;

import android.widget.ImageView;

/**
 * The PhotoView library's attacher under the name the screens use; its listener types, such as
 * OnViewTapListener, are reached through this name.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
