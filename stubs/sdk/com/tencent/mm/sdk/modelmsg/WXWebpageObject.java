// Stand-in for the WeChat SDK: the web page of a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
