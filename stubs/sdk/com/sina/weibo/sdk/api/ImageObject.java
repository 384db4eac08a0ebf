// Stand-in for the Weibo SDK: the picture of a shared message (nothing reads it back here).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	/**
	 * The bitmap is dropped here, while Weibo's SDK keeps it compressed in imageData.
	 */
	public void setImageObject(Bitmap bitmap) {}
}
