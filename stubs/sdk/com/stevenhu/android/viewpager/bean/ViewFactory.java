// Stand-in for the image-cycle library: an ImageView for a banner URL, loaded by Universal-Image-Loader when it has been initialised.
package com.stevenhu.android.viewpager.bean;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {
	public static ImageView getImageView(Context context, String url) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().displayImage(url, view);
		return view;
	}
}
