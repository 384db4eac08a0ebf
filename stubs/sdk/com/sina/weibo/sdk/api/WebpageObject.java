// Stand-in for the Weibo SDK: the web page of a shared message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	/**
	 * The thumbnail is dropped here, while Weibo's SDK keeps it compressed in thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {}
}
