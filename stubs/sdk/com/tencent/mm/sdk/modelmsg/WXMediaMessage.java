// Stand-in for the WeChat SDK: a shared message carrying a web page (nothing reads it back here).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;

	/**
	 * The page is dropped here, while WeChat's SDK keeps it as mediaObject.
	 */
	public WXMediaMessage(WXWebpageObject page) {}

	public void setThumbImage(Bitmap thumb) {}
}
